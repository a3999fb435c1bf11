/*
 * Keeps the remote-access tunnel's stored configuration and the tunnel daemon's running state in
 * step, as an OSGi Declarative Services component. On activation it reads framework and component
 * properties, subscribes itself to front-switch change events, and either restarts the tunnel for
 * an active, unexpired configuration while the front switch is ONLINE or clears the expired
 * activation. An update is validated and
 * compared with the persisted configuration; if it differs, the daemon file is rewritten from a
 * template, the daemon is restarted, the configuration is stored with a recomputed expiration
 * date, and an update event is posted. A single-thread scheduler later deactivates the tunnel and
 * the stored configuration when that date passes.
 */
package com.welvera.osgi.fw.services.remoteaccess.impl;

import com.google.common.base.Strings;
import com.welvera.osgi.fw.persistence.service.exception.PersistenceException;
import com.welvera.osgi.fw.services.inputsoutputs.FrontSwitchState;
import com.welvera.osgi.fw.services.inputsoutputs.InputsOutputsManager;
import com.welvera.osgi.fw.services.platform.PlatformManager;
import com.welvera.osgi.fw.services.remoteaccess.RemoteAccessConfiguration;
import com.welvera.osgi.fw.services.remoteaccess.RemoteAccessConfigurationDAO;
import com.welvera.osgi.fw.services.remoteaccess.RemoteAccessConfigurationService;
import com.welvera.osgi.fw.services.remoteaccess.TunnelDaemonManager;
import com.welvera.osgi.fw.services.remoteaccess.exception.RemoteAccessConfigurationException;
import com.welvera.osgi.fw.services.remoteaccess.exception.RemoteAccessConfigurationExceptionCode;
import com.welvera.osgi.fw.services.remoteaccess.validation.impl.RemoteAccessConfigurationValidator;
import com.welvera.osgi.fw.utils.events.AbstractEventHandlerProxy;
import com.welvera.osgi.fw.utils.file.FileUtils;
import com.welvera.osgi.fw.utils.validation.ValidationException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.felix.scr.annotations.Activate;
import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Deactivate;
import org.apache.felix.scr.annotations.Modified;
import org.apache.felix.scr.annotations.Properties;
import org.apache.felix.scr.annotations.Property;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.Service;
import org.joda.time.DateTime;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation for Remote access tunnel management. This Provide low-level
 * implementation of {@link RemoteAccessConfigurationService}, and handles
 * automatic update of tunnel state by listening to events.
 * 
 */
@Component(name = "com.welvera.osgi.fw.services.remoteaccess.RemoteAccessConfigurationService.pid", immediate = true, metatype = true, label = "RemoteAccess")
@Service(RemoteAccessConfigurationService.class)
@Properties({ 
        // Both defaults are empty strings; they seed the login and password only when no
        // configuration has been persisted yet, in readRemoteAccessConfiguration.
        @Property(label = "DefaultLogin", description = "Default Login for remote access", name = "DefaultLogin", value = ""),
		@Property(label = "DefaultPassword", description = "Default Password for remote access", name = "DefaultPassword", value = "") })
public class RemoteAccessConfigurationServiceImpl extends AbstractEventHandlerProxy implements RemoteAccessConfigurationService {

    // Event Admin topic used both to filter delivery in registerAsEventHandler and to select the
    // branch in doHandleEvent.
    static final String TOPIC_FRONTSWITCH_CHANGED = "com/welvera/server/frontswitch/CHANGED";

    private Logger logger = LoggerFactory.getLogger(RemoteAccessConfigurationServiceImpl.class);

    @Reference
    private RemoteAccessConfigurationDAO remoteAccessConfigurationDao;

    @Reference
    private PlatformManager platformManager;

    @Reference
    private InputsOutputsManager ioManager;

    // Kept so deactivate can unregister the handler; it is set to null afterwards so a second
    // deactivate skips the unregister.
    private ServiceRegistration serviceRegistration;

    @Reference
    protected TunnelDaemonManager tunnelDaemonManager;

    @Reference
    protected EventAdmin eventAdmin;

    private FileUtils fileUtils = new FileUtils();

    // Filled lazily from the platform manager on first use and then reused for hostnames and the
    // heartbeat.
    private String boxSerialNumber;

