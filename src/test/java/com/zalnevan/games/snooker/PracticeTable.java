package com.zalnevan.games.snooker;

import com.zalnevan.client.BilliardTable;
import com.zalnevan.client.FunkyClient;
import com.zalnevan.client.FunkySnookerApplication;
import com.zalnevan.client.GameMessageManager;
import com.zalnevan.engine.GameView;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import s.Message;
import s.MessageType;
import s.PlayerBasic;
import s.PlayerType;
import s.ShotDetails;

/** The desktop program opened on its practice table, driven as a user drives it. */
final class PracticeTable {

	final FunkySnookerApplication frame;
	final FunkyClient client;

	PracticeTable() throws Exception {
		final FunkySnookerApplication[] created = new FunkySnookerApplication[1];
		SwingUtilities.invokeAndWait(() -> {
			created[0] = new FunkySnookerApplication();
			created[0].setVisible(true);
		});
		frame = created[0];
		FunkyClient found = null;
		for (final Component c : frame.getContentPane().getComponents())
			if (c instanceof FunkyClient)
				found = (FunkyClient) c;
		client = found;
		waitForTurn(null);
	}

	GameMessageManager manager() {
		return client.getGameManager();
	}

	BilliardTable table() {
		return client.getTable();
	}

	/** Waits until the player may shoot, or place the cue ball, with a turn token other than the given one. */
	Object waitForTurn(final Object oldToken) throws InterruptedException {
		while (true) {
			final GameMessageManager manager = manager();
			final GameView view = manager == null ? null : manager.getDashboard();
			final Object token = view == null ? null : view.getTurnToken();
			if (token != null && token != oldToken && (manager.canPlay(token) || manager.isActionAllowed(token)))
				return token;
			Thread.sleep(50);
		}
	}

	/** Strikes the cue ball towards (x, y), as the cue input does, and waits for the next turn. */
	void shoot(final double x, final double y, final double power) throws InterruptedException {
		final Object token = manager().getDashboard().getTurnToken();
		manager().enqueueMessage(new Message.MessageBuilder(MessageType.CLIENT_INITIATED_TOOK_SHOT).setKey(token)
				.setShotDetails(new ShotDetails(x, y, power, 0.0, 0.0, 0L)).build(), true);
		waitForTurn(token);
	}

	/** Clicks the dashboard button with this tooltip and waits for the next turn. */
	void press(final String tooltip) throws Exception {
		final Object token = manager().getDashboard().getTurnToken();
		onEdt(() -> ((AbstractButton) find(manager().getDashboard().getPanel(), tooltip, null)).doClick());
		waitForTurn(token);
	}

	/** Waits until a dashboard label shows this text. */
	void waitForLabel(final String text) throws Exception {
		final boolean[] shown = new boolean[1];
		while (!shown[0]) {
			onEdt(() -> shown[0] = find(manager().getDashboard().getPanel(), null, text) != null);
			Thread.sleep(50);
		}
	}

	String transcript() {
		return client.getChatArea().getTranscriptHtml(new PlayerBasic("", PlayerType.GUEST, (byte) 0));
	}

	void onEdt(final Runnable task) throws Exception {
		SwingUtilities.invokeAndWait(task);
	}

	void close() throws Exception {
		onEdt(frame::dispose);
	}

	private static Component find(final Container parent, final String tooltip, final String text) {
		for (final Component c : parent.getComponents()) {
			if (tooltip != null && c instanceof JComponent && tooltip.equals(((JComponent) c).getToolTipText()))
				return c;
			if (text != null && c instanceof JLabel && text.equals(((JLabel) c).getText()))
				return c;
			if (c instanceof Container) {
				final Component inner = find((Container) c, tooltip, text);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}
}
