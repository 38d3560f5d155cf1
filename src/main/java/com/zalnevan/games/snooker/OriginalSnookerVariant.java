/*
 * Snooker session built on OriginalSnookerTable settings, named as original snooker practice.
 */
package com.zalnevan.games.snooker;

public final class OriginalSnookerVariant extends SnookerSession {

    public OriginalSnookerVariant() {
        super(new OriginalSnookerTable());
    }

    @Override
    public final String getGameName() {
        return "Practice Original";
    }

    @Override
    public final String getGameClass() {
        return "Original Snooker";
    }
}
