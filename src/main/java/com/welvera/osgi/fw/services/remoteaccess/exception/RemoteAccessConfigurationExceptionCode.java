/*
 * Error kinds whose names become the remote access exception's message.
 */
package com.welvera.osgi.fw.services.remoteaccess.exception;

public enum RemoteAccessConfigurationExceptionCode {
	TUNNEL_ERROR, VALIDATION_ERROR, UPDATE_ERROR
}
