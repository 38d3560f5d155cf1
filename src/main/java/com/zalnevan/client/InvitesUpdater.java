/*
 * Runnable that asks the client to refresh its view, reporting any exception as a non-fatal error.
 */
package com.zalnevan.client;

final class InvitesUpdater implements Runnable {
	private FunkyClient client;

	InvitesUpdater(
		final FunkyClient client
	) {
		this.client = client;
	}

	public final void run() {
		try {
			client.refreshView();
		} catch (Exception ex) {
			client.reportError("Problems updating invites", ex, false);
		}
	}
}
