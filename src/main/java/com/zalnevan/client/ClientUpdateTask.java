/*
 * Runnable whose only action is asking the client to build its interface.
 */
package com.zalnevan.client;

final class ClientUpdateTask implements Runnable {
	private FunkyClient client;

	ClientUpdateTask(
		final FunkyClient client
	) {
		this.client = client;
	}

	public final void run() {
		client.buildInterface();
	}
}
