/*
 * Abstract GameLogic base that fixes several members. Player counts, random cue-ball coordinates,
 * game end and player joining all throw NoSuchMethodError; it reports multi-round as true and
 * ranked as false. Subclasses still supply the remaining abstract methods.
 */
package com.zalnevan.engine;

import com.zalnevan.client.BilliardTable;
import com.zalnevan.client.GameMessageManager;

import s.PlayerBasic;

public abstract class StubGame extends GameLogic {

	@Override
	public final int getMinPlayers() {
		throw new NoSuchMethodError();
	}

	@Override
	public final int getMaxPlayers() {
		throw new NoSuchMethodError();
	}

	@Override
	public final double getRandomCueBallX() {
		throw new NoSuchMethodError();
	}

	@Override
	public final double getRandomCueBallY() {
		throw new NoSuchMethodError();
	}

	@Override
	public final void onGameEnd(GameMessageManager host, BilliardTable table, PlayerBasic player) {
		throw new NoSuchMethodError();
	}

	@Override
	public final void onPlayerJoined(PlayerBasic player) {
		throw new NoSuchMethodError();
	}

	@Override
	public final boolean isMultiRound() {
		return true;
	}

	@Override
	public final boolean isRanked() {
		return false;
	}

}
