/*
 * Runs a subclass's poll() on each timer tick and turns the boolean it reports into change
 * notifications for registered PollListeners. startPolling registers this object with the timer
 * under an event id, and stopPolling must pass that same id to remove it. Subclasses report each
 * result through updateStatus, which keeps the last value.
 */
package com.welvera.osgi.fw.services.remoteaccess.impl;

import com.prosyst.util.timer.Timer;
import com.prosyst.util.timer.TimerListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPeriodicPoller implements TimerListener {
	
	private Logger logger = LoggerFactory.getLogger(AbstractPeriodicPoller.class);
				
	private List<PollListener> listeners = new ArrayList<PollListener>();

	private Timer timer;
	
	private Boolean status;
	
	protected AbstractPeriodicPoller(Timer timer) {
		this.timer = timer;
	}
	
	public void addListener(PollListener l) {
		this.listeners.add(l);
	}
	
	public void removeListener(PollListener l) {
		this.listeners.remove(l);
	}
	
	public void clearAllListeners() {
		this.listeners.clear();
	}
	
	public void startPolling(long pollingPeriod, int eventId) {
		timer.addNotifyListener(this, 5, 1, pollingPeriod, eventId);
	}
	
	public void stopPolling(int eventId) {
		timer.removeListener(this, eventId);
	}
	
	public abstract void poll();
	
	public abstract void stopPolling();
	
	/**
	 * The first call always notifies because status starts null; after that, true followed by true
	 * notifies nothing, while true followed by false notifies false.
	 */
	protected void updateStatus(boolean newStatus) {
		if (status != null) {
			if (newStatus == status.booleanValue()) {
				status = newStatus;
				return;
			}
		}
		status = newStatus;
		notifyListeners(status);
	}
	
	public void timer(int eventId) {
		logger.debug("Polling...");
		poll();
	}

	private void notifyListeners(boolean newStatus) {
		for (PollListener l : listeners) {
			l.statusChanged(newStatus);
		}
	}	
}
