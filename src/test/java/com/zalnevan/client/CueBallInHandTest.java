package com.zalnevan.client;

import static com.zalnevan.client.FunkyClientTest.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;


public class CueBallInHandTest {

	private FunkySnookerApplication frame;

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	/** In the desktop program's practice game the cue ball is in hand: a place in the D touching a ball is refused with a message, a free one is taken. */
	@Test
	public void cueBallInHandRefusedOnBall() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame = new FunkySnookerApplication();
			frame.setVisible(true);
		});
		waitUntil(() -> frame.canvas.getTable() != null && listener(frame.canvas.getTable()) != null);
		final BilliardTable table = frame.canvas.getTable();
		waitUntil(() -> table.getCueBall() != null && table.getCueBall().isOnTable());
		final Ball cue = table.getCueBall();

		// The rack button's third layout spots the colours and gives the cue ball in hand.
		waitUntil(() -> button(frame, "Rack balls") != null);
		final AbstractButton rack = button(frame, "Rack balls");
		for (int i = 0; i < 2; i++) {
			final boolean first = i == 0;
			SwingUtilities.invokeAndWait(() -> rack.doClick());
			waitUntil(() -> !cue.isOnTable() && listener(table) != null && (first || !table.findBallByType(BallType.RED).isOnTable()));
		}

		// The brown sits on the baulk line; 8 units into the D still touches it.
		final Ball brown = table.findBallByType(BallType.BROWN);
		final double side = brown.getX() > 30 + table.getTableSpec().getWidth() / 2.0 ? 1 : -1;
		// Pressed again until the turn's listener is in place.
		for (int i = 0; i < 50 && !chatText(frame).contains("This touches another ball"); i++) {
			mouse(table, MouseEvent.MOUSE_PRESSED, brown.getX() + 8 * side, brown.getY());
			Thread.sleep(100);
		}
		assertTrue(chatText(frame).contains("This touches another ball"));
		assertFalse(cue.isOnTable());

		mouse(table, MouseEvent.MOUSE_PRESSED, brown.getX() + 30 * side, brown.getY());
		waitUntil(() -> cue.isOnTable());
		assertTrue(Math.abs(cue.getX() - (brown.getX() + 30 * side)) < 0.5);
	}

	private static CueInputListener listener(final BilliardTable table) {
		for (final MouseListener l : table.getMouseListeners()) {
			if (l instanceof CueInputListener) return (CueInputListener) l;
		}
		return null;
	}

	private static void mouse(final BilliardTable table, final int id, final double x, final double y) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final MouseEvent e = new MouseEvent(table, id, System.currentTimeMillis(), 0, pixel(table, x, table.toTableX(0)), pixel(table, y, table.toTableY(0)), 1, false, MouseEvent.BUTTON1);
			if (id == MouseEvent.MOUSE_PRESSED) listener(table).mousePressed(e);
			else listener(table).mouseDragged(e);
		});
	}

	/** Component pixel of a table coordinate, where origin is the table coordinate of pixel 0. */
	private static int pixel(final BilliardTable table, final double d, final double origin) {
		return (int) Math.round((d - origin) * table.toPixelLength(1));
	}

	private static AbstractButton button(final Container c, final String tip) {
		for (final Component child : c.getComponents()) {
			if (child instanceof AbstractButton && String.valueOf(((AbstractButton) child).getToolTipText()).startsWith(tip)) return (AbstractButton) child;
			final AbstractButton b = child instanceof Container ? button((Container) child, tip) : null;
			if (b != null) return b;
		}
		return null;
	}

	private static String chatText(final Container c) {
		final StringBuilder sb = new StringBuilder();
		for (final Component child : c.getComponents()) {
			if (child instanceof JTextComponent) sb.append(((JTextComponent) child).getText());
			if (child instanceof Container) sb.append(chatText((Container) child));
		}
		return sb.toString();
	}
}
