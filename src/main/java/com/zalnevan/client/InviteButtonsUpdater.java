/*
 * Runnable that asks the client to refresh its players view, reporting any exception as a
 * non-fatal error.
 */
package com.zalnevan.client;

final class InviteButtonsUpdater implements Runnable {
	private FunkyClient client;

	InviteButtonsUpdater(
		final FunkyClient client
	) {
		this.client = client;
	}

	public final void run() {
		try {
			client.refreshPlayersView();
		} catch (Exception ex) {
			client.reportError("Problem updating invite buttons", ex, false);
		}
	}
}
