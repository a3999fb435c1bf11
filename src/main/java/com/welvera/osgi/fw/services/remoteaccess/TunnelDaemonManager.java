/*
 * Starts and stops the remote access tunnel daemon.
 */
package com.welvera.osgi.fw.services.remoteaccess;

import com.welvera.osgi.fw.services.remoteaccess.exception.RemoteAccessConfigurationException;

public interface TunnelDaemonManager {

	void startTunnel() throws RemoteAccessConfigurationException;

	void stopTunnel() throws RemoteAccessConfigurationException;
}
