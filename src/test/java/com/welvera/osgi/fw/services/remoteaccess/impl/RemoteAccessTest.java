/*
 * Tests of the remote access bundle, first end to end through the real components wired as SCR
 * does, then the rules they rest on. The device and platform services are test doubles; the
 * tunnel daemon is the stubs/ stand-in, started through a wrapper that records its pid.
 */
package com.welvera.osgi.fw.services.remoteaccess.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.prosyst.mbs.services.network.NetworkAdapter;
import com.prosyst.mbs.services.network.NetworkManager;
import com.prosyst.util.timer.Timer;
import com.prosyst.util.timer.TimerListener;
import com.welvera.osgi.fw.persistence.service.Entity;
import com.welvera.osgi.fw.persistence.service.PersistenceService;
import com.welvera.osgi.fw.persistence.service.exception.PersistenceException;
import com.welvera.osgi.fw.services.inputsoutputs.FrontSwitchState;
import com.welvera.osgi.fw.services.inputsoutputs.InputsOutputsManager;
import com.welvera.osgi.fw.services.inputsoutputs.Led;
import com.welvera.osgi.fw.services.inputsoutputs.LedFunction;
import com.welvera.osgi.fw.services.platform.PlatformManager;
import com.welvera.osgi.fw.services.remoteaccess.RemoteAccessConfiguration;
import com.welvera.osgi.fw.services.remoteaccess.exception.RemoteAccessConfigurationException;
import com.welvera.osgi.fw.services.remoteaccess.validation.impl.RemoteAccessConfigurationValidator;
import com.welvera.osgi.fw.utils.validation.ValidationException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.ArgumentCaptor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * JUnit creates a fresh instance per test, so the stored map, LED log and timer listener list
 * start empty; components are rebuilt by hand through bind methods and activate.
 */
public class RemoteAccessTest {

	/**
	 * Each test gets its own folder, removed afterwards, holding the pid file, WAN status file,
	 * tunnel config and wrapper script.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * In-memory persistence behind the DAO, keyed "type/name"; the configuration always sits under
	 * "PlatformConfiguration/RemoteAccess".
	 */
	private final Map<String, Map<String, Object>> stored = new HashMap<String, Map<String, Object>>();
	/**
	 * Every setLed call as "COLOUR STATE" text, e.g. "GREEN ON"; a copy-on-write list can be read
	 * while another thread appends.
	 */
	private final List<String> leds = new CopyOnWriteArrayList<String>();
	/**
	 * Listeners the tested code registers on the mocked timer; poll() walks a snapshot of this
	 * list, so a listener removing itself mid-loop does no harm.
	 */
	private final List<TimerListener> timerListeners = new CopyOnWriteArrayList<TimerListener>();
	/**
	 * Backs bundleContext.getProperty, read afresh on each lookup, so a test can change a value
	 * such as the expiration delay before starting a component.
	 */
	private final Properties properties = new Properties();
	private final EventAdmin eventAdmin = mock(EventAdmin.class);
	private final NetworkAdapter br0 = mock(NetworkAdapter.class);
	private final NetworkManager networkManager = mock(NetworkManager.class);
	/**
	 * Read by the mocked getFrontSwitchState on every call, so assigning it flips the switch the
	 * code sees; volatile makes the write visible to other threads.
	 */
	private volatile FrontSwitchState frontSwitch = FrontSwitchState.ONLINE;
	private InputsOutputsManager ioManager = mock(InputsOutputsManager.class);
	private Timer timer = mock(Timer.class);
	private RemoteAccessConfigurationDAOImpl dao = new RemoteAccessConfigurationDAOImpl();
	private ComponentContext context = mock(ComponentContext.class);
	private TunnelDaemonManagerImpl tunnel;
	private RemoteAccessConfigurationServiceImpl service;
	/**
	 * pids gets one line per daemon start and does not exist before the first one.
	 */
	private File pids, wanStatus, tunnelConfig;

