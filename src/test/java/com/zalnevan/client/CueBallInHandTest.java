package com.zalnevan.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import com.zalnevan.engine.TargetData;

public class CueBallInHandTest {

	private FunkySnookerApplication frame;

	@After
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	/** In the desktop program's practice game, the user pots the cue ball; a place touching a ball is refused, a free one taken. */
	@Test
	public void cueBallInHandRefusedOnBall() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame = new FunkySnookerApplication();
			frame.setVisible(true);
		});
		waitFor(() -> frame.canvas.getTable() != null && listener(frame.canvas.getTable()) != null);
		final BilliardTable table = frame.canvas.getTable();
		waitFor(() -> table.getCueBall() != null && table.getCueBall().isOnTable());
		final Ball cue = table.getCueBall();

		// Aim at the pocket the cue ball can reach with no ball in the way, draw back and push through.
		final Pocket pocket = clearPocket(table);
		final double px = pocket.getCenterX(), py = pocket.getCenterY();
		mouse(table, MouseEvent.MOUSE_PRESSED, px, py);
		System.out.println("vis " + table.cueStickVisible + " aimball " + table.cueBall.getX() + "," + table.cueBall.getY() + " pos " + table.getCueBall().getPosition());
		for (final double dy : new double[] { 20, 40, 10, -20 }) {
			mouse(table, MouseEvent.MOUSE_DRAGGED, px, py + dy);
			System.out.println("vis " + table.cueStickVisible + " power " + table.shotPower + " q " + table.rackQueue.size() + " startY " + table.cueStartY);
		}
		System.out.println("pocket " + px + "," + py + " cue " + cue.getX() + "," + cue.getY() + " scale " + table.toPixel(100));
		for (int i = 0; i < 20; i++) { Thread.sleep(500); System.out.println(cue.getX() + "," + cue.getY() + " on=" + cue.isOnTable() + " hl=" + cue.isHighlighted() + " sunk=" + table.getSunkBalls()); }
		System.out.println(chatText(frame));
		waitFor(() -> cue.isHighlighted() && !cue.isOnTable() && listener(table) != null);

		// The brown sits on the baulk line; 8 units into the D still touches it.
		final Ball brown = table.findBallByType(BallType.BROWN);
		final double side = brown.getX() > 30 + table.getTableSpec().getWidth() / 2.0 ? 1 : -1;
		mouse(table, MouseEvent.MOUSE_PRESSED, brown.getX() + 8 * side, brown.getY());
		waitFor(() -> chatText(frame).contains("This touches another ball"));
		assertFalse(cue.isOnTable());

		mouse(table, MouseEvent.MOUSE_PRESSED, brown.getX() + 30 * side, brown.getY());
		waitFor(() -> cue.isOnTable());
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
			final MouseEvent e = new MouseEvent(table, id, System.currentTimeMillis(), 0, table.toPixel(x), table.toPixel(y), 1, false, MouseEvent.BUTTON1);
			if (id == MouseEvent.MOUSE_PRESSED) listener(table).mousePressed(e);
			else listener(table).mouseDragged(e);
		});
	}

	private static Pocket clearPocket(final BilliardTable table) {
		final Ball cue = table.getCueBall();
		for (final Object o : ((TargetData) table.getTableSpec()).getEntries()) {
			final Pocket p = (Pocket) o;
			final double dx = p.getCenterX() - cue.getX(), dy = p.getCenterY() - cue.getY(), len2 = dx * dx + dy * dy;
			boolean clear = true;
			for (final Ball b : table.getBalls()) {
				if (b == cue || !b.isOnTable()) continue;
				final double t = Math.max(0, Math.min(1, ((b.getX() - cue.getX()) * dx + (b.getY() - cue.getY()) * dy) / len2));
				clear &= Math.hypot(cue.getX() + t * dx - b.getX(), cue.getY() + t * dy - b.getY()) > 2 * b.getRadius() + 2;
			}
			if (clear) return p;
		}
		throw new AssertionError("no clear pocket");
	}

	private static String chatText(final Container c) {
		final StringBuilder sb = new StringBuilder();
		for (final Component child : c.getComponents()) {
			if (child instanceof JTextComponent) sb.append(((JTextComponent) child).getText());
			if (child instanceof Container) sb.append(chatText((Container) child));
		}
		return sb.toString();
	}

	private static void waitFor(final BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
