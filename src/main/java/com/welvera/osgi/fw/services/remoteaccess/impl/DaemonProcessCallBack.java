/*
 * Reacts to the tunnel daemon process closing or hanging on close by turning the WAN LED red and
 * restarting the tunnel through the manager. Both callbacks share one path, and it acts only while
 * the manager reports that the tunnel should be up.
 */
package com.welvera.osgi.fw.services.remoteaccess.impl;

import com.welvera.osgi.fw.services.inputsoutputs.LedColor;
import com.welvera.osgi.fw.services.inputsoutputs.LedState;
import com.welvera.osgi.fw.services.inputsoutputs.exception.InputOutputException;
import com.welvera.osgi.fw.services.remoteaccess.exception.RemoteAccessConfigurationException;
import com.prosyst.util.process.MonitoredProcess;
import com.prosyst.util.process.MonitoredProcessCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaemonProcessCallBack implements MonitoredProcessCallback {
	
	private Logger logger = LoggerFactory.getLogger(DaemonProcessCallBack.class);
	
	private final TunnelDaemonManagerImpl tunnelDaemonManagerImpl;
	
	DaemonProcessCallBack(TunnelDaemonManagerImpl tunnelDaemonManagerImpl) {
		this.tunnelDaemonManagerImpl = tunnelDaemonManagerImpl;
	}
	
	@Override
	public void onCloseHang(MonitoredProcess process) {
		handleProcessClosed();
	}

	@Override
	public void onClose(MonitoredProcess process) {
		handleProcessClosed();
	}
	
	private void handleProcessClosed() {
		// A close seen while the tunnel is not meant to be up is ignored, so a deliberate stop
		// does not trigger a restart.
		if (tunnelDaemonManagerImpl.isTunnelShouldBeUp()) {
			// An LED failure is only logged so that the restart below is still attempted.
			try {
				tunnelDaemonManagerImpl.updateWanLed(LedColor.RED, LedState.ON);
			} catch (InputOutputException e) {
				logger.warn("Unable to set WAN Led to RED", e);
			}
			logger.debug("Trying to restart tunnel...");
			tryToRestartTunnel();
		}
	}
	
	

	/**
	 * Stops and then starts the tunnel; no exception leaves this method, so a failed restart is
	 * only logged.
	 */
	private void tryToRestartTunnel() {
		try {
			tunnelDaemonManagerImpl.stopTunnel();
		} catch (RemoteAccessConfigurationException e) {
			// do not care if we could not stop the tunnel during try to restart it!
			logger.debug("Could not stop tunnel during restart try, this is not an issue...", e);
		}
		
		// Runs even when the stop above failed, because the process has already closed.
		try {
			tunnelDaemonManagerImpl.startTunnel();
		} catch (RemoteAccessConfigurationException e) {
			logger.error("Could not restart tunnel once down.", e);
		}
	}	

}
