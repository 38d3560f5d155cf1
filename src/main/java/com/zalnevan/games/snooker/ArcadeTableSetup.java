package com.zalnevan.games.snooker;

import com.zalnevan.core.score.MatchState;
import com.zalnevan.engine.TargetData;

import java.awt.Color;
import java.util.List;

/**
 * Fixed settings for arcade snooker tables. isReady always returns false.
 */
public final class ArcadeTableSetup implements MatchState {

    /**
     * Both cushion lists are built once for a 700x384 table and shared by all four configs.
     */
    private static final List cushionsStandard = AbstractRack.createCushionPoints(700, 384);
    private static final List cushionsWide = AbstractRack.createCushions(700, 384);
    /**
     * The four configs differ only in cloth colour, and the last one has no lighting image.
     */
    private static final TargetData[] tableConfigs = new TargetData[]{
        new TargetData("arcadequarter.png", 700, 384, "lighting.png", "arcademarkings.png", new Color(0, 99, 0), 0.0006, 2.4, 0.94, 0.8, cushionsStandard, cushionsWide, true, 85.0, 671.0, 56.0, 324.0),
        new TargetData("arcadequarter.png", 700, 384, "lighting.png", "arcademarkings.png", new Color(17, 47, 93), 0.0006, 2.4, 0.94, 0.8, cushionsStandard, cushionsWide, true, 85.0, 671.0, 56.0, 324.0),
        new TargetData("arcadequarter.png", 700, 384, "lighting.png", "arcademarkings.png", new Color(46, 140, 128), 0.0006, 2.4, 0.94, 0.8, cushionsStandard, cushionsWide, true, 85.0, 671.0, 56.0, 324.0),
        new TargetData("arcadequarter.png", 700, 384, null, "arcademarkings.png", new Color(46, 137, 46), 0.0006, 2.4, 0.94, 0.8, cushionsStandard, cushionsWide, true, 85.0, 671.0, 56.0, 324.0),};

    public final boolean isReady() {
        return false;
    }

    public final String getMatchName() {
        return "arcade-snooker-games";
    }

    /**
     * This returns the shared static array itself, so any change to it affects every user.
     */
    public final TargetData[] getTargets() {
        return tableConfigs;
    }

    public final int getRoundCount() {
        return 10;
    }

    public final double getMoveSpeed() {
        return 380;
    }

    /**
     * Killer snooker uses this value as the rack's y centre, getBonus for the apex x, getTimeLimit
     * for the cue ball x, and distance, hit radius and penalty as bounds.
     */
    public final double getReloadTime() {
        return 191.5;
    }

    public final double getScoreMultiplier() {
        return 117;
    }

    public final double getBonus() {
        return 226;
    }

    public final double getDistance() {
        return 688;
    }

    public final double getHitRadius() {
        return 42;
    }

    public final double getPenalty() {
        return 341;
    }

    public final double getDelay() {
        return 671;
    }

    public final double getSpread() {
        return 324;
    }

    public final double getRecoil() {
        return 56;
    }

    public final double getTimeLimit() {
        return 574;
    }

    public final double getTolerance() {
        return 56;
    }
}
