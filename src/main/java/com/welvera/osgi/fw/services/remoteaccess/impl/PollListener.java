/*
 * Callback that receives the new status whenever a poller's result changes.
 */
package com.welvera.osgi.fw.services.remoteaccess.impl;

public interface PollListener {
	
	public void statusChanged(boolean newStatus);

}
