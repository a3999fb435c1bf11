/*
 * Stand-in for the ProSyst mBS timer service (not served by any registry); stubs.prosyst.TimerImpl
 * implements it.
 */
package com.prosyst.util.timer;

public interface Timer {

	/** Calls listener.timer(event) every periodMillis until removeListener is called with the same event. */
	void addNotifyListener(TimerListener listener, int priority, int timerType, long periodMillis, int event);

	void removeListener(TimerListener listener, int event);
}
