/*
 * Stand-in for the ProSyst mBS platform services: registers the timer and a network manager that
 * lists this machine's network interfaces.
 */
package stubs.prosyst;

import com.prosyst.mbs.services.network.NetworkAdapter;
import com.prosyst.mbs.services.network.NetworkManager;
import com.prosyst.util.timer.Timer;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	private final TimerImpl timer = new TimerImpl();

	@Override
	public void start(BundleContext context) {
		context.registerService(Timer.class, timer, null);
		context.registerService(NetworkManager.class, new NetworkManager() {
			@Override
			public NetworkAdapter[] getNetworkAdapters() {
				List<NetworkAdapter> adapters = new ArrayList<NetworkAdapter>();
				try {
					for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
						adapters.add(new NetworkAdapter(ni.getName()));
					}
				} catch (SocketException e) {
					// no interfaces to list
				}
				return adapters.toArray(new NetworkAdapter[0]);
			}
		}, null);
	}

	@Override
	public void stop(BundleContext context) {
		timer.shutdown();
	}
}
