package com.zalnevan.games.snooker;

/**
 * Power snooker settings: the table is always ready, and a match has nine rounds.
 */
public final class PowerSnookerConfig extends SnookerTableConfig {
	public PowerSnookerConfig() {
		super("power-snooker-games", true);
	}

	@Override
	public final boolean isReady() {
		return true;
	}

	@Override
	public final int getRoundCount() {
		return 9;
	}
}
