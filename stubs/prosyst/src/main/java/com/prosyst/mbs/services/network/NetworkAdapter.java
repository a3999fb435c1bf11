/*
 * Stand-in for the ProSyst mBS network adapter (not served by any registry): one of this machine's
 * network interfaces, looked up by name on each call so that it tells the current state.
 */
package com.prosyst.mbs.services.network;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class NetworkAdapter {

	private final String name;

	public NetworkAdapter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isLoopback() {
		try {
			NetworkInterface ni = NetworkInterface.getByName(name);
			return ni != null && ni.isLoopback();
		} catch (SocketException e) {
			return false;
		}
	}

	/** The interface is administratively up. */
	public boolean isEnabled() {
		try {
			NetworkInterface ni = NetworkInterface.getByName(name);
			return ni != null && ni.isUp();
		} catch (SocketException e) {
			return false;
		}
	}

	/** The interface has a carrier (a cable, or the other end of a veth pair, is up). */
	public boolean isLinked() {
		try {
			return "1".equals(new String(Files.readAllBytes(Paths.get("/sys/class/net", name, "carrier"))).trim());
		} catch (IOException e) {
			return false;
		}
	}
}
