/*
 * Stand-in for the ProSyst mBS process callback (not served by any registry).
 */
package com.prosyst.util.process;

public interface MonitoredProcessCallback {

	/** The process ended by itself. */
	void onClose(MonitoredProcess process);

	/** The process closed its output but did not end. */
	void onCloseHang(MonitoredProcess process);
}
