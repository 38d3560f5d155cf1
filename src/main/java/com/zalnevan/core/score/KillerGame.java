/*
 * Runs a Killer pool match for 3 to 15 players on top of GameLogic, with a ScorePanel (the
 * inherited view) holding one KillerPlayerPanel row per player. onSessionDetails checks the player
 * count, loads the table and scoreboard and calls beginGame. onGameStart seeds a Random from the
 * advantage value, shuffles the rotation and racks the balls, so it must run before onShotFinished
 * or onPlayerQuit. After each shot, onShotFinished judges fouls, takes or grants lives, credits
 * safe shots, passes the turn to the next living player and re-racks when needed. Both
 * onShotFinished and onPlayerQuit end the game once one player is left.
 */
package com.zalnevan.core.score;

import com.zalnevan.client.BallType;
import com.zalnevan.client.Ball;
import com.zalnevan.client.BilliardTable;
import com.zalnevan.client.GameMessageManager;
import com.zalnevan.engine.GameLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import s.GameSessionDetails;
import s.PlayerBasic;

public abstract class KillerGame extends GameLogic {

	protected final MatchState settings;

	/**
	 * Set by onPlayerQuit and read only by onGameEnd.
	 */
	private boolean playerLeft;

	protected boolean breakShot;
	/**
	 * currentPlayer is a row index into the ScorePanel and is -1 between games. previousPlayer is
	 * the index of the shooter before, kept only if that shot potted, and -1 otherwise.
	 */
	private int currentPlayer = -1, previousPlayer = -1;

	/**
	 * Created in onGameStart and used for the shuffle and for every rack seed in that game.
	 */
	private Random random;

	/**
	 * Players are inserted at index 0 as they die or quit, so the list runs from the latest to the
	 * earliest eliminated when handed to endGameWithList.
	 */
	private List knockedOut;
	/**
	 * Counts racks rather than shots. It rises once in onGameStart and once per cleared rack, and
	 * a re-rack after an illegal break leaves it unchanged.
	 */
	private int shotNumber;

	public KillerGame(MatchState settings) {
		this.settings = settings;
	}

	public abstract Ball[] getBalls();

	public abstract String getRulesetName();

	@Override
	public final void onSessionDetails(GameMessageManager table, BilliardTable board,
									   int gamesPlayed, GameSessionDetails sessionDetails) {
		// A watcher skips the player-count check, since the session does not list this client as a
		// player.
		watchingOnly = sessionDetails.lacksPlayer(table);

		if (!watchingOnly) {
			// will be a number between 3 and 15
			if (sessionDetails.getPlayerCount() < 3 || sessionDetails.getPlayerCount() > 15) {
				// The same 3 to 15 range is returned by getMinPlayers and getMaxPlayers.
				throw new RuntimeException("Killer- server attempted to start game with incorrect players - " + sessionDetails.getPlayerCount());
			}
		}

		final ScorePanel scoreBoard = new ScorePanel(table, "Killer", sessionDetails.getPlayers());

		this.attachSession(sessionDetails, scoreBoard);
		currentPlayer = -1;

		// A -1 result is treated as 0, so settings.getTableVariants() is read from its first entry.
		// Any other result must be a valid index into that array.
		int tableIndex = table.getGameOption(getRulesetName());
		if (tableIndex == -1) {
			tableIndex = 0;
		}

		board.loadTable(settings.getTableVariants()[tableIndex],
				watchingOnly ? "Watching Game (please wait for next game)" : null,
				11, false, getBalls());

		// Seed 0 and no send to watchers give only a local layout. onGameStart replaces it with a
		// seeded rack when play starts.
		placeBalls(board, 0, false);

		board.getCueBall().setHighlighted(false);
		table.setDashboard(scoreBoard);

		table.sendMessageText(sessionDetails.getServerComment());
		if (!watchingOnly) {
			if (!canPlay()) {
				table.sendMessageText("Games will start automatically in this match");
			}
		} else {
			table.sendMessageText("You start to watch Killer");
		}
		if (watchingOnly) {
			table.sendMessageText("You must wait until the start of the next game before you can watch the play");
		}

		beginGame(table, board, sessionDetails.isSendStartGameClick(), true);
	}

