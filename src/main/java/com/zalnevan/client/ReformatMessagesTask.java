package com.zalnevan.client;

/**
 * Runnable task class to queue code to reformat messages.
 *
 * @see Runnable
 */
final class ReformatMessagesTask implements Runnable {
	
	/**
	 * Underlying message pane reference
	 */
	private MessagePane pane;

	/**
	 * Main constructor - stores the message pane.
	 *
	 * @param pane
	 */
	ReformatMessagesTask(MessagePane pane) {
		this.pane = pane;
	}

	@Override
	public final void run() {
		try {
			// This runs on the event dispatch thread, so the rebuild happens directly. Failures
			// are logged, not rethrown.
			pane.reformatMessages();
		} catch (Exception e) {
			pane.client.logError("Problem reformatting messages",e);
		}
	}
}
