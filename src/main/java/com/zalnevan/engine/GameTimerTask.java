package com.zalnevan.engine;

/**
 * Replays setGameTimer on the EDT with the captured frame and power play seconds.
 */
final class GameTimerTask implements Runnable {

	private int frameSeconds;
	private int powerPlaySeconds;
	private GameView owner;

	GameTimerTask(GameView owner, int frameSeconds, int powerPlaySeconds) {
		this.owner = owner;
		this.frameSeconds = frameSeconds;
		this.powerPlaySeconds = powerPlaySeconds;
	}

	public final void run() {
		owner.setGameTimer(frameSeconds, powerPlaySeconds);
	}
}
