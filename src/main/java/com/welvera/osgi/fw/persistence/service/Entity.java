/*
 * What the persistence service stores: a type, a name and a map of fields.
 */
package com.welvera.osgi.fw.persistence.service;

import java.util.Map;

public interface Entity {

	String getEntityType();

	String getEntityName();

	Map<String, Object> toMap();
}
