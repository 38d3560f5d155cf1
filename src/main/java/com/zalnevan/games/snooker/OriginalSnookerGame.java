/*
 * Practice snooker game on an OriginalSnookerTable, named "Original Snooker" in class "Practice
 * Original".
 */
package com.zalnevan.games.snooker;

public final class OriginalSnookerGame extends PracticeGame {
	public OriginalSnookerGame() {
		super(new OriginalSnookerTable());
	}

	@Override
	public final String getGameName() {
		return "Original Snooker";
	}

	@Override
	public final String getGameClass() {
		return "Practice Original";
	}
}
