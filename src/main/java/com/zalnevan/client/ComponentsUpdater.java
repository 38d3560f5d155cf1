/*
 * Runnable that applies a captured ClientState to the client's buttons; failures are only logged,
 * not reported or rethrown.
 */
package com.zalnevan.client;

final class ComponentsUpdater implements Runnable {
	private ClientState state;
	private FunkyClient client;

	ComponentsUpdater(
		final FunkyClient client,
		final ClientState state
	) {
		this.client = client;
		this.state = state;
	}

	public final void run() {
		try {
			client.updateButtons(state);
		} catch (Exception ex) {
			client.logError("Problem updating components", ex);
		}
	}
}
