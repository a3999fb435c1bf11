/*
 * The controller's LEDs and front switch.
 */
package com.welvera.osgi.fw.services.inputsoutputs;

import com.welvera.osgi.fw.services.inputsoutputs.exception.InputOutputException;

public interface InputsOutputsManager {

	Led getLedByFunction(LedFunction function);

	/** Shows the LED's colour and state. */
	void setLed(Led led) throws InputOutputException;

	FrontSwitchState getFrontSwitchState();
}
