package com.zalnevan.client;

import java.util.List;

/**
 * A runnable helper for asynchronously updating the room list
 */

final class RoomListUpdater implements Runnable {

	private List rooms;
	private RoomListPanel panel;

	RoomListUpdater(RoomListPanel panel, List rooms) {
		this.panel = panel;
		this.rooms = rooms;
	}
	
	/**
	 * Runs on the event thread through invokeLater, so setRooms takes its direct path, and errors
	 * are reported instead of being thrown.
	 */
	public final void run() {			
		try {
			panel.setRooms(rooms);
		}
		catch (Exception e) {
			panel.window.reportError("Problem setting rooms", e, false);
		}
	}
}