	public abstract void placeBalls(BilliardTable board, int seed,
			boolean sendToWatchers);

	@Override
	public final void onSessionEnd(GameMessageManager table, BilliardTable originBoard,
									   boolean autoStart, PlayerBasic player) {
		table.stopShotTimer();
		showResult(table, player);
	}

	@Override
	public final void onGameStart(GameMessageManager table, BilliardTable board,
									  PlayerBasic player, int advantage) {
		// Clients given the same advantage build the same Random, so the shuffle and rack seeds
		// match as long as random is drawn in the same order.
		random = new Random(advantage);

		// Stats are cleared before the shuffle so the new rotation starts from empty rows.
		shotNumber = 0;
		((ScorePanel) view).resetAll();

		((ScorePanel) view).shuffle(random);

		// onShotFinished and onPlayerQuit both add to this list, so they rely on onGameStart having
		// run first.
		knockedOut = new ArrayList();

		// place balls
		placeBalls(board, random.nextInt(), true);
		// The first shot of every rack is a break, which follows its own foul rules in onShotFinished.
		breakShot = true;
		// The first rack of a game is numbered 1.
		shotNumber++;

		table.sendMessageText(buildShotStatus());

		started.set(true);
		((ScorePanel) view).setActiveOnly(true);

		((ScorePanel) view).setRotationStart(currentPlayer);

		// After the shuffle, the turn always opens at row 0.
		currentPlayer = 0;
		final KillerPlayerPanel playerGUI = ((ScorePanel) view).getPlayerAt(currentPlayer);
		playerGUI.setTurn(true);

		handleTurn(table, board, playerGUI.getPlayer());

		// for watchers, signify the turn immediately
		if (watchingOnly) {
			board.setMessage("Watching Game");
			ended = true;
		}

		// send shot timeout limit for local player
		table.startShotTimer(getToken(), sessionDetails.getShotTimeLimit(),
				table.isCurrentPlayer(playerGUI.getPlayer()));
	}

