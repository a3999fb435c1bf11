/*
 * The two colours an LED can show: green and red.
 */
package com.welvera.osgi.fw.services.inputsoutputs;

public enum LedColor {
	GREEN, RED
}
