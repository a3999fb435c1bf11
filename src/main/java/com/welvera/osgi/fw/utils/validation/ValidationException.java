/*
 * Checked exception for failed validation, with a message and no cause.
 */
package com.welvera.osgi.fw.utils.validation;

public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