	@Override
	public final void onShotFinished(GameMessageManager table, BilliardTable board,
			long duration) {
		// nothingPotted is based on getSunkBalls, while the break test below uses
		// getPocketedCount.
		final boolean nothingPotted = board.getSunkBalls().size() == 0;
		final boolean pottedBlack = board.hasBallOfType(BallType.BLACK);

		final KillerPlayerPanel playerGUI = ((ScorePanel) view).getPlayerAt(currentPlayer);
		boolean resetBall = false;
		// false only when the breaker may take a second shot
		boolean movePlayer = true;
		boolean madePot = false;
		boolean reRackBalls = false;
		boolean revivePlayer = false;
		// The branches are tried in order and only the first match applies. For example, on a
		// break where getPocketedCount returns 2, the breaker loses a life, the balls are
		// re-racked and the turn passes.
		if (board.isCueBallPocketed()) {
			playerGUI.loseLife();
			if (breakShot) {
				// Any foul on the break also forces a re-rack.
				reRackBalls = true;
			}
		} else if (board.getFirstBallHit() == null) {
			playerGUI.loseLife();
			// A shot that hits nothing puts the cue ball back through rackCueBall further down.
			resetBall = true;
			if (breakShot) {
				reRackBalls = true;
			}
		} else if (breakShot && board.getPocketedCount() < 3) {
			playerGUI.loseLife();
			if (breakShot) {
				reRackBalls = true;
			}
		} else if (breakShot && nothingPotted) {
			// The breaker shoots again. breakShot is cleared below, so that second shot is judged
			// by the normal rules.
			movePlayer = false;
		} else if (nothingPotted && !board.hasCushionHit()) {
			playerGUI.loseLife();
			resetBall = true;
		} else if (nothingPotted) {
			playerGUI.loseLife();
		} else {
			// A pot still passes the turn, because movePlayer stays true, so each player takes one
			// shot per turn.
			madePot = true;
			playerGUI.addPot();
			if (pottedBlack) {
				// attempt to grant life
				// can only acquire MAX 3 lives
				if (playerGUI.getLives() < 3) {
					revivePlayer = true;
					playerGUI.addLife();
				}
			}
		}

		// Only the breaker's free follow-up shot is left out of the shot count.
		if (movePlayer) {
			playerGUI.addShot();
		}

		// add a safe shot to any potting chain that is broken
		if (!breakShot) {
			// Credits the last potter when the next shooter is someone else. For example, A pots
			// and then B misses: A gets one safe shot and one safe hit. If B pots instead, A gets
			// only the safe shot.
			if (currentPlayer != previousPlayer && previousPlayer != -1) {
				final KillerPlayerPanel previous = ((ScorePanel) view)
						.getPlayerAt(previousPlayer);
				previous.addSafeShot();
				if (!madePot) {
					previous.addSafeHit();
				}
			}
		}

		// Post scoring description
		if (board.isCueBallPocketed()) {
			table.sendMessageText(playerGUI.getPlayer().getName() //
					+ " " + playerGUI.getSummary() //
					+ " - cue ball " + getCueBallName());
		} else if (board.getFirstBallHit() == null) {
			table.sendMessageText(playerGUI.getPlayer().getName() //
					+ " " + playerGUI.getSummary() //
					+ " - nothing hit");
		} else if (breakShot && board.getPocketedCount() < 3) {
			table.sendMessageText(playerGUI.getPlayer().getName() //
					+ " " + playerGUI.getSummary() //
					+ " - illegal break, 3 balls must hit the rail, " //
					+ playerGUI.getPlayer().getName() + " got " //
					+ board.getPocketedCount() //
			);
		} else if (breakShot && nothingPotted) {
			table.sendMessageText(playerGUI.getPlayer().getName()
					+ " can play on, breaker is allowed 2 shots to pot");
		} else if (nothingPotted && !board.hasCushionHit()) {
			table.sendMessageText(playerGUI.getPlayer().getName() //
					+ " " + playerGUI.getSummary() //
					+ " - no ball pocketed or connected with rail");
		} else if (nothingPotted) {
			table.sendMessageText(playerGUI.getPlayer().getName() //
					+ " " + playerGUI.getSummary() //
					+ " - nothing pocketed");
		} else if (pottedBlack) {
			if (revivePlayer) {
				table.sendMessageText(playerGUI.getPlayer().getName() //
						+ " " + playerGUI.getSummary() //
						+ " - black pocketed");
			} else {
				table.sendMessageText(playerGUI.getPlayer().getName() //
						+ " pocketed black, but has " + playerGUI.getLives() + " lives already");
			}
		}

		// killed?
		if (!playerGUI.isAlive()) {
			// Lives were already taken above, so a shooter dropping to zero on this shot is
			// recorded here.
			knockedOut.add(0, playerGUI.getPlayer());
		}

		if (breakShot) {
			breakShot = false;
		}

		// game over?
		final int activeCount = ((ScorePanel) view).countActive();
		// Returning here skips the cue-ball reset, the turn handoff, the re-rack and the restart
		// of the shot timer.
		if (activeCount == 1) {
			final boolean localPlayer = ((ScorePanel) view).isLocalPlayerAlive();
			finishGame(table, localPlayer);
			return;
		}

		if (resetBall) {
			board.rackCueBall();
			board.requestRepaint();
		}

		// A pot starts or continues a chain. Any other shot breaks it, so the next shooter credits
		// no one.
		if (madePot) {
			previousPlayer = currentPlayer;
		} else {
			previousPlayer = -1;
		}

		// Moves to the next living index and wraps at getPlayerCount(). Example with 5 players,
		// current 4 and player 0 out: 4 goes to 0 (out) and then to 1.
		if (movePlayer) {
			boolean alive = false;
			final int start = currentPlayer;
			while (!alive) {
				currentPlayer++;
				if (currentPlayer >= getPlayerCount()) {
					currentPlayer = 0;
				}
				if (currentPlayer == start) {
					throw new RuntimeException("Unable to find new player");
				}
				alive = ((ScorePanel) view).getPlayerAt(currentPlayer).isAlive();
			}
		}

		final KillerPlayerPanel previousGUI = playerGUI;

		final KillerPlayerPanel newGUI = ((ScorePanel) view)
				.getPlayerAt(currentPlayer);
		// When the breaker plays on, the same row keeps the turn highlight.
		if (newGUI != previousGUI) {
			newGUI.setTurn(true);
			previousGUI.setTurn(false);
		}

		// The table counts as empty when only the cue ball is left on it.
		boolean emptyTable = true;
		for (final Ball ball : board.getBalls()) {
			if (ball.isOnTable() && !ball.isCueBall()) {
				emptyTable = false;
			}
		}

		if (emptyTable || reRackBalls) {
			// Each new rack draws its seed from the game's Random, in the same order on every
			// client.
			placeBalls(board, random.nextInt(), true);
			breakShot = true;
			
			if (!reRackBalls) {
				shotNumber++;
				table.sendMessageText(buildShotStatus());
			} else {
				table.sendMessageText("Reracked due to illegal break");
			}
		}

		handleTurn(table, board, newGUI.getPlayer());

		// enable next shot timeout limit for local player
		((ScorePanel) view).setRotationStart(currentPlayer);
		table.startShotTimer(getToken(), sessionDetails.getShotTimeLimit(),
				table.isCurrentPlayer(newGUI.getPlayer()));
	}

