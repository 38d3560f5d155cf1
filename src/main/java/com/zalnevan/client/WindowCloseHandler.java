/*
 * Logs the frame's client canvas out when the user closes the window, before the frame's
 * exit-on-close default runs.
 */
package com.zalnevan.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {
	private GameFrame frame;

	WindowCloseHandler(final GameFrame frame) {
		super();
		this.frame = frame;
	}

	@Override
	public final void windowClosing(final WindowEvent event) {
		frame.canvas.logout();
	}
}
