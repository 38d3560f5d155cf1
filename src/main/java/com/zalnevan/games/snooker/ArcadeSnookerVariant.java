/*
 * Snooker session built on the fixed arcade table settings, named as arcade snooker practice.
 */
package com.zalnevan.games.snooker;

public final class ArcadeSnookerVariant extends SnookerSession {

    public ArcadeSnookerVariant() {
        super(new ArcadeTableSetup());
    }

    @Override
    public final String getGameClass() {
        return "Arcade Snooker";
    }

    @Override
    public final String getGameName() {
        return "Practice Arcade";
    }
}
