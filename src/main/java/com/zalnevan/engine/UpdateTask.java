/*
 * Runnable that calls GameView.update again, so update reruns on the EDT.
 */
package com.zalnevan.engine;

final class UpdateTask implements Runnable {

	private GameView owner;

	UpdateTask(GameView owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.update();
	}
}
