/*
 * Counts down a frame clock on its own thread, starting at 15 minutes, and sends whole-second
 * updates of it and of a 90-second power play countdown to the table. The clock and the power play
 * state are atomics because the game thread sets them while this loop reads them. requestStop ends
 * the loop within about one 30 ms wait.
 */
package com.zalnevan.games.snooker;

import com.zalnevan.client.GameMessageManager;
import com.zalnevan.client.WrappedException;
import com.zalnevan.engine.GameUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

final class GameTimer extends Thread {
	public static final long INITIAL_GAME_TIME = 900000L;
	private final GameMessageManager table;
	private final AtomicBoolean stopped = new AtomicBoolean(false);
	private final AtomicLong timeLeft;
	private final AtomicBoolean powerPlay;
	/**
	 * Frame-clock value in ms at which the current power play began.
	 */
	private final AtomicLong powerStart;

	public GameTimer(GameMessageManager tableState) {
		super("GameTimerThread");
		this.powerPlay = new AtomicBoolean();
		this.powerStart = new AtomicLong();
		this.table = tableState;
		this.timeLeft = new AtomicLong(INITIAL_GAME_TIME);
	}

	public final void requestStop() {
		this.stopped.set(true);
	}

	public final long getTimeLeft() {
		return this.timeLeft.get();
	}

	public final void setTimeLeft(long timeLeft) {
		this.timeLeft.set(timeLeft);
	}

	public final void setPowerPlay(boolean powerPlay) {
		this.powerPlay.set(powerPlay);
	}

	public final boolean isPowerPlay() {
		return this.powerPlay.get();
	}

	public final long getPowerStart() {
		return this.powerStart.get();
	}

	public final void setPowerStart(long powerStart) {
		this.powerStart.set(powerStart);
	}

	@Override
	public final synchronized void run() {
		int secondsDisplayedTable;
		int secondsDisplayed = -1;
		long lastTime = GameUtil.getTimeMillis();
		while (!this.stopped.get()) {
			long hangTimeMs;
			long timeNow = GameUtil.getTimeMillis();
			// ignore clock jumps backwards and gaps longer than 150 ms
			if ((hangTimeMs = timeNow - lastTime) < 0L || hangTimeMs > 150L) {
				hangTimeMs = 0L;
			}
			this.timeLeft.addAndGet(-hangTimeMs);
			lastTime = timeNow;
			// timeLeft itself may go negative, which onShotFinished treats as over time; only the
			// display is clamped at 0.
			if ((secondsDisplayedTable = (int) (this.timeLeft.get() / 1000L)) < 0) {
				secondsDisplayedTable = 0;
			}
			// The table is updated only when the whole-second frame value changes, so the power
			// play figure refreshes at those same moments.
			if (secondsDisplayedTable != secondsDisplayed) {
				secondsDisplayed = secondsDisplayedTable;
				if (this.powerPlay.get()) {
					long timeLeftMs;
					// Power play lasts 90 s of frame clock from powerStart: with powerStart 600000
					// and timeLeft 550000, 50000 ms have gone, leaving 40 s.
					if ((timeLeftMs = 90000L - (this.powerStart.get() - this.timeLeft.get())) > 0L) {
						secondsDisplayedTable = (int) (timeLeftMs / 1000L);
					} else {
						secondsDisplayedTable = 0;
					}
				} else {
					// -1 tells the table that no power play is running.
					secondsDisplayedTable = -1;
				}
				this.table.setGameTimer(secondsDisplayed, secondsDisplayedTable);
			}
			try {
				// wait releases the monitor held by the synchronized run and returns after 30 ms
				// unless woken sooner.
				this.wait(30);
				continue;
			} catch (InterruptedException e) {
				// An interrupt is ignored unless the client is logging out.
				if (!this.table.isLoggingOut()) continue;
				throw new WrappedException(e);
			}
		}
	}
}
