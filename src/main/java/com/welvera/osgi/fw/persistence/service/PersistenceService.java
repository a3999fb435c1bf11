/*
 * Keeps entities by type and name.
 */
package com.welvera.osgi.fw.persistence.service;

import com.welvera.osgi.fw.persistence.service.exception.PersistenceException;

import java.util.Map;

public interface PersistenceService {

	/**
	 * Returns a map from the entity's name to the map of its fields (the one its toMap gave), empty
	 * when no such entity is stored.
	 */
	Map<String, Map<String, Object>> getEntity(String type, String name) throws PersistenceException;

	void addOrUpdateEntity(Entity entity) throws PersistenceException;
}
