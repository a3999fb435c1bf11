/*
 * LED functions; the only one defined is the WAN LED.
 */
package com.welvera.osgi.fw.services.inputsoutputs;

public enum LedFunction {
	WAN
}
