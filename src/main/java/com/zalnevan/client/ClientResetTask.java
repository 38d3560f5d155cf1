/*
 * Runnable whose only action is telling the client to destroy its components.
 */
package com.zalnevan.client;

final class ClientResetTask implements Runnable {
	private FunkyClient client;

	ClientResetTask(
		final FunkyClient client
	) {
		this.client = client;
	}

	public final void run() {
		client.destroyComponents();
	}
}