    // Template for the daemon configuration file; its placeholders are filled positionally by
    // MessageFormat in writeConfigurationFile.
    private URL ymlTemplateUrl;

    private String defaultLogin = "";

    private String defaultPassword = "";

    // Suffix joined to the serial number for the remote hostname; set from a framework property in
    // activate and replaceable by the component property of the same key.
    private String domainName;

    private String publicDomainName;

    private String authToken;

    // Destination of the generated daemon configuration file, taken from a framework property.
    private String pathToConfigurationFile;

    // Length of an activation in days, used to compute the expiration date when the active flag
    // turns on.
    private int expirationDelayInDays;

    // Created lazily and recreated after unscheduleActivationShutdown shuts it down.
    private ScheduledExecutorService executorService;

    /**
     * Startup service after context binding.
     */
    @Activate
    protected void activate(ComponentContext ctx, Map<String, Object> map) {
        this.ymlTemplateUrl = ctx.getBundleContext().getBundle().getResource("ngrok.yml");
        // BundleContext.getProperty returns null for an unset key; the two domain names may still
        // be supplied afterwards by initProperties.
        this.pathToConfigurationFile = ctx.getBundleContext().getProperty("remoteaccess.tunnel.config");
        this.authToken = ctx.getBundleContext().getProperty("remoteaccess.tunnel.authtoken");
        this.domainName = ctx.getBundleContext().getProperty("remoteaccess.tunnel.domainname");
        this.publicDomainName = ctx.getBundleContext().getProperty("remoteaccess.tunnel.publicdomainname");

        // Must run before any storeRemoteAccessConfiguration call, since that method adds this
        // delay to the current time.
        initializeExpirationDelay(ctx);

        // Called after the framework properties are read so that component properties with the
        // same keys take precedence for the domain names.
        initProperties(map);

        registerAsEventHandler(ctx.getBundleContext());

        // On first start no configuration exists, so a default inactive one is created and
        // persisted, and the branch below is skipped, as it is when a failed read gives null.
        RemoteAccessConfiguration configuration = readRemoteAccessConfiguration();
        if (configuration != null && configuration.isActive()) {
            if (activationIsNotExpiredYet(configuration)) {
                // Reschedules the shutdown for the remaining time: an expiration five days ahead
                // gives a task delayed by about five days. As in updateDaemon, the tunnel is
                // started only when the front switch is ONLINE.
                scheduleActivationShutdown(configuration.getExpirationDate());
                if (ioManager.getFrontSwitchState() == FrontSwitchState.ONLINE) {
                    startTunnel();
                }
            } else {
                logger.debug(
                        "Since activation expiration Date is over, update configuration accordingly and do not start tunnel.");
                // The stored copy is still active, so storeRemoteAccessConfiguration sees the flag
                // flip, clears the date again and shuts down the scheduler before persisting.
                configuration.setActive(false);
                configuration.setExpirationDate(null);
                try {
                    storeRemoteAccessConfiguration(configuration);
                } catch (RemoteAccessConfigurationException e) {
                    logger.error("Unable to update configuration configtree, when activation param is expired.", e);
                }
            }
        }
    }

    private void initializeExpirationDelay(ComponentContext ctx) {
        String paramExpirationDays = ctx.getBundleContext().getProperty("remoteaccess.tunnel.expirationdelay.days");
        this.expirationDelayInDays = 30; // Defaults to one month of
                                         // activation.
        if (paramExpirationDays != null) {
            try {
                // For example "7" gives seven-day activations; a non-numeric value such as "7d" is
                // only logged and the 30-day default stays.
                this.expirationDelayInDays = Integer.parseInt(paramExpirationDays);
            } catch (NumberFormatException e) {
                logger.warn("Invalid expiration delay parameter: {}", paramExpirationDays);
            }
        }
    }

    private boolean activationIsNotExpiredYet(RemoteAccessConfiguration configuration) {
        // A null date counts as expired, so an active configuration stored without a date is
        // deactivated at startup.
        return configuration.getExpirationDate() != null && DateTime.now().isBefore(configuration.getExpirationDate());
    }

