/*
 * Runnable that passes a navigation button to the client's card-panel switch, reporting any
 * exception through the client rather than throwing it.
 */
package com.zalnevan.client;

import javax.swing.JButton;

final class CardPanelShower implements Runnable {
	private JButton button;
	private FunkyClient client;

	CardPanelShower(
		final FunkyClient client,
		final JButton button
	) {
		this.client = client;
		this.button = button;
	}

	public final void run() {
		try {
			client.onNavButton(button);
		} catch (Exception ex) {
			client.reportError("Problem showing card panel", ex, false);
		}
	}
}
