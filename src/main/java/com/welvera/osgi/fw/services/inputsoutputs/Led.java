/*
 * Mutable LED description: a fixed function plus colour and on/off state, which setLed on the
 * inputs/outputs manager shows.
 */
package com.welvera.osgi.fw.services.inputsoutputs;

public class Led {

	private final LedFunction function;
	private LedColor color;
	/**
	 * Starts OFF, while the colour stays null until set.
	 */
	private LedState state = LedState.OFF;

	public Led(LedFunction function) {
		this.function = function;
	}

	public LedFunction getFunction() {
		return function;
	}

	public LedColor getColor() {
		return color;
	}

	public void setColor(LedColor color) {
		this.color = color;
	}

	public LedState getState() {
		return state;
	}

	public void setState(LedState state) {
		this.state = state;
	}
}