    private void registerAsEventHandler(BundleContext bc) {
        Dictionary<String, Object> topicsToSubscribeTo = new Hashtable<String, Object>();
        topicsToSubscribeTo.put(EventConstants.EVENT_TOPIC, TOPIC_FRONTSWITCH_CHANGED);
        // The topic property limits delivery to front-switch change events.
        this.serviceRegistration = bc.registerService(EventHandler.class.getName(), this, topicsToSubscribeTo);
    }

    private void startTunnel() {
        try {
            // Failures are only logged so that activation completes even if the daemon cannot
            // start.
            tunnelDaemonManager.startTunnel();
        } catch (RemoteAccessConfigurationException e) {
            logger.error("Unable to start tunnel on service startup", e);
        }
    }

    /**
     * Stops service after context unbinding.
     */
    @Deactivate
    protected void deactivate(ComponentContext ctx) {
        if (serviceRegistration != null) {
            serviceRegistration.unregister();
            serviceRegistration = null;
        }
        // The reference may already have been cleared by unbindTunnelDaemonManager.
        if (tunnelDaemonManager != null) {
            try {
                tunnelDaemonManager.stopTunnel();
            } catch (RemoteAccessConfigurationException e) {
                logger.debug("Unable to stop tunnel from RemoteAccessConfigurationServiceImpl#deactivate()", e);
            }
        }
        // Drops the pending shutdown task and its thread; activate schedules it again.
        unscheduleActivationShutdown();
    }

    @Modified
    protected void modified(final ComponentContext ctxt, Map<String, Object> map) {
        // Only refreshes the cached properties; the tunnel is not restarted and the daemon file is
        // not rewritten, so new domain names take effect on the next read or write.
        initProperties(map);
    }

    private void initProperties(Map<String, Object> map) {
        // Only non-null entries replace current values, so a key missing from a later modification
        // keeps its previous value instead of resetting it.
        if (map.get("DefaultLogin") != null) {
            this.defaultLogin = (String) map.get("DefaultLogin");
        }
        if (map.get("DefaultPassword") != null) {
            this.defaultPassword = (String) map.get("DefaultPassword");
        }

        if (map.get("remoteaccess.tunnel.domainname") != null) {
            this.domainName = (String) map.get("remoteaccess.tunnel.domainname");
        }
        if (map.get("remoteaccess.tunnel.publicdomainname") != null) {
            this.publicDomainName = (String) map.get("remoteaccess.tunnel.publicdomainname");
        }
    }

    @Override
    public RemoteAccessConfiguration readRemoteAccessConfiguration() {
        RemoteAccessConfiguration configuration = null;
        try {
            // Returns null if the DAO throws, including when storing the default fails; the
            // hostnames and protocol are recomputed on every read rather than taken from storage.
            configuration = this.remoteAccessConfigurationDao.getRemoteAccessConfiguration();
            // If no configuration is set yet, initialize with default values
            if (configuration == null) {
                configuration = new RemoteAccessConfiguration();
                configuration.setLogin(this.defaultLogin);
                configuration.setPassword(this.defaultPassword);
                configuration.setActive(false);
                // The default goes straight to the DAO, bypassing storeRemoteAccessConfiguration,
                // so no expiration date or scheduling is involved.
                remoteAccessConfigurationDao.storeRemoteAccessConfiguration(configuration);
            }
            // For example serial "AB12" and domain "Remote.Test" give "ab12.remote.test".
            configuration.setRemoteHostname(buildRemoteHostName());
            configuration.setPublicRemoteHostname(buildPublicRemoteHostName());
            configuration.setPublicProtocol("https://");
        } catch (PersistenceException e) {
            logger.error("An error occured while reading remote configuration...", e);
        }
        return configuration;
    }

