/*
 * Confirmation listener that, on confirm, sends a delete message naming the panel's room, typed by
 * whether it is a game or lobby, then shows the room card.
 */
package com.zalnevan.client;

import s.Message;
import s.MessageType;

/**
 * A dialog event listener to handle deleting a room
 */

final class DeleteRoomAction extends DialogListener {
	private RoomDetailPanel panel;

	DeleteRoomAction(RoomDetailPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public final void onConfirm() {

		// Only the message type differs; the room name alone identifies the target.
		if (panel.room.isGame()) {
			panel.window.sendToNet(new Message.MessageBuilder(MessageType.DELETE_GAME).
					setDetail(panel.room.getRoomName()).build(), true);    				
		}
		else {
			panel.window.sendToNet(new Message.MessageBuilder(MessageType.DELETE_LOBBY).
					setDetail(panel.room.getRoomName()).build(), true);
		}
		panel.window.showRoomCard();
	}

	@Override
	public final void onCancel() {
		panel.window.showRoomCard();
	}
}
