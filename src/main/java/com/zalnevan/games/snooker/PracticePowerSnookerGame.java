/*
 * Practice mode on the nine-red PowerSnookerConfig, with the same cue ball placement bounds as
 * PowerSnookerGame.
 */
package com.zalnevan.games.snooker;

public final class PracticePowerSnookerGame extends PracticeGame {
	public PracticePowerSnookerGame() {
		super(new PowerSnookerConfig());
	}

	@Override
	public final String getGameClass() {
		return "Practice Power Snooker";
	}

	@Override
	public final String getGameName() {
		return "Power Snooker";
	}

	@Override
	public final boolean isValidCueBallPosition(double xPixels, double yPixels) {
		// Placement must lie right of the baulk line and at least 10 px inside the right, top and
		// bottom cushions.
		return xPixels > this.table.getBaulkLineX() && xPixels < this.table.getRightCushionX() - 10.0 && yPixels > this.table.getTopCushionY() + 10.0 && yPixels < this.table.getBottomCushionY() - 10.0;
	}
}
