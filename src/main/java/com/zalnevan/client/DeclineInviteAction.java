/*
 * Confirmation listener that, on confirm, declines the panel's room as an invite and returns to
 * the room card; cancel only returns.
 */
package com.zalnevan.client;

import s.Invite;

/**
 * A dialog event listener to handle declining an invite
 */

final class DeclineInviteAction extends DialogListener {
	private RoomDetailPanel panel;

	DeclineInviteAction(RoomDetailPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public final void onConfirm() {
		panel.window.getInviteManager().respondToInvite((Invite)panel.room, false);
		panel.window.showRoomCard();
	}

	@Override
	public final void onCancel() {
		panel.window.showRoomCard();
	}
}
