/*
 * Refuses a missing configuration, and an active one without login or password.
 */
package com.welvera.osgi.fw.services.remoteaccess.validation.impl;

import com.google.common.base.Strings;
import com.welvera.osgi.fw.services.remoteaccess.RemoteAccessConfiguration;
import com.welvera.osgi.fw.utils.validation.ValidationException;

/**
 * Stateless, so one instance can check any number of configurations.
 */
public class RemoteAccessConfigurationValidator {

	public void validate(RemoteAccessConfiguration configuration) throws ValidationException {
		if (configuration == null) {
			throw new ValidationException("Remote access configuration is missing.");
		}
		// Inactive configurations pass whatever their login and password; for active ones an empty
		// string counts as missing, so login "" is refused while " " passes.
		if (configuration.isActive()
				&& (Strings.isNullOrEmpty(configuration.getLogin()) || Strings.isNullOrEmpty(configuration.getPassword()))) {
			throw new ValidationException("An active remote access needs a login and a password.");
		}
	}
}
