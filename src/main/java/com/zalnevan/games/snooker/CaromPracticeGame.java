/*
 * Runs a solo carom practice in which a shot succeeds when the table reports a three-cushion shot,
 * with extra rules on the break. onSessionDetails loads the chosen table layout and calls
 * onGameStart, which places the balls and resets the shot, success and run counters.
 * onShotFinished then updates those counters after every shot, reports long runs and the 100-shot
 * total, and refreshes the dashboard text through updateScore. onResume moves to the next layout
 * and restarts practice.
 */
package com.zalnevan.games.snooker;

import com.zalnevan.client.BallType;
import com.zalnevan.client.BilliardTable;
import com.zalnevan.client.GameMessageManager;
import com.zalnevan.engine.SecureCounter;
import com.zalnevan.engine.StubGame;
import com.zalnevan.core.score.PracticeDashboard;

import s.GameSessionDetails;
import s.PlayerBasic;

public final class CaromPracticeGame extends StubGame {
	/**
	 * Index into CaromSession.tableConfigs, replaced by 0 in onSessionDetails when too high and
	 * wrapped back to 0 by onResume.
	 */
	private int tableIndex;
	private SecureCounter totalShots = new SecureCounter();
	private SecureCounter successfulShots = new SecureCounter();
	/**
	 * Consecutive successful shots, reset to 0 on any failed shot and on each new rack.
	 */
	private SecureCounter currentRun = new SecureCounter();

	/**
	 * True until the first shot after a rack, the only shot checked against the break rules.
	 */
	private boolean firstShot;

	@Override
	public final void onSessionDetails(GameMessageManager table, BilliardTable game, int gameSpecificOption, GameSessionDetails details) {
		PracticeDashboard dashboard = new PracticeDashboard(table);
		attachSession(details, dashboard);
		this.tableIndex = gameSpecificOption;
		// An index past the end of tableConfigs is logged and replaced by 0 before it is used to
		// pick the layout below.
		if (this.tableIndex >= CaromSession.tableConfigs.length) {
			table.logMessage("gameOptions index too high for Carom Practice, value " + this.tableIndex);
			this.tableIndex = 0;
		}
		game.loadTable(CaromSession.tableConfigs[this.tableIndex], "Practice Table", 0, true, CaromSession.createBalls(table));
		table.setDashboard(dashboard);
		updateScore();
		newTurnToken();
		// The randomizer is a whole number from 0 to 9999, and the player argument is null.
		onGameStart(table, game, null, (int) (Math.random() * 10000.0));
	}

	@Override
	public final void onSessionEnd(GameMessageManager table, BilliardTable game, boolean yes, PlayerBasic player) {
	}

	@Override
	public final void onGameStart(GameMessageManager table, BilliardTable game, PlayerBasic player, int randomizer) {
		CaromSession.placeBalls(game, randomizer, true, false, false);
		this.totalShots.setValue(0);
		this.successfulShots.setValue(0);
		this.currentRun.setValue(0);
		this.firstShot = true;
		this.started.set(true);
		updateScore();
		handleTurn(table, game, unknownPlayer);
	}

	@Override
	public final boolean isValidCueBallPosition(double xPixels, double yPixels) {
		throw new NoSuchMethodError();
	}

	@Override
	public final boolean isPlacingCueBall() {
		return false;
	}

	@Override
	public final String describeGameSpecifics() {
		return "Practicing";
	}

	@Override
	public final String getGameClass() {
		return "Carom Practice";
	}

	@Override
	public final String getGameName() {
		return "Carom";
	}

	@Override
	public final String getDescription() {
		return "carom-games";
	}

	@Override
	public final void onResume(GameMessageManager table) {
		// Cycles to the next layout, so with three layouts index 2 goes back to 0; the index is
		// stored as the carom-games option before practice restarts.
		this.tableIndex++;
		if (this.tableIndex >= CaromSession.tableConfigs.length) {
			this.tableIndex = 0;
		}
		table.setGameOption("carom-games", this.tableIndex);
		table.restartPractice();
	}

	@Override
	public final void onShotFinished(GameMessageManager table, BilliardTable game, long timeTakenMs) {
		this.totalShots.add(1);
		boolean success = game.isThreeCushion();
		if (this.firstShot) {
			// A break counts only if the first ball hit is red and no cushion came before contact;
			// when no ball was hit at all, only the cushion check applies.
			if (game.getFirstBallHit() != null && game.getFirstBallHit().getType() != BallType.RED) {
				success = false;
				table.sendMessageText("You must hit the red ball first on the break");
			} else if (game.hasCushionBeforeContact()) {
				success = false;
				table.sendMessageText("You must not hit cushions before the red ball on the break");
			}
			this.firstShot = false;
		}
		if (success) {
			this.successfulShots.add(1);
			this.currentRun.add(1);
			if (this.currentRun.getValue() == 1) {
				table.sendMessageText("Success");
			} else {
				table.sendMessageText("Success (run of " + this.currentRun.getValue() + " points)");
			}
		} else {
			// Only runs of three or more are reported when they end, so a run of 4 broken by a
			// miss sends "4" as practiceRun.
			if (this.currentRun.getValue() >= 3) {
				table.sendSubGameResult("carom-games", "practiceRun", String.valueOf(this.currentRun.getValue()));
			}
			this.currentRun.setValue(0);
		}
		// The equality test sends the 100-shot result once per rack, on the hundredth shot; later
		// shots keep counting without another report.
		if (this.totalShots.getValue() == 100) {
			table.sendMessageText("100 shots practice challenge, scored " + this.successfulShots.getValue() + ". Rack balls to play again or continue practicing.");
			table.sendSubGameResult("carom-games", "practiceTotal", String.valueOf(this.successfulShots.getValue()));
		}
		if (!success) {
			CaromSession.assignBallColoursToCurrentPlayer(game);
		}
		updateScore();
		handleTurn(table, game, unknownPlayer);
	}

	private void updateScore() {
		// Pluralises the count, giving "1 shot" but "0 shots" and "2 shots".
		String shots = this.totalShots.getValue() + " shot" + (this.totalShots.getValue() != 1 ? "s" : "");
		String success = "";
		if (this.totalShots.getValue() > 0) {
			// The rate is rounded to one decimal place: 2 successes in 3 shots gives 666.67,
			// rounded to 667, then divided to 66.7.
			success = ", " + Math.round((double) this.successfulShots.getValue() / this.totalShots.getValue() * 1000.0) / 10.0 + "% success";
		}
		String run = "";
		if (this.currentRun.getValue() > 0) {
			run = " (run of " + this.currentRun.getValue() + ")";
		}
		((PracticeDashboard) this.view).setNotice(shots + success + run);
	}
}
