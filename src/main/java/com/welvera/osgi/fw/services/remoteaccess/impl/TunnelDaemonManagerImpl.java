/*
 * Starts and stops an external tunnel script as a monitored process, and drives the WAN LED from
 * two periodic pollers while the tunnel is meant to be up. startTunnel sets the tunnelShouldBeUp
 * flag and launches the script. It then attaches listeners to a LAN poller and a WAN poller before
 * starting them, and each poll result is stored in lanStatus or wanStatus before the LED is
 * recomputed. stopTunnel stops the pollers first, clears the flag, ends the process and then
 * switches both LED colours off. The script, config and status file paths are read from bundle
 * properties in activate, so activate must run before startTunnel.
 */
package com.welvera.osgi.fw.services.remoteaccess.impl;

import com.welvera.osgi.fw.services.inputsoutputs.InputsOutputsManager;
import com.welvera.osgi.fw.services.inputsoutputs.Led;
import com.welvera.osgi.fw.services.inputsoutputs.LedColor;
import com.welvera.osgi.fw.services.inputsoutputs.LedFunction;
import com.welvera.osgi.fw.services.inputsoutputs.LedState;
import com.welvera.osgi.fw.services.inputsoutputs.exception.InputOutputException;
import com.welvera.osgi.fw.services.remoteaccess.TunnelDaemonManager;
import com.welvera.osgi.fw.services.remoteaccess.exception.RemoteAccessConfigurationException;
import com.welvera.osgi.fw.services.remoteaccess.exception.RemoteAccessConfigurationExceptionCode;
import com.prosyst.mbs.services.network.NetworkManager;
import com.prosyst.util.process.MonitoredProcess;
import com.prosyst.util.timer.Timer;

import java.io.IOException;

import org.apache.felix.scr.annotations.Activate;
import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.Service;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remote access service. This service starts and stops the remote access
 * tunnel.
 */
@Component(immediate = true)
@Service(TunnelDaemonManager.class)
public class TunnelDaemonManagerImpl implements TunnelDaemonManager {

  private Logger logger = LoggerFactory
      .getLogger(TunnelDaemonManagerImpl.class);

  /**
   * Milliseconds stopTunnel waits for the process to exit after the first destroy call, before it
   * tries the second destroy call.
   */
  private static final long TIMEOUT_STOP = 10000L;

  private String pathToScript;
  private String pathToConf;
  private Led wanLed;

  @Reference
  private InputsOutputsManager ioManager;
  @Reference
  private NetworkManager networkManager;

  @Reference
  private Timer timer;

  /**
   * Set true by startTunnel and false by stopTunnel; while it is false, poll callbacks only store
   * the new status and leave the LED untouched.
   */
  private boolean tunnelShouldBeUp;

  private MonitoredProcess process;
  private ProcessBuilder processBuilder;
  private WanPoller wanPoller;
  private LanPoller lanPoller;
  /**
   * Both start false, so the first callback turns the LED red unless both pollers have reported
   * true by then.
   */
  private boolean lanStatus;
  private boolean wanStatus;
  private String pathToWanStatusFile;

  /**
   * Activates the component and reads the tunnel script, configuration and
   * WAN status file paths from the bundle properties.
   */
  @Activate
  protected void activate(ComponentContext context) {
    logger.debug("TunnelDaemonManager activation");
    // buildStartProcess uses this builder, so startTunnel depends on activate having run first.
    this.processBuilder = new ProcessBuilder();
    BundleContext bundleContext = context.getBundleContext();
    // getProperty returns null for an absent property, and that null is passed on unchanged to the
    // script command or to the WAN poller.
    this.pathToScript = bundleContext.getProperty("remoteaccess.tunnel.exec");
    this.pathToConf = bundleContext.getProperty("remoteaccess.tunnel.config");
    this.pathToWanStatusFile = bundleContext
        .getProperty("remoteaccess.wanstatus.file");
  }

  /**
   * Starts the tunnel process and the LAN and WAN pollers.
   * 
   * @throws RemoteAccessConfigurationException
   *           if the tunnel process cannot be started
   */
  @Override
  public void startTunnel() throws RemoteAccessConfigurationException {
    logger.debug("Starting tunnel...");
    try {
      // Set before the launch and not reset when buildStartProcess throws IOException, so after a
      // failed start the flag still reads true.
      tunnelShouldBeUp = true;
      process = buildStartProcess();
      lanPoller = new LanPoller(timer, networkManager);
      // The listener is attached before startPolling so that poll results already reach
      // lanStatusChanged.
      lanPoller.addListener(new PollListener() {
        @Override
        public void statusChanged(boolean status) {
          lanStatusChanged(status);
        }
      });
      wanPoller = new WanPoller(timer);
      wanPoller.setPathToWanStatusFile(pathToWanStatusFile);
      wanPoller.addListener(new PollListener() {
        @Override
        public void statusChanged(boolean status) {
          wanStatusChanged(status);
        }
      });
      // Reached only if the process build succeeded; an IOException from buildStartProcess leaves
      // both pollers created or unset but not started.
      lanPoller.startPolling();
      wanPoller.startPolling();
    } catch (IOException e) {
      logger.error("[TUNNEL START] Unable to start tunnel.", e);
      throw new RemoteAccessConfigurationException(e,
          RemoteAccessConfigurationExceptionCode.TUNNEL_ERROR);
    }

  }

