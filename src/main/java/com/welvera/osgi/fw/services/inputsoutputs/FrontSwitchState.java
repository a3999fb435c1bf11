/*
 * The front switch's two positions: online or offline.
 */
package com.welvera.osgi.fw.services.inputsoutputs;

public enum FrontSwitchState {
	ONLINE, OFFLINE
}
