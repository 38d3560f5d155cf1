/*
 * Base class for one game's rules on the client. It holds the session's players, a phase and a
 * turn token. Each active turn gets a fresh Object token, which is handed to the table's
 * interaction and to the view. isCurrentToken compares by identity, so only the latest token
 * matches. handleTurn picks the player's cue and moves to placing the cue ball, taking a shot or
 * waiting. beginGame shows the game panel and then either sends the game start or starts a 30
 * second timer. attachSession must run before any call that reaches the view, and subclasses
 * supply the rules through the abstract callbacks and queries.
 */
package com.zalnevan.engine;

import com.zalnevan.client.Ball;
import com.zalnevan.client.BilliardTable;
import com.zalnevan.client.GameMessageManager;
import com.zalnevan.client.Vector3;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import s.GameSessionDetails;
import s.PlayerBasic;
import s.PlayerType;

public abstract class GameLogic {

	/**
	 * Sentinel player compared by reference in handleTurn; passing it resets the cue and treats
	 * the local side as the one to move.
	 */
	protected static final PlayerBasic unknownPlayer = new PlayerBasic(null, PlayerType.UNKNOWN, (byte) 0);
	/**
	 * Phase and token are atomics, so reads from other threads see the latest value set.
	 */
	private final AtomicReference<GamePhase> phase = new AtomicReference<GamePhase>(GamePhase.INITIALIZING);
	/** Token identifying the current turn */
	private final AtomicReference<Object> turnToken = new AtomicReference<Object>();
	protected final AtomicBoolean started = new AtomicBoolean(false);
	protected GameView view;
	protected GameSessionDetails sessionDetails;
	protected int gamesPlayed;
	protected boolean watchingOnly;
	protected boolean ended;

	/**
	 * Starts with a session of no players and no cue indexes until attachSession replaces it; view
	 * stays null until then.
	 */
	public GameLogic() {
		sessionDetails = new GameSessionDetails(null, new PlayerBasic[0], new int[0]);
	}

	protected final void attachSession(GameSessionDetails sessionDetails, GameView view) {
		this.sessionDetails = sessionDetails;
		this.view = view;
	}

	public final PlayerBasic getPlayer(int index) {
		return sessionDetails.getPlayer(index);
	}

	public final int getPlayerCount() {
		return sessionDetails.getPlayerCount();
	}

	/**
	 * True only for a non-null player listed in the session while a game is started.
	 */
	public final boolean isPlayerActive(PlayerBasic player) {
		if (player != null && sessionDetails.containsPlayer(player) && started.get()) {
			return true;
		}
		return false;
	}

	public final boolean isStarted() {
		return started.get();
	}

	/**
	 * Requires started; a participant who is not only watching passes on that alone, while a
	 * watcher also needs ended to be set.
	 */
	public final boolean isGameOver() {
		if ((!watchingOnly || ended) && started.get()) {
			return true;
		}
		return false;
	}

	public abstract int getMinPlayers();

	public abstract int getMaxPlayers();

	public int[] getTimeLimitOptions() {
		return new int[] { 5, 10, 15, 20, 25, 30, 40, 60, 90 };
	}

	public int getDefaultTimeLimit() {
		return 20;
	}

	/**
	 * First selects the cue: the unknown player gets the reset cue, and a listed player gets the
	 * cue index stored at its session position, matched by equals. Next, the unknown player, or
	 * whoever host.isCurrentPlayer accepts, gets a new token. That side takes a shot, or must
	 * place the highlighted cue ball if the ball is off the table. Any other turn clears the
	 * highlight and waits. A null player skips the cue step.
	 */
	public final void handleTurn(GameMessageManager host, BilliardTable table, PlayerBasic player) {
		if (player != null) {
			if (player == unknownPlayer) {
				table.getCueStick().resetCue();
			} else {
				for (int i = 0; i < sessionDetails.getPlayerCount(); i++) {
					if (sessionDetails.getPlayer(i).equals(player)) {
						table.getCueStick().selectCue(sessionDetails.getCueIndex(i));
					}
				}
			}
			table.getCueStick().reloadCue();
		}
		// the unknown player is treated as the current player
		if (player == unknownPlayer || host.isCurrentPlayer(player)) {
			if (table.getCueBall().isOnTable()) {
				// no need to place cue ball
				changeState(host, newTurnToken(), GamePhase.TAKING_SHOT, table, false);
			} else {
				table.getCueBall().setHighlighted(true);
				changeState(host, newTurnToken(), GamePhase.PLACING_CUE_BALL, table, false);
			}
		} else {
			table.getCueBall().setHighlighted(false);
			enterWaitingState(host, table);
		}
	}

