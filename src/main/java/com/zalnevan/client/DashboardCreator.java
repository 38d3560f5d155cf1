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
			// Hidden while its contents are swapped, then revalidated so the new panel gets laid
			// out.
			client.dashboardPanel.setVisible(false);
			client.dashboardPanel.removeAll();
			client.dashboardPanel.add(dashboard.getPanel());
			client.dashboardPanel.setVisible(true);
			client.dashboardPanel.revalidate();
		} catch (final Throwable ex) {
			// Any Throwable is caught. Errors during logout are dropped silently.
			if (!client.isLoggingOut()) {
				client.logError("Problem creating dashboard", ex);
			}
		}
	}
}
