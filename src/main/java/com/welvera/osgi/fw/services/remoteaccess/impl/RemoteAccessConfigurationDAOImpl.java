/*
 * Declarative-services component that loads and stores the remote access configuration through the
 * persistence service. Reads fetch the "RemoteAccess" entity of type "PlatformConfiguration" and
 * build a RemoteAccessConfiguration from its nested map. Writes hand the object straight to the
 * persistence service. The service reference is injected and released through the bind and unbind
 * methods.
 */
package com.welvera.osgi.fw.services.remoteaccess.impl;

import com.welvera.osgi.fw.persistence.service.PersistenceService;
import com.welvera.osgi.fw.persistence.service.exception.PersistenceException;
import com.welvera.osgi.fw.services.remoteaccess.RemoteAccessConfiguration;
import com.welvera.osgi.fw.services.remoteaccess.RemoteAccessConfigurationDAO;
import com.welvera.osgi.fw.utils.collection.CollectionUtils;

import java.util.Map;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.Service;

@Component
@Service(RemoteAccessConfigurationDAO.class)
public class RemoteAccessConfigurationDAOImpl implements RemoteAccessConfigurationDAO {
	@Reference
	protected PersistenceService persistenceService;
	
	public RemoteAccessConfigurationDAOImpl() {
		super();
	}

	@Override
	public RemoteAccessConfiguration getRemoteAccessConfiguration() throws PersistenceException {
		RemoteAccessConfiguration result = null;
		Map<String, Map<String, Object>> configMap = persistenceService.getEntity("PlatformConfiguration", "RemoteAccess");
		
		// A null or empty result map yields null rather than an empty configuration, so callers
		// must handle null.
		if (!CollectionUtils.isMapNullOrEmpty(configMap)) {
			result = new RemoteAccessConfiguration();			
			// The outer map is keyed by entity name, and the configuration fields come from the
			// inner map under "RemoteAccess".
			result.fromMap(configMap.get("RemoteAccess"));
		}
		
		return result;
	}

	@Override
	public void storeRemoteAccessConfiguration(RemoteAccessConfiguration remoteAccessConfiguration) throws PersistenceException {
		persistenceService.addOrUpdateEntity(remoteAccessConfiguration);
	}
	
	protected void bindPersistenceService(PersistenceService persistenceService) {
		this.persistenceService = persistenceService;
	}

	protected void unbindPersistenceService(PersistenceService service) {
		// The reference is cleared only when the unbound service is the one currently held, so
		// unbinding an old service after a new one is bound keeps the new one.
		if (persistenceService == service) {
			persistenceService = null;
		}
	}
	
}
