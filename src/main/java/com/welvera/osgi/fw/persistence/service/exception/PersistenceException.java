/*
 * Checked exception for persistence failures, carrying a message and a cause.
 */
package com.welvera.osgi.fw.persistence.service.exception;

public class PersistenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
