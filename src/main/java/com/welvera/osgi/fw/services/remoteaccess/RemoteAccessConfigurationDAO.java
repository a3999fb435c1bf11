/*
 * Loads and stores the remote access configuration.
 */
package com.welvera.osgi.fw.services.remoteaccess;

import com.welvera.osgi.fw.persistence.service.exception.PersistenceException;

public interface RemoteAccessConfigurationDAO {

	/** Returns null when no configuration has been stored yet. */
	RemoteAccessConfiguration getRemoteAccessConfiguration() throws PersistenceException;

	void storeRemoteAccessConfiguration(RemoteAccessConfiguration remoteAccessConfiguration) throws PersistenceException;
}
