/*
 * Runnable whose only action is calling the client's showErrorScreen with false.
 */
package com.zalnevan.client;

final class ClientRefreshTask implements Runnable {
	private FunkyClient client;

	ClientRefreshTask(
		final FunkyClient client
	) {
		this.client = client;
	}

	public final void run() {
		client.showErrorScreen(false);
	}
}
