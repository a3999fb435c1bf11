/*
 * Whether an LED is lit: on or off.
 */
package com.welvera.osgi.fw.services.inputsoutputs;

public enum LedState {
	ON, OFF
}