    @Override
    public void updateRemoteAccessConfiguration(RemoteAccessConfiguration remoteAccessConfiguration)
            throws RemoteAccessConfigurationException {
        try {
            // A ValidationException aborts before anything is written and is rethrown wrapped with
            // VALIDATION_ERROR.
            new RemoteAccessConfigurationValidator().validate(remoteAccessConfiguration);
            // Read directly from the DAO, so it carries only stored fields; a persistence error
            // yields null, which the checks below treat as a change.
            RemoteAccessConfiguration referenceConfiguration = getRemoteAccessConfigurationWithErrorHandling();

            if (credentialsChanged(remoteAccessConfiguration, referenceConfiguration)
                    || activationChanged(remoteAccessConfiguration, referenceConfiguration)) {
                // The file is written before the daemon restart so the daemon restarts with the
                // new values; storing comes last, so a failure in either earlier step leaves the
                // persisted configuration unchanged.
                writeConfigurationFile(remoteAccessConfiguration);
                updateDaemon(remoteAccessConfiguration);
                // This method compares against the DAO again, independently of
                // referenceConfiguration, to decide whether to recompute the expiration date.
                storeRemoteAccessConfiguration(remoteAccessConfiguration);
            } else {
                // no action required, there is no difference with initial
                // configuration
                return;
            }
            // Command has been successfully processed, notify Remote access
            // state
            Map<String, Object> properties = new HashMap<String, Object>();
            // Posted asynchronously, and only when a change was applied and every step succeeded;
            // the event carries the new active flag.
            properties.put("remote.active.label", remoteAccessConfiguration.isActive());
            eventAdmin.postEvent(new Event("com/welvera/osgi/fw/system/remoteAccessEvent/UPDATED", properties));
        } catch (ValidationException e) {
            logger.error("A validation error occured while trying to process remote access configuration update.", e);
            throw new RemoteAccessConfigurationException(e,
                    RemoteAccessConfigurationExceptionCode.VALIDATION_ERROR);
        }
    }

    private RemoteAccessConfiguration getRemoteAccessConfigurationWithErrorHandling() {
        RemoteAccessConfiguration referenceConfiguration = null;
        try {
            referenceConfiguration = this.remoteAccessConfigurationDao.getRemoteAccessConfiguration();
        } catch (PersistenceException e) {
            logger.warn("Unable to fetch remote access configuration from dao, considering it null.", e);
        }
        return referenceConfiguration;
    }

    private boolean credentialsChanged(RemoteAccessConfiguration newConfiguration,
            RemoteAccessConfiguration initialConfiguration) {
        if (initialConfiguration == null) {
            return true;
        }
        // nullToEmpty makes null and "" compare equal, so a stored null login against a new "" is
        // not a change.
        String initialLogin = Strings.nullToEmpty(initialConfiguration.getLogin());
        String newLogin = Strings.nullToEmpty(newConfiguration.getLogin());

        String initialPassword = Strings.nullToEmpty(initialConfiguration.getPassword());
        String newPassword = Strings.nullToEmpty(newConfiguration.getPassword());

        String initialRemoteHostname = Strings.nullToEmpty(initialConfiguration.getRemoteHostname());
        String initialPublicRemoteHostname = Strings.nullToEmpty(initialConfiguration.getPublicRemoteHostname());
        String newRemoteHostname = Strings.nullToEmpty(newConfiguration.getRemoteHostname());
        String newPublicRemoteHostname = Strings.nullToEmpty(newConfiguration.getPublicRemoteHostname());
        // A difference in any one of the four fields counts as a credentials change.
        return !initialLogin.equals(newLogin) || !initialPassword.equals(newPassword)
                || !initialRemoteHostname.equals(newRemoteHostname)
                || !initialPublicRemoteHostname.equals(newPublicRemoteHostname);
    }

    private boolean activationChanged(RemoteAccessConfiguration newConfiguration,
            RemoteAccessConfiguration referenceConfiguration) {
        return configurationPresenceChanged(newConfiguration, referenceConfiguration)
                || activeFlagHasChanged(newConfiguration, referenceConfiguration);
    }

    private boolean configurationPresenceChanged(RemoteAccessConfiguration newConfiguration,
            RemoteAccessConfiguration referenceConfiguration) {
        // True when exactly one side is null; when both are present, activationChanged falls
        // through to comparing the active flags.
        return newConfiguration != null && referenceConfiguration == null
                || newConfiguration == null && referenceConfiguration != null;
    }

    private boolean activeFlagHasChanged(RemoteAccessConfiguration newConfiguration,
            RemoteAccessConfiguration referenceConfiguration) {
        return referenceConfiguration.isActive() != newConfiguration.isActive();
    }

