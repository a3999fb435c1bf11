/*
 * Periodically reads a WAN status file and reports whether its first byte is the character '1',
 * passing the result to updateStatus. setPathToWanStatusFile must be called before startPolling,
 * because poll opens that path on every 20000 ms timer event.
 */
package com.welvera.osgi.fw.services.remoteaccess.impl;

import com.prosyst.util.timer.Timer;
import com.prosyst.util.timer.TimerListener;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WanPoller extends AbstractPeriodicPoller implements TimerListener {

  private Logger logger;
  private int pollingPeriodMs;
  /** Timer event identifier for WAN polling. */
  private static final int EVENT_POLL_WAN = 2;
  private String pathToWanStatusFile;

  public WanPoller(Timer timer) {
    super(timer);
    this.pollingPeriodMs = 20000;
    logger = LoggerFactory.getLogger(WanPoller.class);
  }

  public void setPathToWanStatusFile(String pathToWanStatusFile) {
    this.pathToWanStatusFile = pathToWanStatusFile;
  }

  public void startPolling() {
    startPolling(pollingPeriodMs, EVENT_POLL_WAN);
  }

  @Override
  public void stopPolling() {
    stopPolling(EVENT_POLL_WAN);
  }

  @Override
  public void poll() {
    logger.debug("Scanning file: {}", pathToWanStatusFile);
    try (RandomAccessFile wanStatusFile = new RandomAccessFile(
        pathToWanStatusFile, "r");
        FileChannel inChan = wanStatusFile.getChannel()) {
      long fileSize = inChan.size();
      // The buffer is sized to the whole file, but only its first byte is examined: content "1\n"
      // gives true, while "0" or any other first character gives false.
      ByteBuffer buffer = ByteBuffer.allocate((int) fileSize);
      inChan.read(buffer);
      buffer.flip();
      // WAN is reachable when the status file starts with '1'
      boolean wanReachable = '1' == buffer.get();
      logger.debug("Remote Host is {}!", wanReachable ? "reachable"
          : "unreachable");
      updateStatus(wanReachable);
    } catch (IOException | BufferUnderflowException e) {
      // A missing, unreadable or empty file is only logged, and updateStatus is not called, so the
      // last reported status stands.
      logger.error("I/O Error while reading wan status file", e);
    }

  }
}