  @Override
  public void stopTunnel() throws RemoteAccessConfigurationException {
    logger.debug("Stopping tunnel...");
    // The pollers are detached and stopped before the flag is cleared, so any callback that still
    // arrives finds tunnelShouldBeUp false and leaves the LED alone; the lock waits for a callback
    // already past the check, so the LEDs are switched off after it.
    clearAndStopPolling(wanPoller);
    clearAndStopPolling(lanPoller);
    synchronized (this) {
      tunnelShouldBeUp = false;
    }
    try {
      if (process != null) {
        process.destroy();
        // A return of Integer.MIN_VALUE is treated as the process not exiting within TIMEOUT_STOP;
        // the code only logs it and goes on to a second destroy with a 1000 ms argument.
        int exitValue = process.waitFor(TIMEOUT_STOP);
        if (exitValue == Integer.MIN_VALUE) {
          logger.warn("[TUNNEL STOP] Process did not finish early enough.");
        }
        int finalExitValue = process.destroy(1000);
        if (finalExitValue == Integer.MIN_VALUE) {
          logger.error("[TUNNEL STOP] Process still hangs. No way to kill it.");
        }
        // Cleared whatever the exit outcome, so a later stopTunnel skips this block; an
        // InterruptedException skips this line and the LED reset below, and process stays set.
        process = null;
      }
    } catch (InterruptedException e) {
      throw new RemoteAccessConfigurationException(e,
          RemoteAccessConfigurationExceptionCode.TUNNEL_ERROR);
    }
    try {
      // Both colours are switched off because changeWanLedStatus may have left either one on; a
      // failure here is only logged, and stopTunnel still returns normally.
      updateWanLed(LedColor.GREEN, LedState.OFF);
      updateWanLed(LedColor.RED, LedState.OFF);
    } catch (InputOutputException ioe) {
      logger.error("Unable to switch OFF WAN led while stopping tunnel.", ioe);
    }

  }

  /**
   * Removes every listener before stopping the poller's timer event; a null poller, as on a stop
   * before any start, is skipped.
   */
  private void clearAndStopPolling(AbstractPeriodicPoller poller) {
    if (poller != null) {
      poller.clearAllListeners();
      poller.stopPolling();
    }

  }

  /**
   * Builds the process starting the tunnel script with its configuration,
   * with DaemonProcessCallBack receiving the process notifications.
   * 
   * @throws IOException
   *           : the process cannot be started
   */
  private MonitoredProcess buildStartProcess() throws IOException {
    // The command is script, "start", "-config", config path, "main", and the callback is handed
    // this manager instance.
    return processBuilder.buildProcess(new String[] { pathToScript, "start",
        "-config", pathToConf, "main" }, 300L, true,
        new DaemonProcessCallBack(this));
  }

  /**
   * Looks the WAN LED up once and caches it; if the lookup returns null, it is retried on the next
   * call.
   */
  private Led getWanLed() {
    if (wanLed == null) {
      wanLed = ioManager.getLedByFunction(LedFunction.WAN);
    }
    return wanLed;
  }

  void updateWanLed(LedColor color, LedState state)
      throws InputOutputException {
    // Skipped while the IO manager is unbound, so LED changes during that time are dropped; setLed
    // sends the wanLed field that getWanLed has filled.
    if (ioManager != null) {
      getWanLed().setColor(color);
      getWanLed().setState(state);
      ioManager.setLed(wanLed);
    }
  }

  boolean isTunnelShouldBeUp() {
    return tunnelShouldBeUp;
  }

  /**
   * The status is stored even when the tunnel is not wanted, so it still counts on a later update
   * made while the flag is true.
   */
  void wanStatusChanged(boolean status) {
    wanStatus = status;
    try {
      changeWanLedStatus();
    } catch (InputOutputException e) {
      logger.error("Unable to update WAN led status on WAN Poll Update", e);
    } catch (RemoteAccessConfigurationException e) {
      logger.error("Unable to stop / start Tunnel when wan status changed.", e);
    }
  }

  void lanStatusChanged(boolean status) {
    lanStatus = status;
    try {
      changeWanLedStatus();
    } catch (InputOutputException e) {
      logger.error("Unable to update WAN led status on LAN Poll Update", e);
    } catch (RemoteAccessConfigurationException e) {
      logger.error("Unable to stop / start Tunnel when lan status changed.", e);
    }
  }

  /**
   * Example: lanStatus true and wanStatus false gives RED ON, both true gives GREEN ON, and a
   * false flag leaves the LED as it is.
   */
  private synchronized void changeWanLedStatus() throws RemoteAccessConfigurationException,
      InputOutputException {
    // WAN led is green when both LAN and WAN are up, red otherwise
    if (isTunnelShouldBeUp()) {
      updateWanLed((lanStatus && wanStatus) ? LedColor.GREEN : LedColor.RED,
          LedState.ON);
    }
  }

  // /////////////// B I N D I N G S //////////////////

  protected void bindIoManager(InputsOutputsManager ioManager) {
    this.ioManager = ioManager;
  }

  /**
   * Clears the reference only when the departing service is the one held, so unbinding an older
   * instance after a newer bind keeps the newer one.
   */
  protected void unbindIoManager(InputsOutputsManager manager) {
    if (ioManager == manager) {
      ioManager = null;
    }
  }

  protected void bindNetworkManager(NetworkManager networkManager) {
    this.networkManager = networkManager;
  }

  /**
   * Same identity check as unbindIoManager.
   */
  protected void unbindNetworkManager(NetworkManager manager) {
    if (networkManager == manager) {
      networkManager = null;
    }
  }

  protected void bindTimer(Timer timer) {
    this.timer = timer;
  }

  protected void unbindTimer(Timer timer) {
    if (this.timer == timer) {
      this.timer = null;
    }
  }
}
