/*
 * Runs a per-shot countdown on its own thread and reports to the host the remaining seconds as
 * they change, warning ticks near the end, and a time-out carrying the current token. Callers and
 * the thread hand off through this object's monitor: startShotTimer and stopShotTimer flip the
 * running flag, wake the thread, then wait until it confirms with notifyAll. run holds the monitor
 * throughout and lets go only inside wait, so callers get in only between 30 ms ticks or while it
 * idles. The thread must already be started before startShotTimer, or that call's wait never gets
 * its notify.
 */
package com.zalnevan.engine;

import com.zalnevan.client.GameMessageManager;
import com.zalnevan.client.WrappedException;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ShotTimer extends Thread {

  private final GameMessageManager host;

  private final AtomicBoolean beepEnabled = new AtomicBoolean(false);

  private final AtomicBoolean running = new AtomicBoolean(false);

  private final AtomicBoolean terminated = new AtomicBoolean(false);

  private int timeLimit;

  private Object token;

  public ShotTimer(GameMessageManager host) {

    super("ShotTimerThread");
    this.host = host;
  }

  /**
   * Throws if a countdown is already running; token is what sendShotTimeOut gets back when time
   * runs out.
   */
  public final synchronized void startShotTimer(Object token, int timeLimit, boolean beep) {

    if (running.get()) {

      throw new RuntimeException("startShotTimer called, but shot timer already running");
    }

    this.token = token;
    this.timeLimit = timeLimit;
    beepEnabled.set(beep);
    running.set(true);

    notifyAll();

    try {

      // Returns after run has left its idle wait and called notifyAll, so the countdown has begun
      // by the time this returns.
      wait();
    } catch (InterruptedException e) {

      if (host.isLoggingOut()) {

        throw new WrappedException(e);
      } else {

        throw new RuntimeException("startShotTimer interrupted");
      }
    }
  }

  public final synchronized void stopShotTimer() {

    // Returns at once when nothing is running, including after a time-out, because run clears the
    // flag itself in that case.
    if (!running.get()) {

      return;
    } else {

      token = null;
      running.set(false);
      notifyAll();

      try {

        // Waits for run to leave its countdown loop and call notifyAll, so no tick or time-out
        // follows once this returns.
        wait();
      } catch (InterruptedException e) {

        if (host.isLoggingOut()) {

          throw new WrappedException(e);
        } else {

          throw new RuntimeException("stopShotTimer interrupted");
        }
      }
    }
  }

  @Override
  public final synchronized void run() {

    try {

      while (!terminated.get()) {

        // Interrupts are ignored here unless the host is logging out, in which case the thread
        // ends.
        while (!running.get() && !terminated.get()) {

          try {
            wait();
          } catch (InterruptedException e) {
            if (host.isLoggingOut()) {
              return;
            }
          }
        }

        // Wakes the startShotTimer caller, which goes on once this thread next waits.
        notifyAll();

        long elapsed = 0;
        long lastTime = GameUtil.getTimeMillis();
        long delta;
        // -1 matches no remaining value, so the first tick always shows the time and beeps if due.
        int lastBeep = -1;
        int lastShown = -1;

        while (this.running.get()) {

          long now = GameUtil.getTimeMillis();
          delta = now - lastTime;
          // ignore clock going backwards or long stalls
          if (delta < 0 || delta > 150) {

            // Dropped time is not counted, so a 2-second stall adds nothing and stretches the
            // limit by that much; normal steps are about 30 ms.
            delta = 0;
          }

          elapsed += delta;
          lastTime = now;
          int elapsedSeconds = (int) (elapsed / 1000L);
          // A limit of 10 with 4,500 ms elapsed gives 4 whole seconds and remaining 6.
          int remaining = this.timeLimit - elapsedSeconds;
          // Ticks once per second over the last 5 seconds, and only when the limit is above 5; the
          // argument is true on even seconds and false on odd ones.
          if (beepEnabled.get() && remaining <= 5 && remaining != lastBeep && this.timeLimit > 5) {

            lastBeep = remaining;
            host.tickTimer(remaining % 2 == 0);
          }

          // Time-out fires when remaining first drops below 0, so a limit of 10 ends after 11
          // counted seconds, and the last value shown is 0.
          if (remaining < 0) {

            this.running.set(false);
            host.notifyTimeRemaining(0);
            host.sendShotTimeOut(token, beepEnabled.get());
            // continue re-reads the cleared flag and ends the loop without waiting.
            continue;
          }

          if (remaining != lastShown) {

            lastShown = remaining;
            host.notifyTimeRemaining(remaining);
          }

          if (this.running.get()) {

            try {

              wait(30);
            } catch (InterruptedException e) {

              if (host.isLoggingOut()) {

                return;
              }
            }
          }
        }

        // Wakes a stopShotTimer caller; after a time-out it may wake nobody.
        notifyAll();
      }
    } catch (Exception e) {

      host.logThrowable("Shot timer thread problem", e);
    } catch (OutOfMemoryError e) {

      host.logThrowable("OutOfMemoryError in shot timer", e);
    }
  }

  /**
   * The flag is read only between countdowns, where it also ends the wait for the next one, so a
   * running countdown carries on until it stops.
   */
  public final synchronized void terminate() {

    terminated.set(true);
    notifyAll();
  }

  /**
   * Replaces the token a later time-out will send, without touching the countdown.
   */
  public final synchronized void setToken(Object token) {

    this.token = token;
  }
}