    private void storeRemoteAccessConfiguration(RemoteAccessConfiguration remoteAccessConfiguration)
            throws RemoteAccessConfigurationException {
        try {
            // The expiration date is recomputed only when the active flag flips, so storing an
            // already active configuration keeps its existing date. With a 30-day delay,
            // activating now stores now plus 30 days and schedules the shutdown 30 days ahead.
            if (activationChanged(remoteAccessConfiguration, getRemoteAccessConfigurationWithErrorHandling())) {
                if (remoteAccessConfiguration.isActive()) {
                    DateTime expirationDate = DateTime.now().plusDays(this.expirationDelayInDays);
                    remoteAccessConfiguration.setExpirationDate(expirationDate);
                    scheduleActivationShutdown(expirationDate);
                } else {
                    remoteAccessConfiguration.setExpirationDate(null);
                    // Deactivation clears the date and discards any pending shutdown task.
                    unscheduleActivationShutdown();
                }
            }
            this.remoteAccessConfigurationDao.storeRemoteAccessConfiguration(remoteAccessConfiguration);
        } catch (PersistenceException e) {
            logger.error("An error occured while updating remote configuration.", e);
            throw new RemoteAccessConfigurationException(e,
                    RemoteAccessConfigurationExceptionCode.UPDATE_ERROR);
        }
    }

    private ScheduledExecutorService getExecutorService() {
        // A shut-down executor cannot accept tasks, so a fresh one replaces it; this lets
        // scheduling work again after unscheduleActivationShutdown.
        if (executorService == null || executorService.isShutdown() || executorService.isTerminated()) {
            executorService = Executors.newSingleThreadScheduledExecutor();
        }
        return executorService;
    }

    private void scheduleActivationShutdown(DateTime expirationDate) {
        if (expirationDate != null) {
            // The delay is negative when the date has already passed; ScheduledExecutorService
            // runs tasks with non-positive delays immediately.
            long delayInMillisec = expirationDate.getMillis() - DateTime.now().getMillis();
            getExecutorService().schedule(new Runnable() {

                public void run() {
                    try {
                        // The tunnel is stopped before the configuration is marked inactive;
                        // storing it then sees the flag flip from the stored active copy and
                        // clears the date.
                        tunnelDaemonManager.stopTunnel();
                        RemoteAccessConfiguration configuration = readRemoteAccessConfiguration();
                        if (configuration != null) {
                            configuration.setExpirationDate(null);
                            configuration.setActive(false);
                            storeRemoteAccessConfiguration(configuration);
                        }
                    } catch (RemoteAccessConfigurationException e) {
                        logger.error("Unable to perform automatic tunnel deactivation after expiration delay.", e);
                    }
                }
            }, delayInMillisec, TimeUnit.MILLISECONDS);
        }
    }

    private void unscheduleActivationShutdown() {
        // shutdownNow drops every pending task on this executor and interrupts a running one; the
        // next getExecutorService call creates a new executor.
        getExecutorService().shutdownNow();
    }

    private void writeConfigurationFile(RemoteAccessConfiguration remoteAccessConfiguration)
            throws RemoteAccessConfigurationException {
        try (InputStream is = this.ymlTemplateUrl.openStream();
                Scanner scanner = new Scanner(is, "UTF-8")) {
            // The "\\A" delimiter matches only at the start of input, so the single token is the
            // whole template.
            String parsableFileContent = scanner.useDelimiter("\\A").next();
            // Arguments map to placeholders in order: {0} active flag, {1} auth token, {2} remote
            // hostname, {3} login, {4} password. MessageFormat treats single quotes in the
            // template as escape characters.
            String actualFileContent = MessageFormat.format(parsableFileContent, remoteAccessConfiguration.isActive(),
                    this.authToken, this.buildRemoteHostName(), remoteAccessConfiguration.getLogin(),
                    remoteAccessConfiguration.getPassword());
            File destinationFile = new File(this.pathToConfigurationFile);
            fileUtils.writeStringToFile(destinationFile, actualFileContent);
        } catch (IOException e) {
            logger.error("An error occured while trying to write Daemon configuration file.", e);
            throw new RemoteAccessConfigurationException(e,
                    RemoteAccessConfigurationExceptionCode.UPDATE_ERROR);
        }
    }

