/*
 * Checks that client options survive a round trip through OptionsDialog. The test sets options on
 * a live window's client, captures the OPTIONS message that saveOptions sends, resets everything
 * with 0L, loads the captured long back and saves again to compare. A proxy view passes every
 * GameClientView call to the real client except sendToNet, so the dialog code reads and writes
 * real client state while nothing goes to the network.
 */
package com.zalnevan.client;

import static com.zalnevan.client.FunkyClientTest.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

import s.Message;
import s.MessageType;

public class OptionsDialogTest {

	/**
	 * Options set on the client are packed by saveOptions into the OPTIONS detail, and the same long
	 * given to loadOptions (as the server's OPTIONS does after the next login) sets them all back.
	 */
	@Test
	public void optionsComeBackThroughSaveAndLoad() throws Exception {
		// A one-element array lets the lambda run on the event thread hand the new window back,
		// since lambdas may only capture effectively final locals.
		final FunkySnookerApplication[] window = new FunkySnookerApplication[1];
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new FunkySnookerApplication();
			window[0].setVisible(true);
		});
		try {
			final FunkyClient client = window[0].canvas;
			// The real client, except that the OPTIONS message is kept here instead of going to the net.
			final List<Message> sent = new ArrayList<>();
			final GameClientView view = (GameClientView) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { GameClientView.class }, (proxy, method, args) -> {
						if (method.getName().equals("sendToNet")) {
							sent.add((Message) args[0]);
							return null;
						}
						try {
							// Any call other than sendToNet runs on the real client with the same
							// arguments.
							return method.invoke(client, args);
						} catch (final InvocationTargetException e) {
							// Unwraps the reflective wrapper so the client's own exception reaches
							// the test.
							throw e.getCause();
						}
					});

			onEdt(() -> {
				client.setTheme(5);
				client.resizeChatPanel(4);
				client.setCompactMode(true);
				client.setQuietJoins(true);
				client.setRefusePrivateRequests(true);
				client.setConfirmExit(false);
				client.getSoundManager().setTickSoundsEnabled(false);
				client.getGameManager().setAutoWin(false);
				client.getTable().setShotCursor(ShotCursorStyle.TEXTURED_GHOST_SHOT_CURSOR);
				client.getTable().setShowFirstBallHit(true);
				// Lays the window out again after the chat resize and compact mode changes.
				window[0].validate();
			});
			onEdt(() -> OptionsDialog.saveOptions(view));
			// Checking right after saveOptions returns relies on sendToNet being called during the
			// event-thread task itself.
			assertEquals(1, sent.size());
			assertEquals(MessageType.OPTIONS, sent.get(0).getType());
			// The detail carries the packed options as a decimal long.
			final long options = Long.parseLong(sent.get(0).getDetail());

			// All zero bits: every option back to its default.
			onEdt(() -> {
				OptionsDialog.loadOptions(0L, view);
				window[0].validate();
			});
			assertEquals(0, client.getThemeInt());
			assertEquals(0, client.getChatRowCount());
			assertFalse(client.isCompactMode());
			assertEquals(ShotCursorStyle.DEFAULT_SHOT_CURSOR, client.getTable().getShotCursor());

			onEdt(() -> {
				OptionsDialog.loadOptions(options, view);
				window[0].validate();
			});
			assertEquals(5, client.getThemeInt());
			assertEquals(4, client.getChatRowCount());
			assertTrue(client.isCompactMode());
			assertTrue(client.isQuietJoins());
			assertTrue(client.isRefusePrivateRequests());
			assertFalse(client.isConfirmExit());
			assertFalse(client.getSoundManager().isTickSoundsEnabled());
			assertFalse(client.getGameManager().isAutoWin());
			assertEquals(ShotCursorStyle.TEXTURED_GHOST_SHOT_CURSOR, client.getTable().getShotCursor());
			assertTrue(client.getTable().isShowFirstBallHit());

			// Saving the reloaded options must give the same decimal string, so nothing is lost
			// between packing and unpacking; the new message is at index 1 because the first save
			// is at 0.
			onEdt(() -> OptionsDialog.saveOptions(view));
			assertEquals(String.valueOf(options), sent.get(1).getDetail());
		} finally {
			// Disposes on the event thread even when an assertion fails.
			SwingUtilities.invokeAndWait(() -> window[0].dispose());
		}
	}
}
