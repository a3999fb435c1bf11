/*
 * Stand-in for the ProSyst mBS network manager service (not served by any registry); the stand-in
 * bundle's activator registers one that lists this machine's interfaces.
 */
package com.prosyst.mbs.services.network;

public interface NetworkManager {

	NetworkAdapter[] getNetworkAdapters();
}
