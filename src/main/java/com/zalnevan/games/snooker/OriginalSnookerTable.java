/*
 * Supplies the fixed geometry and table variants for original snooker on a 1056 by 578 pixel table
 * with 15 reds. The four variants share the same images, cushion points and pocket points. They
 * differ only in cloth colour, and the last one has no lighting image.
 */
package com.zalnevan.games.snooker;

import com.zalnevan.engine.TargetData;
import com.zalnevan.core.score.MatchState;

import java.awt.Color;
import java.util.List;

public final class OriginalSnookerTable implements MatchState {
	/**
	 * Built once from the same 1056 by 578 size as the images and shared by every variant.
	 */
	private static final List cushionPoints = AbstractRack.createCushionPoints(1056, 578);
	private static final List pocketPoints = AbstractRack.createPockets(1056, 578);
	/**
	 * The 85.0, 1027.0, 56.0 and 519.0 at the end of each entry equal getDRadius, getMaxBallX,
	 * getMinBallY and getMaxBallY below, so both places must change together to stay consistent.
	 */
	private static final TargetData[] tableVariants = new TargetData[]{
		new TargetData("originalquarter.png", 1056, 578, "lighting.png", "originalmarkings.png", new Color(0, 99, 0), 0.0006, 2.7, 0.96, 0.8, cushionPoints, pocketPoints, true, 85.0, 1027.0, 56.0, 519.0),
		new TargetData("originalquarter.png", 1056, 578, "lighting.png", "originalmarkings.png", new Color(17, 47, 93), 0.0006, 2.7, 0.96, 0.8, cushionPoints, pocketPoints, true, 85.0, 1027.0, 56.0, 519.0),
		new TargetData("originalquarter.png", 1056, 578, "lighting.png", "originalmarkings.png", new Color(46, 140, 128), 0.0006, 2.7, 0.96, 0.8, cushionPoints, pocketPoints, true, 85.0, 1027.0, 56.0, 519.0),
		new TargetData("originalquarter.png", 1056, 578, null, "originalmarkings.png", new Color(46, 137, 46), 0.0006, 2.7, 0.96, 0.8, cushionPoints, pocketPoints, true, 85.0, 1027.0, 56.0, 519.0)
	};

	@Override
	public final boolean isPowerSnooker() {
		return false;
	}

	@Override
	public final String getMatchName() {
		return "original-snooker-games";
	}

	@Override
	public final TargetData[] getTableVariants() {
		return tableVariants;
	}

	@Override
	public final int getRedCount() {
		return 15;
	}

	@Override
	public final double getTopCushionY() {
		return 42.0;
	}

	@Override
	public final double getCentreY() {
		// Half of 578; the cushions at 42 and 536 each lie 247 px from this centre line.
		return 289.0;
	}

	@Override
	public final double getBlackSpotX() {
		return 160.23984309330345;
	}

	@Override
	public final double getPinkSpotX() {
		return 315.0;
	}

	@Override
	public final double getRightCushionX() {
		return 1044.0;
	}

	@Override
	public final double getCentreX() {
		return 558.0;
	}

	@Override
	public final double getBottomCushionY() {
		return 536.0;
	}

	@Override
	public final double getMaxBallX() {
		return 1027.0;
	}

	@Override
	public final double getMaxBallY() {
		return 519.0;
	}

	@Override
	public final double getMinBallY() {
		return 56.0;
	}

	@Override
	public final double getBaulkLineX() {
		return 851.0;
	}

	@Override
	public final double getDRadius() {
		return 85.0;
	}
}