	@Override
	public final int getMinPlayers() {
		return 3;
	}

	@Override
	public final int getMaxPlayers() {
		return 15;
	}

	@Override
	public String getGameName() {
		return "Killer";
	}

	@Override
	public final String getGameClass() {
		return "Killer";
	}

	@Override
	public final double getRandomCueBallX() {
		// Uniform in [72, settings.getRightCushionX()). Example: 100 gives a value between 72 and 100.
		// Math.random is not tied to the game seed.
		return Math.random() * (settings.getRightCushionX() - 72.0) + 72.0;
	}

	@Override
	public final double getRandomCueBallY() {
		// Uniform in [getTopCushionY(), getBottomCushionY()), also unseeded.
		return Math.random() * (settings.getBottomCushionY() - settings.getTopCushionY()) + settings.getTopCushionY();
	}

	@Override
	public final boolean canBeRanked() {
		return true;
	}

	@Override
	public final boolean canReturnToLobby() {
		return true;
	}

	@Override
	public final void onPlayerQuit(GameMessageManager table, BilliardTable board, PlayerBasic player) {
		// Never cleared in this class. The next beginGame call from onGameEnd passes false as
		// its last argument.
		playerLeft = true;

		// A player who is not in the ScorePanel cannot be removed, so this is treated as an error.
		final int playerIndex = ((ScorePanel) view).indexOfPlayer(player);
		if (playerIndex == -1) {
			throw new RuntimeException("gamePlayerLeft() unable to find " + player.getName()
					+ " in list of " + getPlayerCount() + " players");
		}

		final KillerPlayerPanel playerGUI = ((ScorePanel) view)
				.getPlayerAt(playerIndex);
		// if player already killed/left , just ignore
		if (!playerGUI.isAlive()) {
			return;
		}

		playerGUI.setTurn(false);
		// Setting lives to 0 makes isAlive false, so the turn loops and countActive skip this
		// player from now on.
		playerGUI.setLives(0);

		knockedOut.add(0, playerGUI.getPlayer());

		table.sendMessageText(player.getName() + " has quit the game " + playerGUI.getSummary());

		// game over?
		int activeCount = ((ScorePanel) view).countActive();
		if (activeCount == 1) {
			table.stopShotTimer();
			final boolean localPlayer = ((ScorePanel) view).isLocalPlayerAlive();
			finishGame(table, localPlayer);
			return;
		}

		// The turn and timer move only when the leaver was the one to shoot. Otherwise the current
		// turn carries on.
		if (playerIndex == currentPlayer) {

			table.stopShotTimer();

			boolean alive = false;
			final int start = currentPlayer;
			while (!alive) {
				currentPlayer++;
				if (currentPlayer >= getPlayerCount()) {
					currentPlayer = 0;
				}
				if (currentPlayer == start) {
					throw new RuntimeException("Unable to find new player");
				}
				alive = ((ScorePanel) view).getPlayerAt(currentPlayer).isAlive();
			}

			final KillerPlayerPanel currentGUI = ((ScorePanel) view)
					.getPlayerAt(currentPlayer);
			currentGUI.setTurn(true);

			handleTurn(table, board, currentGUI.getPlayer());

			// send shot timeout limit for local player
			((ScorePanel) view).setRotationStart(currentPlayer);
			table.startShotTimer(getToken(), sessionDetails.getShotTimeLimit(),
					table.isCurrentPlayer(currentGUI.getPlayer()));

		}
	}