	@Before
	public void setUp() throws Exception {
		pids = new File(tmp.getRoot(), "pids");
		// "1" reads as WAN up and "0" as down, as the poller test checks.
		wanStatus = write("wanstatus", "1");
		// Empty, so a refused update shows as the file still having length 0.
		tunnelConfig = write("tunnel.yml", "");
		// The wrapper appends its shell's pid ($$), then execs the daemon script with the same
		// arguments; exec keeps the process id, so the recorded pid is the daemon's own, which
		// daemonRunning and the kill test rely on. The script path resolves against the working
		// directory.
		File daemon = write("daemon.sh", "#!/bin/sh\necho $$ >> " + pids + "\nexec "
				+ new File("../stubs/tunnel-daemon.sh").getAbsolutePath() + " \"$@\"\n");
		// Needed because the wrapper runs as a program through its #! line.
		daemon.setExecutable(true);
		properties.put("remoteaccess.tunnel.exec", daemon.getPath());
		properties.put("remoteaccess.tunnel.config", tunnelConfig.getPath());
		properties.put("remoteaccess.tunnel.authtoken", "token42");
		// Mixed case lets the read test check lower-casing: serial AB12 with this domain gives
		// ab12.remote.test.
		properties.put("remoteaccess.tunnel.domainname", "Remote.Test");
		properties.put("remoteaccess.tunnel.publicdomainname", "Public.Test");
		properties.put("remoteaccess.wanstatus.file", wanStatus.getPath());

		BundleContext bundleContext = mock(BundleContext.class);
		Bundle bundle = mock(Bundle.class);
		when(context.getBundleContext()).thenReturn(bundleContext);
		when(bundleContext.getBundle()).thenReturn(bundle);
		// The bundle resource is served from the test classpath, so code loading it through the
		// bundle finds a real file.
		when(bundle.getResource("ngrok.yml")).thenReturn(getClass().getResource("/ngrok.yml"));
		when(bundleContext.getProperty(anyString())).thenAnswer(i -> properties.getProperty(i.getArgument(0)));

		// thenReturn hands back this same Led on every call, so changes made to it carry over; it
		// starts OFF with no colour.
		when(ioManager.getLedByFunction(LedFunction.WAN)).thenReturn(new Led(LedFunction.WAN));
		when(ioManager.getFrontSwitchState()).thenAnswer(i -> frontSwitch);
		// Records colour and state as text at call time, since the shared Led may change later; a
		// lit red LED logs "RED ON".
		doAnswer(i -> leds.add(((Led) i.getArgument(0)).getColor() + " " + ((Led) i.getArgument(0)).getState()))
				.when(ioManager).setLed(any(Led.class));
		// Captures each notify listener instead of scheduling it; the mocked timer never fires on
		// its own.
		doAnswer(i -> timerListeners.add(i.getArgument(0))).when(timer)
				.addNotifyListener(any(TimerListener.class), anyInt(), anyInt(), anyLong(), anyInt());
		// Mirrors removal so a listener taken off the timer no longer runs in poll().
		doAnswer(i -> timerListeners.remove(i.getArgument(0))).when(timer).removeListener(any(TimerListener.class), anyInt());
		// One adapter, br0, enabled and linked, so the LAN reads as up unless a test changes
		// isLinked.
		when(br0.getName()).thenReturn("br0");
		when(br0.isEnabled()).thenReturn(true);
		when(br0.isLinked()).thenReturn(true);
		when(networkManager.getNetworkAdapters()).thenReturn(new NetworkAdapter[] { br0 });

		dao.bindPersistenceService(new PersistenceService() {
			@Override
			public Map<String, Map<String, Object>> getEntity(String type, String name) {
				// A missing key gives an empty map, which the DAO test expects to become null.
				Map<String, Object> fields = stored.get(type + "/" + name);
				return fields == null ? Collections.<String, Map<String, Object>>emptyMap()
						: Collections.singletonMap(name, fields);
			}

			@Override
			public void addOrUpdateEntity(Entity entity) {
				// Keeps the map toMap gave, replacing any earlier one under the same key.
				stored.put(entity.getEntityType() + "/" + entity.getEntityName(), entity.toMap());
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// Stops the newest tunnel manager so its daemon process does not outlive the test.
		if (tunnel != null) {
			tunnel.stopTunnel();
		}
	}

	/**
	 * Creates or overwrites the file, as Files.write truncates by default; also used to change
	 * wanstatus mid-test.
	 */
	private File write(String name, String content) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Binds every reference before activate, the order SCR follows, replacing any earlier manager
	 * in the field.
	 */
	private void startTunnelManager() {
		tunnel = new TunnelDaemonManagerImpl();
		tunnel.bindIoManager(ioManager);
		tunnel.bindNetworkManager(networkManager);
		tunnel.bindTimer(timer);
		tunnel.activate(context);
	}

	/**
	 * Builds a new tunnel manager and service over the same DAO and stored map, so a second call
	 * acts like a restart; componentProperties go to activate.
	 */
	private void startService(Map<String, Object> componentProperties) {
		startTunnelManager();
		PlatformManager platformManager = mock(PlatformManager.class);
		// AB12 drives the heartbeat "AB12:OK" and the lower-case hostnames.
		when(platformManager.getSerialNumber()).thenReturn("AB12");
		service = new RemoteAccessConfigurationServiceImpl();
		service.bindRemoteAccessConfigurationDao(dao);
		service.bindPlatformManager(platformManager);
		service.bindIoManager(ioManager);
		service.bindTunnelDaemonManager(tunnel);
		service.bindEventAdmin(eventAdmin);
		service.activate(context, componentProperties);
	}

	private void startService() {
		startService(new HashMap<String, Object>());
	}

	private static RemoteAccessConfiguration configuration(String login, String password, boolean active) {
		RemoteAccessConfiguration configuration = new RemoteAccessConfiguration();
		configuration.setLogin(login);
		configuration.setPassword(password);
		configuration.setActive(active);
		return configuration;
	}

	private Map<String, Object> storedFields() {
		return stored.get("PlatformConfiguration/RemoteAccess");
	}

	/**
	 * Stores through the DAO directly, skipping the service's validation and events, to prepare
	 * what the next activation reads.
	 */
	private void storeActive(DateTime expirationDate) throws Exception {
		RemoteAccessConfiguration configuration = configuration("support", "s3cret", true);
		configuration.setExpirationDate(expirationDate);
		dao.storeRemoteAccessConfiguration(configuration);
	}

	private List<String> pids() throws Exception {
		return pids.exists() ? Files.readAllLines(pids.toPath()) : new ArrayList<String>();
	}

	private boolean daemonRunning() throws Exception {
		List<String> started = pids();
		// Only the newest pid is checked; /proc/<pid> exists while that process does, which ties
		// this check to Linux.
		return !started.isEmpty() && new File("/proc/" + started.get(started.size() - 1)).exists();
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Up to 100 tries 50 ms apart, about 5 s, then a final check whose assertion fails the
		// test on timeout.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	private void poll() {
		// Runs every captured listener once, with argument 0, on the test thread, so polling is
		// synchronous.
		for (TimerListener listener : timerListeners) {
			listener.timer(0);
		}
	}

	// ---- end to end

	@Test
	public void activationStoresDefaultThenStartsActiveConfigurationAndSchedulesItsShutdown() throws Exception {
		Map<String, Object> defaults = new HashMap<String, Object>();
		defaults.put("DefaultLogin", "support");
		defaults.put("DefaultPassword", "secret");
		// With nothing stored, activation is expected to store the default login as inactive and
		// start no daemon.
		startService(defaults);
		assertEquals("support", storedFields().get("login"));
		assertEquals(false, storedFields().get("active"));
		assertTrue(pids().isEmpty());

		// Expiry one second ahead: the restarted service should start the daemon, then within
		// await's 5 s store active false and end it.
		storeActive(DateTime.now().plusSeconds(1));
		startService();
		await(() -> daemonRunning());
		await(() -> Boolean.FALSE.equals(storedFields().get("active")) && !daemonRunning());
	}

	@Test
	public void readGivesLowerCaseHostnamesFromSerialAndDomains() {
		startService();
		RemoteAccessConfiguration configuration = service.readRemoteAccessConfiguration();
		assertEquals("ab12.remote.test", configuration.getRemoteHostname());
		assertEquals("ab12.public.test", configuration.getPublicRemoteHostname());
		assertEquals("https://", configuration.getPublicProtocol());
	}

	@Test
	public void updateRefusesActiveWithoutLoginThenWritesFileRestartsDaemonStoresAndPosts() throws Exception {
		startService();
		try {
			// An empty login counts as missing, so this fails with VALIDATION_ERROR and nothing
			// reaches the config file.
			service.updateRemoteAccessConfiguration(configuration("", "s3cret", true));
			fail();
		} catch (RemoteAccessConfigurationException e) {
			assertEquals("VALIDATION_ERROR", e.getMessage());
		}
		assertEquals(0, tunnelConfig.length());

		service.updateRemoteAccessConfiguration(configuration("support", "s3cret", true));
		String daemonFile = new String(Files.readAllBytes(tunnelConfig.toPath()), StandardCharsets.UTF_8);
		// The config must hold the auth token, remote hostname, login and password joined by a
		// colon, and true.
		assertTrue(daemonFile, daemonFile.contains("token42") && daemonFile.contains("ab12.remote.test")
				&& daemonFile.contains("support:s3cret") && daemonFile.contains("true"));
		await(() -> daemonRunning());
		assertEquals(true, storedFields().get("active"));
		// A Long of milliseconds from toMap; with no delay property the expiry is expected about
		// 30 days out, within 60 s.
		long expiration = (Long) storedFields().get("expirationDate");
		assertTrue(Math.abs(expiration - DateTime.now().plusDays(30).getMillis()) < 60000);
		ArgumentCaptor<Event> event = ArgumentCaptor.forClass(Event.class);
		// verify without a count means exactly once, so the refused update posted nothing.
		verify(eventAdmin).postEvent(event.capture());
		assertEquals("com/welvera/osgi/fw/system/remoteAccessEvent/UPDATED", event.getValue().getTopic());
		assertEquals(true, event.getValue().getProperty("remote.active.label"));
	}

	@Test
	public void activationShutsDownWhenTheDelayExpires() throws Exception {
		// A delay of 0 days makes the configuration expire at once, so the tunnel should drop and
		// the stored expiration be cleared.
		properties.put("remoteaccess.tunnel.expirationdelay.days", "0");
		startService();
		service.updateRemoteAccessConfiguration(configuration("support", "s3cret", true));
		await(() -> Boolean.FALSE.equals(storedFields().get("active")) && !daemonRunning());
		assertNull(storedFields().get("expirationDate"));
	}

	@Test
	public void frontSwitchStartsAndStopsTheTunnelOfAnActiveConfiguration() throws Exception {
		startService();
		service.updateRemoteAccessConfiguration(configuration("support", "s3cret", true));
		await(() -> daemonRunning());
		Event switchChanged = new Event(RemoteAccessConfigurationServiceImpl.TOPIC_FRONTSWITCH_CHANGED,
				new HashMap<String, Object>());
		frontSwitch = FrontSwitchState.OFFLINE;
		// Offline must stop the daemon before handleEvent returns, hence no await; online again
		// starts a second daemon, a second pid line.
		service.handleEvent(switchChanged);
		assertFalse(daemonRunning());
		frontSwitch = FrontSwitchState.ONLINE;
		service.handleEvent(switchChanged);
		await(() -> pids().size() == 2 && daemonRunning());
	}

	@Test
	public void heartbeatIsSerialOk() {
		startService();
		assertEquals("AB12:OK", service.getHeartbeatMessage());
	}

	@Test
	public void modifiedRefreshesDomainAndDeactivateStopsTheTunnel() throws Exception {
		startService();
		service.updateRemoteAccessConfiguration(configuration("support", "s3cret", true));
		await(() -> daemonRunning());
		// A new domain through modified recomputes the hostname; deactivate stops the daemon
		// synchronously.
		service.modified(context, Collections.<String, Object>singletonMap("remoteaccess.tunnel.domainname", "Other.Test"));
		assertEquals("ab12.other.test", service.readRemoteAccessConfiguration().getRemoteHostname());
		service.deactivate(context);
		assertFalse(daemonRunning());
	}

	@Test
	public void tunnelStartAndStopRunAndEndTheDaemon() throws Exception {
		startTunnelManager();
		tunnel.startTunnel();
		await(() -> daemonRunning());
		tunnel.stopTunnel();
		assertFalse(daemonRunning());
		// Stopping should end with both colours off, green then red, as the last two LED writes.
		assertEquals(leds.subList(leds.size() - 2, leds.size()), Arrays.asList("GREEN OFF", "RED OFF"));
	}

	@Test
	public void wanLedGreenWhenBr0AndWanAreUpRedOtherwise() throws Exception {
		startTunnelManager();
		tunnel.startTunnel();
		poll();
		// wanstatus 1 with br0 up gives green; writing 0 gives red on the next poll.
		assertEquals("GREEN ON", leds.get(leds.size() - 1));
		write("wanstatus", "0");
		poll();
		assertEquals("RED ON", leds.get(leds.size() - 1));
	}

	@Test
	public void daemonKilledFromOutsideIsRestartedWithLedRed() throws Exception {
		startTunnelManager();
		tunnel.startTunnel();
		await(() -> daemonRunning());
		// kill sends SIGTERM to the first pid, the daemon itself because of exec; a second start
		// and a red LED are expected.
		Runtime.getRuntime().exec(new String[] { "kill", pids().get(0) }).waitFor();
		await(() -> pids().size() == 2 && daemonRunning());
		assertTrue(leds.contains("RED ON"));
	}

	@Test
	public void configurationIsReadBackThroughTheDaoAfterARestart() throws Exception {
		startService();
		service.updateRemoteAccessConfiguration(configuration("support", "s3cret", true));
		DateTime expiration = service.readRemoteAccessConfiguration().getExpirationDate();
		// The restart reads through the same stored map, so password, active and expiration,
		// round-tripped through milliseconds, must match.
		service.deactivate(context);
		startService();
		RemoteAccessConfiguration configuration = service.readRemoteAccessConfiguration();
		assertEquals("s3cret", configuration.getPassword());
		assertTrue(configuration.isActive());
		assertEquals(expiration, configuration.getExpirationDate());
	}

	// ---- rules

	@Test
	public void validationRefusesMissingOrIncompleteActiveConfiguration() throws Exception {
		RemoteAccessConfigurationValidator validator = new RemoteAccessConfigurationValidator();
		// Null and an active configuration without password are refused; an inactive one passes
		// with null login and password.
		for (RemoteAccessConfiguration refused : new RemoteAccessConfiguration[] { null,
				configuration("support", null, true) }) {
			try {
				validator.validate(refused);
				fail();
			} catch (ValidationException expected) {
			}
		}
		validator.validate(configuration(null, null, false));
	}

	@Test
	public void onlyAChangedUpdateIsAppliedAndOfflineSwitchKeepsTunnelDown() throws Exception {
		frontSwitch = FrontSwitchState.OFFLINE;
		startService();
		service.updateRemoteAccessConfiguration(configuration("support", "s3cret", true));
		assertTrue(pids().isEmpty());
		// Mockito counts calls cumulatively: the identical update adds no event, the changed
		// password adds the second.
		service.updateRemoteAccessConfiguration(configuration("support", "s3cret", true));
		verify(eventAdmin, times(1)).postEvent(any(Event.class));
		service.updateRemoteAccessConfiguration(configuration("support", "other", true));
		verify(eventAdmin, times(2)).postEvent(any(Event.class));
	}

	@Test
	public void activationStartsNoTunnelWhenExpiredOrWhenTheSwitchIsOffline() throws Exception {
		// Expired a day ago: activation should store it inactive, clear the expiration and leave
		// the tunnel unwanted.
		storeActive(DateTime.now().minusDays(1));
		startService();
		assertEquals(false, storedFields().get("active"));
		assertNull(storedFields().get("expirationDate"));
		assertFalse(tunnel.isTunnelShouldBeUp());

		// A valid expiry with the switch offline still leaves the tunnel unwanted.
		frontSwitch = FrontSwitchState.OFFLINE;
		storeActive(DateTime.now().plusDays(1));
		startService();
		assertFalse(tunnel.isTunnelShouldBeUp());
	}

	@Test
	public void ledFollowsLanAndWanOnlyWhileTheTunnelIsWanted() throws Exception {
		startTunnelManager();
		// No LED write is expected before startTunnel; the later green relies on this WAN-up
		// report being kept.
		tunnel.wanStatusChanged(true);
		assertTrue(leds.isEmpty());
		tunnel.startTunnel();
		tunnel.lanStatusChanged(false);
		assertEquals("RED ON", leds.get(leds.size() - 1));
		tunnel.lanStatusChanged(true);
		assertEquals("GREEN ON", leds.get(leds.size() - 1));
	}

	@Test
	public void pollersNotifyOnlyOnChangeAndKeepStatusWhenFileIsEmptyOrUnreadable() throws Exception {
		final List<Boolean> wan = new ArrayList<Boolean>();
		WanPoller wanPoller = new WanPoller(timer);
		wanPoller.setPathToWanStatusFile(wanStatus.getPath());
		wanPoller.addListener(status -> wan.add(status));
		// Reads 1, 1, 0 with newline, empty, deleted: only the first read and the change to 0
		// notify, so empty or unreadable files keep the last status.
		wanPoller.poll();
		wanPoller.poll();
		write("wanstatus", "0\n");
		wanPoller.poll();
		write("wanstatus", "");
		wanPoller.poll();
		wanStatus.delete();
		wanPoller.poll();
		assertEquals(Arrays.asList(true, false), wan);

		final List<Boolean> lan = new ArrayList<Boolean>();
		// With br0 not linked, the LAN poller's first poll reports false.
		when(br0.isLinked()).thenReturn(false);
		LanPoller lanPoller = new LanPoller(timer, networkManager);
		lanPoller.addListener(status -> lan.add(status));
		lanPoller.poll();
		assertEquals(Collections.singletonList(false), lan);
	}

	@Test
	public void daoGivesNullWhenNothingIsStored() throws Exception {
		assertNull(dao.getRemoteAccessConfiguration());
	}

	@Test
	public void persistenceFailureGivesUpdateErrorAndMissingDaemonGivesTunnelError() throws Exception {
		PersistenceService failing = mock(PersistenceService.class);
		when(failing.getEntity(anyString(), anyString())).thenThrow(new PersistenceException("down", null));
		doAnswer(i -> {
			throw new PersistenceException("down", null);
		}).when(failing).addOrUpdateEntity(any(Entity.class));
		startService();
		// Bound after activation, so only the read and update below hit the failing persistence.
		dao.bindPersistenceService(failing);
		// A failing read is expected to give null, not an exception.
		assertNull(service.readRemoteAccessConfiguration());
		try {
			service.updateRemoteAccessConfiguration(configuration("support", "s3cret", false));
			fail();
		} catch (RemoteAccessConfigurationException e) {
			assertEquals("UPDATE_ERROR", e.getMessage());
		}
		verify(eventAdmin, never()).postEvent(any(Event.class));

		// With the daemon path pointing at no file, a freshly built manager's startTunnel should
		// fail with TUNNEL_ERROR.
		properties.put("remoteaccess.tunnel.exec", new File(tmp.getRoot(), "missing").getPath());
		startTunnelManager();
		try {
			tunnel.startTunnel();
			fail();
		} catch (RemoteAccessConfigurationException e) {
			assertEquals("TUNNEL_ERROR", e.getMessage());
		}
	}

	@Test
	public void daemonCloseIsIgnoredWhenTheTunnelIsNotWanted() throws Exception {
		startTunnelManager();
		// A close reported while the tunnel is unwanted should change no LED and start no daemon.
		new DaemonProcessCallBack(tunnel).onClose(null);
		assertTrue(leds.isEmpty());
		assertTrue(pids().isEmpty());
	}
}
