/*
 * Static null-safe collection helpers; the private constructor prevents instances.
 */
package com.welvera.osgi.fw.utils.collection;

import java.util.Map;

public final class CollectionUtils {

	private CollectionUtils() {
	}

	public static boolean isMapNullOrEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}
}
