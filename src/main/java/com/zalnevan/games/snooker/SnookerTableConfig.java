/*
 * Gives fixed geometry for an 854 by 468 snooker table, and two sets of four TargetData variants.
 * The variants in each set differ in cloth colour, and the last one in each passes null where the
 * others pass "lighting.png". powerMode, set once in the constructor, decides which set
 * getTableVariants returns. PracticeGame indexes into that set with its option index.
 */
package com.zalnevan.games.snooker;

import com.zalnevan.engine.TargetData;
import com.zalnevan.core.score.MatchState;

import java.awt.Color;
import java.util.List;

/**
 * snooker table configuration
 */
public class SnookerTableConfig implements MatchState {
    /**
     * Built once for 854 by 468 and shared by every variant in both arrays.
     */
    private static final List cushionPolygons = AbstractRack.createCushionPoints(854, 468);
    private static final List pocketPolygons = AbstractRack.createPockets(854, 468);
    /**
     * Used by the second regular variant and the first power variant.
     */
    private static final Color clothColour = new Color(17, 47, 93);
    private final TargetData[] tables = {
            new TargetData("regularquarter.png", 854, 468, "lighting.png", "regularmarkings.png", new Color(0, 99, 0), 0.00065d, 2.5d, 0.96d, 0.8d, cushionPolygons, pocketPolygons, true,
                    85d, 828d, 53d, 412d),
            new TargetData("regularquarter.png", 854, 468, "lighting.png", "regularmarkings.png", clothColour, 0.00065d, 2.5d, 0.96d, 0.8d, cushionPolygons, pocketPolygons, true,
                    85d, 828d, 53d, 412d),
            new TargetData("regularquarter.png", 854, 468, "lighting.png", "regularmarkings.png", new Color(46, 140, 128), 0.00065d, 2.5d, 0.96d, 0.8d, cushionPolygons, pocketPolygons, true,
                    85d, 828d, 53d, 412d),
            new TargetData("regularquarter.png", 854, 468, null, "regularmarkings.png", new Color(46, 137, 46), 0.00065d, 2.5d, 0.96d, 0.8d, cushionPolygons, pocketPolygons, true,
                    85d, 828d, 53d, 412d)
    };

    /**
     * Same order as tables except that the first two cloth colours are swapped and the marking
     * image is "regularpowermarkings.png".
     */
    private final TargetData[] powerTables = {
            new TargetData("regularquarter.png", 854, 468, "lighting.png", "regularpowermarkings.png", clothColour, 0.00065d, 2.5d, 0.96d, 0.8d, cushionPolygons, pocketPolygons, true,
                    85d, 828d, 53d, 412d),
            new TargetData("regularquarter.png", 854, 468, "lighting.png", "regularpowermarkings.png", new Color(0, 99, 0), 0.00065d, 2.5d, 0.96d, 0.8d, cushionPolygons, pocketPolygons, true,
                    85d, 828d, 53d, 412d),
            new TargetData("regularquarter.png", 854, 468, "lighting.png", "regularpowermarkings.png", new Color(46, 140, 128), 0.00065d, 2.5d, 0.96d, 0.8d, cushionPolygons, pocketPolygons, true,
                    85d, 828d, 53d, 412d),
            new TargetData("regularquarter.png", 854, 468, null, "regularpowermarkings.png", new Color(46, 137, 46), 0.00065d, 2.5d, 0.96d, 0.8d, cushionPolygons, pocketPolygons, true,
                    85d, 828d, 53d, 412d)
    };
    /**
     * Decides only which array getTableVariants returns. isPowerSnooker returns false regardless
     * of it.
     */
    private final boolean powerMode;

    /**
     * Returned unchanged by getMatchName.
     */
    private final String layoutName;


    public SnookerTableConfig(final String layoutName, final boolean powerMode) {
        this.layoutName = layoutName;
        this.powerMode = powerMode;
    }

   
    public final String getMatchName() {
        return layoutName;
    }

   
    /**
     * Returns the array field itself, so both modes give callers four variants to index from 0 to
     * 3.
     */
    public final TargetData[] getTableVariants() {
        if (powerMode) {
            return powerTables;
        }
        return tables;
    }

  
    public final double getPinkSpotX() {
        return 264.25d;
    }

    
    public final double getCentreX() {
        // The midpoint of 72 and the right cushion at 841: (72 + 841) / 2 = 456.5.
        return 456.5d;
    }

   
    public final double getRightCushionX() {
        // PracticeGame's line layout spreads the balls between 72 and this edge, keeping an eighth
        // of the span clear at each end.
        return 841d;
    }

   
    public final double getTopCushionY() {
        return 40d;
    }

    
    public final double getBottomCushionY() {
        return 425d;
    }

   
    public final double getMaxBallX() {
        // Matches the 828 passed to every TargetData.
        return 828d;
    }


    
    public final double getMaxBallY() {
        // Matches the 412 passed to every TargetData.
        return 412d;
    }


    
    public final double getCentreY() {
        // The midpoint of the top and bottom cushions: (40 + 425) / 2 = 232.5.
        return 232.5d;
    }

  
    public final double getBaulkLineX() {
        return 681d;
    }

    
    public final double getMinBallY() {
        // Matches the 53 passed to every TargetData.
        return 53d;
    }

  
    public final double getDRadius() {
        return 75d;
    }

   
    public final double getBlackSpotX() {
        return 143d;
    }


    public boolean isPowerSnooker() {
        return false;
    }

   
    /**
     * PracticeGame loads this count plus 7 balls onto the table.
     */
    public int getRedCount() {
        return 15;
    }
}
