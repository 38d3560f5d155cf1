package com.zalnevan.engine;

/**
 * Replays setGameTimer on the EDT with the captured minutes and seconds.
 */
final class GameTimerTask implements Runnable {

	private int minutes;
	private int seconds;
	private GameView owner;

	GameTimerTask(GameView owner, int minutes, int seconds) {
		this.owner = owner;
		this.minutes = minutes;
		this.seconds = seconds;
	}

	public final void run() {
		owner.setGameTimer(minutes, seconds);
	}
}
