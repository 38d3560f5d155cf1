/*
 * Base for the game's control panel. It holds the host, a panel, the turn token last pushed by
 * GameLogic.changeState, and an autoplay flag read by GameLogic.beginGame. update, setCountdown
 * and setGameTimer share one pattern. Each does nothing while the host is logging out. Off the
 * Swing event thread, it queues a small Runnable that calls the same method again. On the event
 * thread, it runs the subclass hook and logs any exception instead of throwing it.
 */
package com.zalnevan.engine;

import com.zalnevan.client.GameMessageManager;

import java.awt.Color;
import java.awt.Font;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class GameView {

	public static final Font titleFont = new Font("Default", Font.BOLD, 18);
	public static final Font titleFontAlias = titleFont;
	public static final Font smallBoldFont = new Font("Default", Font.BOLD, 12);
	public static final Font mediumFont = new Font("Default", Font.BOLD, 14);
	public static final Font smallFont = new Font("Default", Font.PLAIN, 12);
	public static final Color lightGray = Color.LIGHT_GRAY;
	protected final GameMessageManager host;
	protected JPanel panel;
	protected final AtomicReference<Object> turnToken = new AtomicReference<Object>();
	private AtomicBoolean autoPlay = new AtomicBoolean();

	public GameView(GameMessageManager host) {
		this.host = host;
	} 
	
	public abstract JPanel getPanel();

	public static int getPanelHeight() {
		return 42;
	}

	public abstract void init();

	public abstract void onShow();

	public abstract void setStatus(String message);
	
	public final void setTurnToken(Object turnToken) {
		this.turnToken.set(turnToken);
	}

	public final Object getTurnToken() {
		return this.turnToken.get();
	}

	public abstract void reset();

	/**
	 * Splits whole seconds into minutes and zero-padded seconds: 125 gives 2 and 5, printed
	 * "2:05"; 600 gives "10:00".
	 */
	public static String formatTime(int time) {
		int minutes = time / 60;
		int seconds = time - minutes * 60;
		if (seconds < 10) {
			return minutes + ":0" + seconds;
		} else {
			return minutes + ":" + seconds;
		}
	}

	protected abstract void updateValues();
	
	public final void update() {
		if (host.isLoggingOut()) return;
		
		// Off the EDT the call returns at once; the queued task re-enters update, so the
		// logging-out check runs again on the EDT.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new UpdateTask(this));
			return;
		}
		
		try {
			updateValues();
		} catch (Exception exc) {
			host.logThrowable("Exception during updateWithNewValues", exc);
		}
	}

	public final void setCountdown(int time) {
		if (host.isLoggingOut()) return;
		
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new CountdownTask(this, time));
			return;
		}
		
		try {
			applyCountdown(time);
		} catch (Exception exc) {
			host.logThrowable("Exception during setTimerCountdown", exc);
		}
	}

	public final void setGameTimer(int frameSeconds, int powerPlaySeconds) {
		if (host.isLoggingOut()) return;
		
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new GameTimerTask(this, frameSeconds, powerPlaySeconds));
			return;
		}
		
		try {
			applyGameTimer(frameSeconds, powerPlaySeconds);
		} catch (Exception exc) {
			host.logThrowable("Exception during setGameTimerValues", exc);
		}
	}

	public abstract void applyCountdown(int time);

	/**
	 * Optional hook whose default ignores the values, unlike applyCountdown, which every subclass
	 * must implement.
	 */
	public void applyGameTimer(int frameSeconds, int powerPlaySeconds) {
	}

	public static void doNothing() {
	}

	public final boolean isAutoPlay() {
		return autoPlay.get();
	}

	public final void setAutoPlay(boolean autoPlay) {
		this.autoPlay.set(autoPlay);
	}

}
