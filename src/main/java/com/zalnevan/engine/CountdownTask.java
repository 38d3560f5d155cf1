/*
 * Runnable that replays GameView.setCountdown with a captured seconds value, so the call can run
 * later on the EDT.
 */
package com.zalnevan.engine;

final class CountdownTask implements Runnable {

	private int seconds;
	private GameView owner;

	CountdownTask(GameView owner, int seconds) {
		this.owner = owner;
		this.seconds = seconds;
	}

	public final void run() {
		owner.setCountdown(seconds);
	}
}
