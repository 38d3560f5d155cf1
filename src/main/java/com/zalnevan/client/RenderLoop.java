/*
 * Animates the table: runLoop steps ball physics, renders, and blocks on the event dispatch thread
 * via invokeAndWait about every 16 ms until the balls stop. Outside runLoop, requestRepaint
 * renders and paints directly. One lock guards rendering, painting and the enable and full-refresh
 * flags.
 */
package com.zalnevan.client;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import com.zalnevan.engine.GameUtil;

public final class RenderLoop {
	private final BilliardTable renderer;
	private GameClientView host;

	private final AtomicBoolean running = new AtomicBoolean(false);
	private final AtomicBoolean renderEnabled = new AtomicBoolean(false);
	private final AtomicBoolean fullRefreshPending = new AtomicBoolean(false);

	private final Object lock = new Object();

	public RenderLoop(final GameClientView host, final BilliardTable renderer) {
		this.host = host;
		this.renderer = renderer;

		// Forces the first successful render to be full; the flag is cleared only after the
		// renderer returns normally, so a failed render keeps it.
		fullRefreshPending.set(true);

		new IdleDaemonThread();
	}

	public final void requestRepaint(
		final boolean fullRefresh,
		final Graphics g
	) {
		// While runLoop is active it owns rendering, so outside requests are ignored rather than
		// interleaved with its frames.
		if (!running.get()) {
			renderFrame(fullRefresh);
			paintFrame(fullRefresh, g);
		}
	}

	final void paintFrame(
		final boolean fullRefresh,
		final Graphics g
	) {
		synchronized (lock) {
			if (renderEnabled.get() && host.isTableVisible()) {
				renderer.paintFrameToScreen((Graphics2D) g, fullRefresh);
				host.refreshTable();
			}
		}
	}

	private void renderFrame(final boolean fullRefresh) {
		synchronized (lock) {
			if (renderEnabled.get()) {
				try {
					renderer.renderFrame(fullRefreshPending.get(), fullRefresh);
					fullRefreshPending.set(false);
				} catch (Exception ex) {
					host.logError(
						"Problem when rendering frame (fullRefresh = " + fullRefresh + ")",
						ex
					);
				} catch (OutOfMemoryError ex) {
					host.logError(
						"OutOfMemory when rendering frame (fullRefresh = " + fullRefresh + ")",
						ex
					);
					// Out-of-memory is logged and rethrown, unlike other exceptions, which are
					// logged and swallowed so only this frame is skipped.
					throw ex;
				}
			}
		}
	}

	private void repaintAndWait(
		final boolean fullRefresh
	) {
		renderFrame(fullRefresh);
		long problemStartedMillis = 0;
		boolean done = false;
		// Retry the EDT repaint until it succeeds, giving up after 150 ms of failures
		while (!done) {
			try {
				SwingUtilities.invokeAndWait(new DeferredTask(this, fullRefresh));
				done = true;
			} catch (Exception ex) {
				if (host.isLoggingOut()) {
					throw new WrappedException(ex);
				}
				final long problemStartedMillis2 = GameUtil.getTimeMillis();
				// The first failure only records its time and retries at once; a later failure
				// more than 150 ms after it, such as at t + 151 ms, gives up.
				if (problemStartedMillis == 0) {
					problemStartedMillis = problemStartedMillis2;
					continue;
				}
				if (problemStartedMillis2 - problemStartedMillis > 150) {
					throw new RuntimeException("Exception during repaintTableFromNonEDTAndWait", ex);
				}
			}
		}
	}

	public final void runLoop() {
		running.set(true);
		try {
			boolean done = false;
			long forceFullRepaintMillis;
			long then = forceFullRepaintMillis = GameUtil.getTimeMillis();
			repaintAndWait(true);

			final long MILLIS_PER_FRAME = 16;
			final long MAX_PHYSICS_STEPS = 10;

			while (!done) {
				// Physics stepping
				final long now = GameUtil.getTimeMillis();
				final long diff = now - then;
				then = now;
				// Steps are diff over 4 ms, rounded: 16 ms gives 4.5, so 4 steps; a 100 ms stall
				// gives 25, capped to 10; 0 ms or less gives 1.
				int steps = (int) (diff / (MILLIS_PER_FRAME / 4d) + 0.5);
				if (steps > MAX_PHYSICS_STEPS) {
					steps = (int) MAX_PHYSICS_STEPS;
				} else if (steps <= 0) {
					steps = 1;
				}
				for (int i = 0; i < steps && !done; ++i) {
					// updateBalls returning false ends the loop and also skips the remaining steps
					// of this frame.
					done = !renderer.updateBalls();
				}

				// Full repaint when the cue needs redrawing (after the first 750 ms) or when the balls have stopped
				final boolean cueStickReady = renderer.getCueStick().needsRedraw() &&
					now - forceFullRepaintMillis > 750 || done;
				final boolean forceFullRepaint;
				if (cueStickReady) {
					if (done) {
						// Once the balls have stopped, the cue is reset before its redraw flag is
						// cleared and the final full repaint runs.
						renderer.resetCue();
					}
					renderer.getCueStick().clearRedraw();
					forceFullRepaint = true;
				} else {
					forceFullRepaint = false;
				}
				repaintAndWait(forceFullRepaint);

				// Locked frame rate
				long frameTimeSpentSoFar = GameUtil.getTimeMillis() - now;
				if (frameTimeSpentSoFar < 0) {
					frameTimeSpentSoFar = 0;
				}
				// Sleep pads the frame to 16 ms: 10 ms of work sleeps 6, an overrun still sleeps 1
				// ms, and no sleep follows the final frame.
				long delay = MILLIS_PER_FRAME - frameTimeSpentSoFar;

				if (!done) {
					if (delay <= 0) {
						delay = 1;
					}
					try {
						Thread.sleep(delay);
					} catch (InterruptedException ex) {
						if (host.isLoggingOut()) {
							throw new WrappedException(ex);
						}
					}
				}
			}
		} finally {
			// Cleared however the loop ends, so outside paint calls render again.
			running.set(false);
		}
	}

	public final void setRenderEnabled(boolean renderOn) {
		synchronized (lock) {
			renderEnabled.set(renderOn);
		}
	}

	public final void requestFullRefresh() {
		synchronized (lock) {
			fullRefreshPending.set(true);
		}
	}

	public static BufferedImage getFrame(
		final BufferedImage spritesSheet,
		final int n
	) {
		final int size = spritesSheet.getHeight();
		// Frames are square tiles along a horizontal strip whose side is the sheet height: n = 2
		// on a 32-pixel-high sheet starts at x = 64.
		return spritesSheet.getSubimage(n * size, 0, size, size);
	}
}
