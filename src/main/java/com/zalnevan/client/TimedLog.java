package com.zalnevan.client;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * Keeps the most recent lines logged from any thread, each with its time. send passes them to
 * the server, which asks for them with PLAYER_LOG.
 */
final class TimedLog {
	private static final int MAX_LINES = 200;

	private final LinkedList<String> lines = new LinkedList<String>();
	private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");

	public final synchronized void log(final String text) {
		lines.add(format.format(new Date()) + " " + text);
		if (lines.size() > MAX_LINES) {
			lines.removeFirst();
		}
	}

	/** Sends the kept lines to the server through the client. */
	public final void send(final FunkyClient client) {
		final StringBuilder sb = new StringBuilder();
		synchronized (this) {
			for (final String line : lines) {
				sb.append(line).append('\n');
			}
		}
		client.sendPlayerLog(sb.toString());
	}
}
