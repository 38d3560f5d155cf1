/*
 * Practice snooker game on an ArcadeTableSetup, named "Arcade Snooker" in class "Practice Arcade".
 */
package com.zalnevan.games.snooker;

public final class ArcadeSnookerGame extends PracticeGame {
	public ArcadeSnookerGame() {
		super(new ArcadeTableSetup());
	}

	@Override
	public final String getGameName() {
		return "Arcade Snooker";
	}

	@Override
	public final String getGameClass() {
		return "Practice Arcade";
	}
}
