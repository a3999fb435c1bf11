/*
 * Registers the platform stand-ins (inputs/outputs, platform manager, persistence), the Gogo
 * commands and a handler logging the remote access events the platform would receive.
 */
package stubs.platform;

import com.welvera.osgi.fw.persistence.service.PersistenceService;
import com.welvera.osgi.fw.services.inputsoutputs.InputsOutputsManager;
import com.welvera.osgi.fw.services.platform.PlatformManager;

import java.io.File;
import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.slf4j.LoggerFactory;

public class Activator implements BundleActivator {

	@Override
	public void start(final BundleContext context) {
		IoManagerStandIn ioManager = new IoManagerStandIn(context);
		context.registerService(InputsOutputsManager.class, ioManager, null);
		context.registerService(PlatformManager.class, new PlatformManager() {
			@Override
			public String getSerialNumber() {
				return context.getProperty("platform.serialnumber");
			}
		}, null);
		String file = context.getProperty("persistence.file");
		context.registerService(PersistenceService.class,
				new FilePersistenceService(new File(file == null ? "entities.ser" : file)), null);
		Hashtable<String, Object> props = new Hashtable<String, Object>();
		props.put("osgi.command.scope", "ra");
		props.put("osgi.command.function", new String[] { "read", "update", "frontswitch", "heartbeat" });
		context.registerService(Commands.class.getName(), new Commands(context, ioManager), props);
		Hashtable<String, Object> topics = new Hashtable<String, Object>();
		topics.put(EventConstants.EVENT_TOPIC, "com/welvera/osgi/fw/system/remoteAccessEvent/*");
		context.registerService(EventHandler.class, new EventHandler() {
			@Override
			public void handleEvent(Event event) {
				LoggerFactory.getLogger(Activator.class).info("{} remote.active.label={}", event.getTopic(),
						event.getProperty("remote.active.label"));
			}
		}, topics);
	}

	/**
	 * Nothing is undone here; the OSGi framework unregisters the services a bundle registered when
	 * that bundle stops.
	 */
	@Override
	public void stop(BundleContext context) {
	}
}
