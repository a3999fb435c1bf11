/*
 * Raised by the remote access services; the message is the code's name.
 */
package com.welvera.osgi.fw.services.remoteaccess.exception;

public class RemoteAccessConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public RemoteAccessConfigurationException(Throwable cause, RemoteAccessConfigurationExceptionCode code) {
		super(code.name(), cause);
	}
}
