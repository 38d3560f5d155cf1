/*
 * Runnable whose only action is asking the client to refresh players.
 */
package com.zalnevan.client;

final class ClientStepTask implements Runnable {
	private FunkyClient client;

	ClientStepTask(
		final FunkyClient client
	) {
		this.client = client;
	}

	public final void run() {
		client.refreshPlayers();
	}
}
