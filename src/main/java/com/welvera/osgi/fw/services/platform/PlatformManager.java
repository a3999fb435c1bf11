/*
 * Reports the platform's serial number as text.
 */
package com.welvera.osgi.fw.services.platform;

public interface PlatformManager {

	String getSerialNumber();
}
