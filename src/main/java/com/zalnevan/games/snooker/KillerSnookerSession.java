/*
 * Killer snooker on the arcade table settings: it builds nine reds, a black and a cue ball, racks
 * them in a seeded, jittered triangle behind the pink spot, and limits where the cue ball may be
 * placed.
 */
package com.zalnevan.games.snooker;

import com.zalnevan.client.Ball;
import com.zalnevan.client.BallType;
import com.zalnevan.client.BilliardTable;
import com.zalnevan.client.Vector3;
import com.zalnevan.core.score.KillerGame;
import com.zalnevan.core.score.MatchState;

import java.util.Random;

public final class KillerSnookerSession extends KillerGame {

    public KillerSnookerSession() {
        super(new ArcadeTableSetup());
    }

    @Override
    public final Ball[] getBalls() {
        // Indexes 0 to 8 are reds, 9 the black and 10 the cue ball; placeBalls relies on this
        // order.
        Ball[] balls = new Ball[11];
        for (int i = 0; i < 9; i++) {
            balls[i] = new Ball(10.0, 0xFFB50000, BallType.RED);
        }

        balls[9] = new Ball(10.0, 0xFF000000, BallType.BLACK);
        balls[10] = new Ball(10.0, 0xFFDFE0DD, BallType.CUE_BALL, 0, 10);
        return balls;
    }

    @Override
    public final void placeBalls(BilliardTable table, int seed, boolean playRackSound) {
        MatchState st = settings;
        Ball[] balls = table.getBalls();
        Vector3 arr;

        // Row spacing is 10·√3 ≈ 17.32 plus a 0.5 gap, about 17.82; the vertical offsets add the
        // same 0.25 gap per half step, 10.25 each.
        double tesselation = (2 * 5 * Math.sqrt(3)) + (2 * 0.25);
        Random random = new Random(seed);
        // With the arcade pink spot at 226 the apex sits at 205.999, each later row 17.82 closer
        // to x = 0, and y is 191.5.
        double x = st.getPinkSpotX() - (2 * 10) - 0.001;
        double y = st.getCentreY();

        // triangle of reds, with the black in the middle of the third row
        arr = randomVector(random);
        // Each ball takes its own draw from the seeded Random, so the same seed gives the same
        // rack.
        balls[0].placeAt(x + arr.getXComponent(), y + arr.getYComponent());
        x -= tesselation;
        arr = randomVector(random);
        balls[1].placeAt(x + arr.getXComponent(), y + arr.getYComponent() - 10 - 0.25);
        arr = randomVector(random);
        balls[2].placeAt(x + arr.getXComponent(), y + arr.getYComponent() + 10 + 0.25);
        x -= tesselation;
        arr = randomVector(random);
        balls[3].placeAt(x + arr.getXComponent(), y + arr.getYComponent() - (2 * 10) - (2 * 0.25));
        arr = randomVector(random);
        balls[9].placeAt(x + arr.getXComponent(), y + arr.getYComponent());
        arr = randomVector(random);
        balls[4].placeAt(x + arr.getXComponent(), y + arr.getYComponent() + (2 * 10) + (2 * 0.25));

        x -= tesselation;
        arr = randomVector(random);
        balls[5].placeAt(x + arr.getXComponent(), y + arr.getYComponent() - (3 * 10) - (3 * 0.25));
        arr = randomVector(random);
        balls[6].placeAt(x + arr.getXComponent(), y + arr.getYComponent() - 10 - 0.25);
        arr = randomVector(random);
        balls[7].placeAt(x + arr.getXComponent(), y + arr.getYComponent() + 10 + 0.25);
        arr = randomVector(random);
        balls[8].placeAt(x + arr.getXComponent(), y + arr.getYComponent() + (3 * 10) + (3 * 0.25));
        // The cue ball goes just past the baulk line without jitter; with a radius of 10 this is
        // 574 + 2 = 576.
        x = st.getBaulkLineX() + 2.0 * table.getCueBall().getRadius() * 0.1;
        table.getCueBall().placeAt(x, y);
        table.getCueBall().setHighlighted(true);
        table.rack(playRackSound);
    }

    @Override
    public final String getRulesetName() {
        return settings.getMatchName();
    }

    @Override
    public final String getCueBallName() {
        return "pocketed";
    }

    @Override
    public final String getShotPrefix() {
        return "Frame";
    }

    @Override
    public final boolean isValidCueBallPosition(double x, double y) {
        MatchState st = settings;
        // On the break the position must pass AbstractRack.isInside; otherwise it must lie right
        // of x = 82 and 10 inside the right, top and bottom cushions, which for the arcade setup
        // means 82 < x < 678 and 52 < y < 331.
        if (breakShot) {
            return AbstractRack.isInside(x, y, st);
        } else {
            return x > 82.0 && x < st.getRightCushionX() - 2 * 5
                    && y > st.getTopCushionY() + 2 * 5 && y < st.getBottomCushionY() - 2 * 5;
        }
    }

    @Override
    public final String getGameName() {
        return "Practice Arcade";
    }

    @Override
    public final String getDescription() {
        return "killer-snooker-games";
    }
}
