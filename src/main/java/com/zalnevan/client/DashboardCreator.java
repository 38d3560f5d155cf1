/*
 * Runnable that updates a GameView and swaps its panel into the client's top panel, hiding the
 * panel during the swap and revalidating afterwards.
 */
package com.zalnevan.client;

import com.zalnevan.engine.GameView;

final class DashboardCreator implements Runnable {
	private GameView dashboard;
	private FunkyClient client;

	DashboardCreator(
		final FunkyClient client,
		final GameView dashboard
	) {
		this.client = client;
		this.dashboard = dashboard;
	}

	public final void run() {
		try {
			dashboard.update();
			client.topPanel.setVisible(false);
			client.topPanel.removeAll();
			client.topPanel.add(dashboard.getPanel());
			client.topPanel.setVisible(true);
			client.topPanel.revalidate();
		} catch (final Throwable ex) {
			// Failures during logout are dropped silently; otherwise any Throwable is logged.
			if (!client.isLoggingOut()) {
				client.logError("Problem creating dashboard", ex);
			}
		}
	}
}
