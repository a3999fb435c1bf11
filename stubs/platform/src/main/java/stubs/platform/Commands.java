/*
 * Gogo commands (scope ra) doing the platform's remote-management part: they only call the
 * remote access service and the front switch of the inputs/outputs stand-in.
 */
package stubs.platform;

import com.welvera.osgi.fw.services.inputsoutputs.FrontSwitchState;
import com.welvera.osgi.fw.services.remoteaccess.RemoteAccessConfiguration;
import com.welvera.osgi.fw.services.remoteaccess.RemoteAccessConfigurationService;
import com.welvera.osgi.fw.services.remoteaccess.exception.RemoteAccessConfigurationException;

import org.osgi.framework.BundleContext;

public class Commands {

	private final BundleContext context;
	private final IoManagerStandIn ioManager;

	Commands(BundleContext context, IoManagerStandIn ioManager) {
		this.context = context;
		this.ioManager = ioManager;
	}

	private RemoteAccessConfigurationService service() {
		return context.getService(context.getServiceReference(RemoteAccessConfigurationService.class));
	}

	public String read() {
		RemoteAccessConfiguration c = service().readRemoteAccessConfiguration();
		return "login=" + c.getLogin() + " password=" + c.getPassword() + " active=" + c.isActive() + " expires="
				+ c.getExpirationDate() + "\nremote=" + c.getRemoteHostname() + " public=" + c.getPublicProtocol()
				+ c.getPublicRemoteHostname();
	}

	public String update(String login, String password, boolean active) throws RemoteAccessConfigurationException {
		RemoteAccessConfiguration c = new RemoteAccessConfiguration();
		c.setLogin(login);
		c.setPassword(password);
		c.setActive(active);
		service().updateRemoteAccessConfiguration(c);
		return "updated";
	}

	public String frontswitch(String state) {
		ioManager.setFrontSwitchState(FrontSwitchState.valueOf(state.toUpperCase()));
		return "front switch " + ioManager.getFrontSwitchState();
	}

	public String heartbeat() {
		return service().getHeartbeatMessage();
	}
}
