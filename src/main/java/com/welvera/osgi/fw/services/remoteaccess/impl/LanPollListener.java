/*
 * Callback that receives a new LAN status as a boolean.
 */
package com.welvera.osgi.fw.services.remoteaccess.impl;

public interface LanPollListener {
	
	public void lanStatusChanged(boolean newStatus);

}
