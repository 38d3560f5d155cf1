package com.zalnevan.client;

import s.Message;

/**
 * Runnable task class to queue code to add a message to the pane.
 *
 * @see Runnable
 */
final class AppendMessageTask implements Runnable {

	/**
	 * Message appended to the underlying message pane
	 */
	private Message message;
	/**
	 * Underlying message pane reference
	 */
	private MessagePane pane;
	
	/**
	 * Main constructor - assigns the calling message pane and
	 * the message to add.
	 *
	 * @param pane
	 * @param message
	 */
	AppendMessageTask(MessagePane pane, Message message) {
		this.pane = pane;
		this.message = message;
	}
	
	@Override
	public final void run() {
		try {
			// This runs on the event dispatch thread, so addMessage takes its direct branch.
			// Failures are logged instead of escaping the event queue.
			pane.addMessage(message);
		} catch (Exception e) {
			pane.client.logError("Problem appending messages",e);
		}
	}
}
