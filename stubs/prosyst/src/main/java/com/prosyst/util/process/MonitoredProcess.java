/*
 * Stand-in for the ProSyst mBS monitored process (not served by any registry). It starts the
 * command as a real process and watches it from a thread that echoes its output: when the process
 * ends by itself the callback's onClose is called, and when it closes its output but is still alive
 * monDelay milliseconds later, onCloseHang. A process ended through destroy calls neither.
 */
package com.prosyst.util.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class MonitoredProcess {

	private final Process process;
	private volatile boolean destroyed;

	public MonitoredProcess(String[] args, final long monDelay, final boolean runGC,
			final MonitoredProcessCallback callback) throws IOException {
		process = new java.lang.ProcessBuilder(args).redirectErrorStream(true).start();
		Thread monitor = new Thread("monitor " + args[0]) {
			@Override
			public void run() {
				try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					for (String line; (line = out.readLine()) != null;) {
						System.out.println(line);
					}
				} catch (IOException e) {
					// the output is gone: watch the process itself
				}
				try {
					boolean ended = process.waitFor(monDelay, TimeUnit.MILLISECONDS);
					if (runGC) {
						System.gc();
					}
					if (!destroyed) {
						if (ended) {
							callback.onClose(MonitoredProcess.this);
						} else {
							callback.onCloseHang(MonitoredProcess.this);
						}
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		};
		monitor.setDaemon(true);
		monitor.start();
	}

	/** Asks the process to end. */
	public void destroy() {
		destroyed = true;
		process.destroy();
	}

	/** Returns the exit value, or Integer.MIN_VALUE when the process is still running after timeout ms. */
	public int waitFor(long timeout) throws InterruptedException {
		return process.waitFor(timeout, TimeUnit.MILLISECONDS) ? process.exitValue() : Integer.MIN_VALUE;
	}

	/** Kills the process and waits for it as waitFor does. */
	public int destroy(long timeout) throws InterruptedException {
		destroyed = true;
		process.destroyForcibly();
		return waitFor(timeout);
	}
}
