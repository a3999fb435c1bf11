/*
 * Stand-in for the ProSyst mBS timer listener (not served by any registry): called on each timer event.
 */
package com.prosyst.util.timer;

public interface TimerListener {

	void timer(int event);
}
