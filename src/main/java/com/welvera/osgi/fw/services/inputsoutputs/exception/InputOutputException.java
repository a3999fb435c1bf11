/*
 * Checked inputs/outputs exception; it declares no constructor, so no message.
 */
package com.welvera.osgi.fw.services.inputsoutputs.exception;

public class InputOutputException extends Exception {

	private static final long serialVersionUID = 1L;
}
