/*
 * Names a regular-table practice session built on a non-power SnookerTableConfig with layout name
 * "regular-snooker-games".
 */
package com.zalnevan.games.snooker;

/**
 * practice session on the regular snooker table
 */
public final class RegularSnookerPractice extends SnookerSession {


    public RegularSnookerPractice() {
        super(new SnookerTableConfig("regular-snooker-games", false));
    }


    @Override
    public final String getGameClass() {
        return "Regular Snooker";
    }

    @Override
    public final String getGameName() {
        return "Practice Regular";
    }
}
