/*
 * Answers a dialog's leave-game question: confirm submits with leaving confirmed, cancel returns
 * to the host's main card or the client's table card.
 */
package com.zalnevan.client;

final class LeaveGameHandler extends DialogListener {

	private RoomCreateDialog dialog;

	LeaveGameHandler(RoomCreateDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public final void onConfirm() {
		dialog.submit(true);
	}

	@Override
	public final void onCancel() {
		if (dialog.host != null) {
			dialog.host.showMainCard();
		} else {
			dialog.client.showTableCard();
		}
	}
}
