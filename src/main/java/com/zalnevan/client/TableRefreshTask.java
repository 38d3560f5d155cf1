/*
 * Runnable that refreshes the client's room list, then the buttons of every player chat frame in
 * the client's map.
 */
package com.zalnevan.client;

final class TableRefreshTask implements Runnable {
	private FunkyClient client;

	TableRefreshTask(
		final FunkyClient client
	) {
		this.client = client;
	}

	public final void run() {
		client.roomList.refresh();
		for (final PlayerChatFrame playerFrame : (Iterable<PlayerChatFrame>) client.playerFrames.values()) {
			playerFrame.refreshButtons();
		}
	}
}
