/*
 * Practice snooker game whose table rules come from a SnookerTableConfig keyed
 * "regular-snooker-games", labelled by its two name getters.
 */
package com.zalnevan.games.snooker;

public final class RegularSnookerGame extends PracticeGame {
	public RegularSnookerGame() {
		super(new SnookerTableConfig("regular-snooker-games", false));
	}

	@Override
	public final String getGameName() {
		return "Regular Snooker";
	}

	@Override
	public final String getGameClass() {
		return "Practice Regular";
	}
}
