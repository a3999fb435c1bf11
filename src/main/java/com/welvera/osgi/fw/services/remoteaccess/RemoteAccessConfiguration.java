/*
 * The remote access configuration, persisted as the "RemoteAccess" entity of type
 * "PlatformConfiguration"; toMap gives the map that fromMap reads back.
 */
package com.welvera.osgi.fw.services.remoteaccess;

import com.welvera.osgi.fw.persistence.service.Entity;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Mutable bean whose entity type and name are constants, so every instance maps to the same stored
 * type and name.
 */
public class RemoteAccessConfiguration implements Entity {

	private String login;
	private String password;
	private boolean active;
	private DateTime expirationDate;
	private String remoteHostname;
	private String publicRemoteHostname;
	private String publicProtocol;

	@Override
	public String getEntityType() {
		return "PlatformConfiguration";
	}

	@Override
	public String getEntityName() {
		return "RemoteAccess";
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Every key is put even when its value is null, which HashMap allows, so fromMap on this
		// map restores nulls and false as they were.
		map.put("login", login);
		map.put("password", password);
		// Boxed to Boolean, which fromMap compares with Boolean.TRUE.
		map.put("active", active);
		// Stored as milliseconds so the map holds only java.lang values.
		map.put("expirationDate", expirationDate == null ? null : expirationDate.getMillis());
		map.put("remoteHostname", remoteHostname);
		map.put("publicRemoteHostname", publicRemoteHostname);
		map.put("publicProtocol", publicProtocol);
		return map;
	}

	public void fromMap(Map<String, Object> map) {
		// Each cast throws ClassCastException if the map holds another type under that key; a
		// missing key gives null.
		login = (String) map.get("login");
		password = (String) map.get("password");
		// A missing or null value gives false rather than an unboxing NullPointerException; only a
		// Boolean true gives true, so the String "true" reads as false.
		active = Boolean.TRUE.equals(map.get("active"));
		// Must be a Long, as toMap stores it; an Integer fails the cast. Millis 0 gives the epoch
		// instant in the default time zone.
		Long millis = (Long) map.get("expirationDate");
		expirationDate = millis == null ? null : new DateTime(millis.longValue());
		remoteHostname = (String) map.get("remoteHostname");
		publicRemoteHostname = (String) map.get("publicRemoteHostname");
		publicProtocol = (String) map.get("publicProtocol");
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public DateTime getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(DateTime expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getRemoteHostname() {
		return remoteHostname;
	}

	public void setRemoteHostname(String remoteHostname) {
		this.remoteHostname = remoteHostname;
	}

	public String getPublicRemoteHostname() {
		return publicRemoteHostname;
	}

	public void setPublicRemoteHostname(String publicRemoteHostname) {
		this.publicRemoteHostname = publicRemoteHostname;
	}

	public String getPublicProtocol() {
		return publicProtocol;
	}

	public void setPublicProtocol(String publicProtocol) {
		this.publicProtocol = publicProtocol;
	}
}
