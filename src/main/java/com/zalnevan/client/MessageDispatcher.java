/*
 * Runnable that hands one room message to the client; an exception is logged with the message's
 * string form appended and goes no further.
 */
package com.zalnevan.client;

import s.Message;

final class MessageDispatcher implements Runnable {
	private Message message;
	private FunkyClient client;

	MessageDispatcher(
		final FunkyClient client,
		final Message message
	) {
		this.client = client;
		this.message = message;
	}

	public final void run() {
		try {
			client.handleRoomMessage(message);
		} catch (Exception ex) {
			client.logError(
				"Abortive error while processing a single message in invokeLater, message: " + message,
				ex
			);
		}
	}
}