    private void updateDaemon(RemoteAccessConfiguration remoteAccessConfiguration)
            throws RemoteAccessConfigurationException {
        // The daemon is always stopped, then restarted only when active and the front switch is
        // ONLINE; an active configuration with the switch offline leaves the tunnel down until a
        // front-switch event starts it.
        tunnelDaemonManager.stopTunnel();
        if (remoteAccessConfiguration.isActive()
                && ioManager.getFrontSwitchState() == FrontSwitchState.ONLINE) {
            tunnelDaemonManager.startTunnel();
        }
    }

    private String getBoxSerialNumber() {
        // If the platform manager returns null, the lookup is repeated on the next call.
        if (this.boxSerialNumber == null) {
            boxSerialNumber = this.platformManager.getSerialNumber();
        }
        return boxSerialNumber;
    }

    private String buildRemoteHostName() {
        // String concatenation turns a null domain name into the text "null", giving for example
        // "ab12.null".
        return (getBoxSerialNumber() + "." + this.domainName).toLowerCase();
    }

    private String buildPublicRemoteHostName() {
        return (getBoxSerialNumber() + "." + this.publicDomainName).toLowerCase();
    }

    @Override
    public void doHandleEvent(Event event) {
        logger.debug("EVENT!! " + event.getTopic() + " : " + event.getPropertyNames().length + " property(ies).");
        // Events on other topics are ignored.
        if (TOPIC_FRONTSWITCH_CHANGED.equals(event.getTopic())) {
            // An inactive or unreadable configuration means switch changes never start the tunnel.
            RemoteAccessConfiguration configuration = readRemoteAccessConfiguration();
            if (configuration == null || !configuration.isActive()) {
                return;
            }
            try {
                // ONLINE starts the tunnel; any other switch state stops it.
                if (ioManager.getFrontSwitchState() == FrontSwitchState.ONLINE) {
                    tunnelDaemonManager.startTunnel();
                } else {
                    tunnelDaemonManager.stopTunnel();
                }
            } catch (RemoteAccessConfigurationException rae) {
                logger.error("Unable to change tunnel state accordingly to Front switch state.", rae);
            }
        }
    }

    @Override
    public String getHeartbeatMessage() {
        // Uses the serial number as returned by the platform, for example "AB12:OK", without the
        // lower-casing applied to hostnames.
        return String.format("%s:OK", getBoxSerialNumber());
    }

    protected void bindRemoteAccessConfigurationDao(RemoteAccessConfigurationDAO remoteAccessConfigurationDao) {
        this.remoteAccessConfigurationDao = remoteAccessConfigurationDao;
    }

    protected void unbindRemoteAccessConfigurationDao(RemoteAccessConfigurationDAO dao) {
        // Clears the field only if the departing service is the bound one, so unbinding a replaced
        // instance does not drop a newer binding; the other unbind methods follow the same rule.
        if (this.remoteAccessConfigurationDao == dao) {
            this.remoteAccessConfigurationDao = null;
        }
    }

    protected void bindPlatformManager(PlatformManager platformManager) {
        this.platformManager = platformManager;
    }

    protected void unbindPlatformManager(PlatformManager manager) {
        if (this.platformManager == manager) {
            this.platformManager = null;
        }
    }

    protected void bindIoManager(InputsOutputsManager ioManager) {
        this.ioManager = ioManager;
    }

    protected void unbindIoManager(InputsOutputsManager manager) {
        if (this.ioManager == manager) {
            this.ioManager = null;
        }
    }

    protected void bindTunnelDaemonManager(TunnelDaemonManager tunnelDaemonManager) {
        this.tunnelDaemonManager = tunnelDaemonManager;
    }

    protected void unbindTunnelDaemonManager(TunnelDaemonManager manager) {
        // After this the field is null, which deactivate checks before stopping the tunnel.
        if (this.tunnelDaemonManager == manager) {
            this.tunnelDaemonManager = null;
        }
    }

    protected void bindEventAdmin(EventAdmin eventAdmin) {
        this.eventAdmin = eventAdmin;
    }

    protected void unbindEventAdmin(EventAdmin admin) {
        // Once cleared, updateRemoteAccessConfiguration has no Event Admin to post its update
        // event to.
        if (this.eventAdmin == admin) {
            this.eventAdmin = null;
        }
    }
}