	/**
	 * Stores the phase before updating the table cursor, the table interaction and the view token,
	 * so code they trigger already sees the new phase. The token given here is not stored in
	 * turnToken; callers get it from newTurnToken or clearToken.
	 */
	public final void changeState(GameMessageManager host, Object token, GamePhase newPhase, BilliardTable table,
			boolean highlight) {
		phase.set(newPhase);
		table.setTableCursor(newPhase.getCursor());
		table.setInteraction(host, token, highlight);
		view.setTurnToken(token);
	}

	/**
	 * Each call makes a new Object, so tokens from earlier turns stop matching in isCurrentToken.
	 */
	public final Object newTurnToken() {
		this.turnToken.set(new Object());
		return turnToken.get();
	}

	/**
	 * Compares by reference; a null token never matches, even when no turn is active.
	 */
	public final boolean isCurrentToken(Object token) {
		Object current = this.turnToken.get();
		if (current != null && current == token) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null so the result can be passed straight to changeState as the token for the
	 * waiting phase.
	 */
	public final Object clearToken() {
		this.turnToken.set(null);
		return null;
	}

	public final Object getToken() {
		return this.turnToken.get();
	}

	// methods that must be overriden by the game
	public abstract void onSessionDetails(GameMessageManager host, BilliardTable table, int myPlayerIndex,
			GameSessionDetails sessionDetails);

	public abstract void onSessionEnd(GameMessageManager host, BilliardTable table, boolean exploited,
			PlayerBasic player);

	public abstract void onGameStart(GameMessageManager host, BilliardTable table, PlayerBasic player, int seed);

	public abstract void onGameEnd(GameMessageManager host, BilliardTable table, PlayerBasic player);

	public boolean isPlacingCueBall() {
		if (phase.get() == GamePhase.PLACING_CUE_BALL) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean isClickPhase() {
		if (phase.get() == GamePhase.CLICK) {
			return true;
		}
		return false;
	}

	public final boolean isTakingShot() {
		if (phase.get() == GamePhase.TAKING_SHOT) {
			return true;
		}
		return false;
	}

	public final boolean isClickPending() {
		if (phase.get() == GamePhase.CLICK) {
			return true;
		}
		return false;
	}

	/**
	 * Needs both the placing phase and a position the subclass accepts; the screen coordinates are
	 * passed through unchanged.
	 */
	public final boolean canPlaceCueBall(double screenX, double screenY) {
		if (GamePhase.PLACING_CUE_BALL.equals(phase.get()) && isValidCueBallPosition(screenX, screenY)) {
			return true;
		}
		return false;
	}

	public abstract boolean isValidCueBallPosition(double screenX, double screenY);

	public static void moveCueOrSpin(BilliardTable table, double screenX, double screenY, double spinX, double spinY) {
		table.placeCueBall(screenX, screenY, spinX, spinY);
		table.requestRepaint();
	}

	public static void moveCueBall(BilliardTable table, double x, double y) {
		table.getCueBall().placeAt(x, y);
		table.getCueStick().realign();
		table.requestRepaint();
	}

	public void onTick(GameMessageManager host, long time) {
	}

	public void onCueBallPlaced(GameMessageManager host) {
	}
	
	/**
	 * Games that allow retakes must override this; the default throws NoSuchMethodError at once.
	 */
	public void onRetakeShot(GameMessageManager host, BilliardTable table) {
		throw new NoSuchMethodError();
	}
	
	public void onConcedeGame(GameMessageManager host, BilliardTable table, boolean result) {
		throw new NoSuchMethodError();
	}

	public static void throwNotSupported() {
		throw new NoSuchMethodError();
	}
	
	public static void throwNotSupportedAlt() {
		throw new NoSuchMethodError();
	}

	public abstract void onShotFinished(GameMessageManager host, BilliardTable table, long frameTimeLeft);
	
	public abstract String getGameName();

	public abstract String getGameClass();

	public abstract boolean isRanked();

	public abstract double getRandomCueBallX();

	public abstract double getRandomCueBallY();

	public abstract String getDescription();

	/**
	 * Draws index floor(nextDouble × size), which is uniform over 0 to size minus one: 0.72 with 5
	 * balls gives 3.6, so index 3. That ball is then removed from the pool. The loop body runs
	 * once. An empty pool throws from get, and a non-Ball element throws ClassCastException.
	 */
	public static Ball pickRandomAndRemove(List pool, Random rand) {
		int poolIndex = 0;
		Ball random = null;

		boolean done = false;
		while (!done) {
			// pick a random ball
			double dice = rand.nextDouble();
			poolIndex = (int) (dice * pool.size());
			random = (Ball) pool.get(poolIndex);
			done = true;
		}
		pool.remove(poolIndex);
		return random;
	}

	protected static Vector3 randomVector(Random rand) {
		return randomVectorScaled(rand, 0.25d);
	}

	/**
	 * Each component is uniform between minus scale and plus scale: nextDouble 0.9 with scale 0.25
	 * gives (1.8 − 1) × 0.25 = 0.2.
	 */
	protected static Vector3 randomVectorScaled(Random rand, double scale) {
		double x = rand.nextDouble();
		double y = rand.nextDouble();
		x = (x * 2 - 1) * scale;
		y = (y * 2 - 1) * scale;
		return new Vector3(x, y);
	}

	/**
	 * Clears started, then goes to waiting if autoShow is off or this client only watches or is in
	 * a tournament. Otherwise it resets the view and shows the panel. The starting side, chosen by
	 * autoStart or the view's autoplay, enters PRE_GAME and sends the game start at once. The
	 * other side starts a 30 second shot timer on the new token unless the session is private.
	 */
	protected final void beginGame(GameMessageManager host, BilliardTable table, boolean autoStart, boolean autoShow) {
		started.set(false);
		if (!autoShow) {
			enterWaitingState(host, table);
			return;
		}
		if (watchingOnly || sessionDetails.isTournament()) {
			enterWaitingState(host, table);
			return;
		}

		view.reset();
		boolean startingPlayer = autoStart || view.isAutoPlay();
		host.showGamePanel(!startingPlayer, sessionDetails);
		changeState(host, newTurnToken(), GamePhase.PRE_GAME, table, true);
		if (!startingPlayer) {
			if (!sessionDetails.isPrivate()) {
				host.startShotTimer(turnToken.get(), 30, true);
			}
		} else {
			host.sendGameStart();
		}
	}

	/**
	 * Waiting always carries a null token, so isCurrentToken is false for every token until the
	 * next turn begins.
	 */
	public final void enterWaitingState(GameMessageManager host, BilliardTable table) {
		changeState(host, clearToken(), GamePhase.WAITING, table, true);
	}

	/**
	 * The message depends on whether the leaver is this client, whether this client only watches,
	 * and whether any game was played (zero means abandoned); a null leaver sends nothing.
	 */
	protected final void showResult(GameMessageManager host, PlayerBasic leaver) {
		if (leaver == null)
			return;

		String message = "";
		if (host.isCurrentPlayer(leaver)) {
			if (watchingOnly) {
				message = "You stop watching";
			} else {
				if (gamesPlayed == 0) {
					message = "Match abandoned as you decided not to play";
				} else {
					message = "Match finished";
				}
			}
		} else {
			if (watchingOnly) {
				message = "Match finished as " + leaver.getName() + " decided not to play";
			} else {
				if (gamesPlayed == 0) {
					message = "Match abandoned as " + leaver.getName() + " decided not to play";
				} else {
					message = "Match finished as " + leaver.getName() + " decided not to play again";
				}
			}
		}
		host.sendMessageText(message);
	}

	/**
	 * Playing needs neither a tournament session nor watch-only mode; beginGame applies the same
	 * two tests before showing the panel.
	 */
	protected final boolean canPlay() {
		if (!sessionDetails.isTournament() && !watchingOnly) {
			return true;
		}
		return false;
	}

	public boolean canBeRanked() {
		return true;
	}

	public boolean canReturnToLobby() {
		return true;
	}

	public void onPlayerQuit(GameMessageManager host, BilliardTable table, PlayerBasic player) {
		throw new NoSuchMethodError();
	}

	public abstract void onPlayerJoined(PlayerBasic player);

	public boolean isAutoStartEnabled() {
		return true;
	}

	public void onResume(GameMessageManager host) {
		throw new NoSuchMethodError();
	}

	/**
	 * Builds a one-line debug summary with space-separated sections; started prints as true or
	 * false, and the subclass's specific text goes last.
	 */
	public final String describeSession() {
		StringBuilder builder = new StringBuilder("Game class: " + getGameClass());
		builder.append(" SESSION DETAILS");
		builder.append(" Players:");
		for (int i = 0; i < sessionDetails.getPlayerCount(); i++) {
			builder.append(" (" + i + ")" + getPlayer(i).getName());
		}
		builder.append(" Total games played: " + gamesPlayed);
		builder.append(" Desired win total: " + sessionDetails.getDesiredWinTotal());
		builder.append(" Shot time limit: " + sessionDetails.getShotTimeLimit());

		builder.append(" CURRENT GAME DETAILS");
		builder.append(" Current game started: " + started);
		builder.append(" Watching game only: " + watchingOnly);

		builder.append(" SPECIFIC INFORMATION");

		builder.append(describeGameSpecifics());

		return builder.toString();
	}

	public abstract String describeGameSpecifics();

	// methods that can be overriden by the game
	public boolean isMultiRound() {
		return false;
	}

	public long getGameTime() {
		return 0L;
	}

	public void onTimeLimitExpired(GameMessageManager host, BilliardTable table) {
	}

}
