package com.zalnevan.games.snooker;

import com.zalnevan.core.score.MatchState;
import com.zalnevan.engine.TargetData;

import java.awt.Color;
import java.util.List;

/**
 * Fixed settings for arcade snooker tables. isPowerSnooker always returns false.
 */
public final class ArcadeTableSetup implements MatchState {

    /**
     * Cushions and pockets are built once for a 700x384 table and shared by all four configs.
     */
    private static final List cushions = AbstractRack.createCushionPoints(700, 384);
    private static final List pockets = AbstractRack.createPockets(700, 384);
    /**
     * The four configs differ only in cloth colour, and the last one has no lighting image.
     */
    private static final TargetData[] tableConfigs = new TargetData[]{
        new TargetData("arcadequarter.png", 700, 384, "lighting.png", "arcademarkings.png", new Color(0, 99, 0), 0.0006, 2.4, 0.94, 0.8, cushions, pockets, true, 85.0, 671.0, 56.0, 324.0),
        new TargetData("arcadequarter.png", 700, 384, "lighting.png", "arcademarkings.png", new Color(17, 47, 93), 0.0006, 2.4, 0.94, 0.8, cushions, pockets, true, 85.0, 671.0, 56.0, 324.0),
        new TargetData("arcadequarter.png", 700, 384, "lighting.png", "arcademarkings.png", new Color(46, 140, 128), 0.0006, 2.4, 0.94, 0.8, cushions, pockets, true, 85.0, 671.0, 56.0, 324.0),
        new TargetData("arcadequarter.png", 700, 384, null, "arcademarkings.png", new Color(46, 137, 46), 0.0006, 2.4, 0.94, 0.8, cushions, pockets, true, 85.0, 671.0, 56.0, 324.0),};

    public final boolean isPowerSnooker() {
        return false;
    }

    public final String getMatchName() {
        return "arcade-snooker-games";
    }

    /**
     * This returns the shared static array itself, so any change to it affects every user.
     */
    public final TargetData[] getTableVariants() {
        return tableConfigs;
    }

    public final int getRedCount() {
        return 10;
    }

    public final double getCentreX() {
        return 380;
    }

    /**
     * Killer snooker uses this value as the rack's y centre, getPinkSpotX for the apex x, getBaulkLineX
     * for the cue ball x, and the right, top and bottom cushions as bounds.
     */
    public final double getCentreY() {
        return 191.5;
    }

    public final double getBlackSpotX() {
        return 117;
    }

    public final double getPinkSpotX() {
        return 226;
    }

    public final double getRightCushionX() {
        return 688;
    }

    public final double getTopCushionY() {
        return 42;
    }

    public final double getBottomCushionY() {
        return 341;
    }

    public final double getMaxBallX() {
        return 671;
    }

    public final double getMaxBallY() {
        return 324;
    }

    public final double getMinBallY() {
        return 56;
    }

    public final double getBaulkLineX() {
        return 574;
    }

    public final double getDRadius() {
        return 56;
    }
}
