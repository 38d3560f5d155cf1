/*
 * Phases of a turn, each carrying the cursor the table shows; GameLogic.changeState applies
 * getCursor on every phase change. Placing the cue ball uses a hand, taking a shot a crosshair,
 * and the rest the default.
 */
package com.zalnevan.engine;

import java.awt.Cursor;

public enum GamePhase {

	INITIALIZING(new Cursor(Cursor.DEFAULT_CURSOR)), 
	PRE_GAME(new Cursor(Cursor.DEFAULT_CURSOR)), 
	WAITING(new Cursor(Cursor.DEFAULT_CURSOR)),
	/** When placing the cue ball */
	PLACING_CUE_BALL(new Cursor(Cursor.HAND_CURSOR)),
	/** When taking a shot */
	TAKING_SHOT(new Cursor(Cursor.CROSSHAIR_CURSOR)),
	CLICK(new Cursor(Cursor.DEFAULT_CURSOR)),
	ANIMATION(new Cursor(Cursor.DEFAULT_CURSOR));

	private final Cursor cursor;

	GamePhase(Cursor cursor) {
		this.cursor = cursor;
	}

	public final Cursor getCursor() {
		return cursor;
	}
}
