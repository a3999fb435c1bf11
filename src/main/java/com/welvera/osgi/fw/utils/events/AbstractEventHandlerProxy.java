/*
 * Event handler that hands every event on to the subclass's doHandleEvent.
 */
package com.welvera.osgi.fw.utils.events;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public abstract class AbstractEventHandlerProxy implements EventHandler {

	@Override
	public void handleEvent(Event event) {
		doHandleEvent(event);
	}

	public abstract void doHandleEvent(Event event);
}
