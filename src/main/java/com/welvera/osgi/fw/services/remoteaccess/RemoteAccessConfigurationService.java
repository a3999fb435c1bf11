/*
 * Service for reading and updating the remote access configuration, and for the heartbeat.
 */
package com.welvera.osgi.fw.services.remoteaccess;

import com.welvera.osgi.fw.services.remoteaccess.exception.RemoteAccessConfigurationException;

public interface RemoteAccessConfigurationService {

	RemoteAccessConfiguration readRemoteAccessConfiguration();

	void updateRemoteAccessConfiguration(RemoteAccessConfiguration remoteAccessConfiguration)
			throws RemoteAccessConfigurationException;

	String getHeartbeatMessage();
}
