/*
 * Stand-in for the controller's inputs and outputs (a device): setLed logs the LED, and the front
 * switch is set from the shell, a change posting the front-switch CHANGED event.
 */
package stubs.platform;

import com.welvera.osgi.fw.services.inputsoutputs.FrontSwitchState;
import com.welvera.osgi.fw.services.inputsoutputs.InputsOutputsManager;
import com.welvera.osgi.fw.services.inputsoutputs.Led;
import com.welvera.osgi.fw.services.inputsoutputs.LedFunction;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IoManagerStandIn implements InputsOutputsManager {

	private final Logger logger = LoggerFactory.getLogger(IoManagerStandIn.class);
	private final Map<LedFunction, Led> leds = new EnumMap<LedFunction, Led>(LedFunction.class);
	private final BundleContext context;
	private volatile FrontSwitchState frontSwitchState = FrontSwitchState.ONLINE;

	IoManagerStandIn(BundleContext context) {
		this.context = context;
	}

	@Override
	public synchronized Led getLedByFunction(LedFunction function) {
		if (!leds.containsKey(function)) {
			leds.put(function, new Led(function));
		}
		return leds.get(function);
	}

	@Override
	public void setLed(Led led) {
		logger.info("LED {} {} {}", led.getFunction(), led.getColor(), led.getState());
	}

	@Override
	public FrontSwitchState getFrontSwitchState() {
		return frontSwitchState;
	}

	void setFrontSwitchState(FrontSwitchState state) {
		if (state != frontSwitchState) {
			frontSwitchState = state;
			ServiceReference<EventAdmin> ref = context.getServiceReference(EventAdmin.class);
			context.getService(ref).postEvent(new Event("com/welvera/server/frontswitch/CHANGED",
					Collections.singletonMap("state", state.name())));
		}
	}
}