	private String buildShotStatus() {

		// For example, on the second rack this gives the shot prefix, then " 2. ", then the
		// describeActive text.
		return getShotPrefix() + " " + shotNumber + ". " + ((ScorePanel) view).describeActive();
	}

	@Override
	public final String describeGameSpecifics() {
		return " Current player at table: " + currentPlayer + " Alive: " + ((ScorePanel) view).describeActive();
	}


	public abstract String getCueBallName();

	public abstract String getShotPrefix();

	/**
	 * Only the client whose local player is still alive sends the scores and ends the game with
	 * the winner, knockedOut and the stake. Other clients just switch the scoreboard out of active
	 * mode.
	 */
	private void finishGame(GameMessageManager table, boolean localWin) {

		if (localWin) {
			table.sendGroupSubGameResult(getDescription(), "shotsAndPots",
					((ScorePanel) view).serializeScores());

			final StringBuilder buf = new StringBuilder();
			buf.append(table.getCurrentPlayer().getName());
			buf.append(" wins! ");
			buf.append(((ScorePanel) view).getMyScore().formatSummary(true));
			String reason = buf.toString();

			// gamesPlayed + 1 is passed because gamesPlayed is only incremented later, in
			// onGameEnd.
			table.endGameWithList(getDescription(), table.getCurrentPlayer(), knockedOut, sessionDetails,
					false, 0, gamesPlayed + 1, sessionDetails.getStake(), reason);
		} else {
			lockTable();
		}
	}

	@Override
	public final void onGameEnd(GameMessageManager table, BilliardTable board, PlayerBasic player) {
		// Incremented only here, after the result was sent, which is why finishGame adds one.
		gamesPlayed++;

		// -1 here means the next onGameStart passes -1 to setRotationStart, the same as at
		// session start.
		currentPlayer = -1;
		started.set(false);
		lockTable();
		// Once a player has left, the last argument stays false for every later game in this
		// session.
		beginGame(table, board, false, !playerLeft);
	}

	private void lockTable() {
		((ScorePanel) view).setActiveOnly(false);
	}

	@Override
	public final boolean isAutoStartEnabled() {
		return false;
	}

	@Override
	public final void onPlayerJoined(PlayerBasic player) {
		((ScorePanel) view).clearPlayer(player);
	}

	@Override
	public final boolean isRanked() {
		return true;
	}
}
