package com.zalnevan.games.snooker;

/**
 * Power snooker settings: isPowerSnooker holds, and the rack has nine reds.
 */
public final class PowerSnookerConfig extends SnookerTableConfig {
	public PowerSnookerConfig() {
		super("power-snooker-games", true);
	}

	@Override
	public final boolean isPowerSnooker() {
		return true;
	}

	@Override
	public final int getRedCount() {
		return 9;
	}
}
