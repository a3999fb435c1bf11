/*
 * Creates a MonitoredProcess from the arguments, monitor delay, GC flag and callback; being an
 * instance method, it can be overridden to replace process creation.
 */
package com.welvera.osgi.fw.services.remoteaccess.impl;

import com.prosyst.util.process.MonitoredProcess;
import com.prosyst.util.process.MonitoredProcessCallback;

import java.io.IOException;

public class ProcessBuilder {

	public MonitoredProcess buildProcess(String[] args, long monDelay, boolean runGC, MonitoredProcessCallback callback) throws IOException {
		return new MonitoredProcess(args, monDelay, runGC, callback);
	}
}
