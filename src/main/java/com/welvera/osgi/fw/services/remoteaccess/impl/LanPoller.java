/*
 * Checks every 20 seconds whether the "br0" network adapter is up and reports the result through
 * the base class. The adapter is looked up by name on first use and cached.
 */
package com.welvera.osgi.fw.services.remoteaccess.impl;

import com.prosyst.mbs.services.network.NetworkAdapter;
import com.prosyst.mbs.services.network.NetworkManager;
import com.prosyst.util.timer.Timer;
import com.prosyst.util.timer.TimerListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanPoller extends AbstractPeriodicPoller implements TimerListener {
	
	private Logger logger = LoggerFactory.getLogger(LanPoller.class);
	
	private NetworkManager networkManager;
	
	private NetworkAdapter adapter;	
	
	/**
	 * 20000 ms, that is, one poll every 20 seconds.
	 */
	private int pollingPeriodMs = 20000;
	
	private static final String INTERFACE_NAME="br0";
	
	private static final int EVENT_POLL_LAN=1;

	public LanPoller(Timer timer, NetworkManager networkManager) {
		super(timer);
		this.networkManager = networkManager;
	}

	@Override
	public void poll() {
		boolean netIsUp = false;
		// The lookup is retried on every poll until an adapter is found; once cached, it is never
		// looked up again.
		if (adapter == null) {
			logger.debug("retrieving '"+INTERFACE_NAME+"' adapter...");
			for (NetworkAdapter a : networkManager.getNetworkAdapters()) {
				if (INTERFACE_NAME.equals(a.getName())) {
					// No break: if several adapters share the name, the last one in the list is
					// kept.
					adapter = a;
				}
			}
		}		
		if (adapter != null) {
			// The adapter counts as up only when it is not loopback, is enabled and is linked; a
			// missing adapter leaves netIsUp false.
			if (adapter.isLoopback() == false && adapter.isEnabled() && adapter.isLinked()) {
				netIsUp = true;
				logger.debug("Network Interface {} is UP.", adapter.getName());
			}
		} 
		
		
		logger.debug("Network is "+(netIsUp?"UP":"DOWN"));
		updateStatus(netIsUp);
	}
	
	public void startPolling() {
		startPolling(pollingPeriodMs, EVENT_POLL_LAN);
	}
	
	public void stopPolling() {
		stopPolling(EVENT_POLL_LAN);
	}
}
