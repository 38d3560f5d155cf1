/*
 * Runs a one-player snooker practice session. onSessionDetails picks a table variant, loads the
 * table and calls onGameStart, which lays out balls through setUpTable. setUpTable chooses one of
 * four layouts by shotStep modulo 4 and clears the frame counters. After each shot, onShotFinished
 * checks for fouls, adds the points of potted balls to the break and frame totals, respots through
 * placeBalls and picks the next target. When the frame ends it shows the frame stats and sets up
 * the table again. onResume moves to the next table variant and restarts practice.
 */
package com.zalnevan.games.snooker;

import com.zalnevan.client.Ball;
import com.zalnevan.client.BallType;
import com.zalnevan.client.BilliardTable;
import com.zalnevan.client.GameMessageManager;
import com.zalnevan.engine.SecureCounter;
import com.zalnevan.core.score.MatchState;
import com.zalnevan.core.score.PracticeDashboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import s.GameSessionDetails;
import s.PlayerBasic;

/**
 * abstract implementation for Snooker practice session games
 */
public abstract class PracticeGame extends AbstractRack {
    /**
     * Index into table.getTableVariants(); any value at or past the array length is replaced by 0.
     */
    private int optionIndex;
    /**
     * Counts setups. It only keeps counting when setUpTable runs again before any shot is taken.
     * Each shot clears setupDone, so the next setup starts again from the full rack.
     */
    private int shotStep;
    /**
     * Shots in the current frame, reset at each setup. It is the denominator of the success rate.
     */
    private int shotCount;
    /**
     * Shots in the frame with no foul that potted at least one ball.
     */
    private int successfulShots;
    /**
     * Points potted in the current frame, shown in the frame stats.
     */
    private final SecureCounter framePoints = new SecureCounter();
    /**
     * Points in the current break. It is cleared on a foul, on a shot that pots nothing, or when
     * the black is potted while it is the target.
     */
    private final SecureCounter breakPoints = new SecureCounter();
    /**
     * The ball type the next shot must hit. COLOUR accepts any non-red. Any type updateDisplay has
     * no label for shows "Finished frame". It stays null until the first setup.
     */
    private BallType target;
    /**
     * True from the end of setUpTable until the next shot finishes. setUpTable uses it to decide
     * whether shotStep carries on or goes back to 0.
     */
    private boolean setupDone;


    public PracticeGame(final MatchState table) {
        super(table);
    }

    @Override
    public final void onSessionDetails(final GameMessageManager gameSession, final BilliardTable billiardTable,
                                       final int gameOptions, final GameSessionDetails matchDetails) {
        // The dashboard is built on the session and passed to attachSession before the table is
        // loaded.
        final PracticeDashboard view = new PracticeDashboard(gameSession);
        attachSession(matchDetails, view);
        // Example: with 4 variants, gameOptions 5 is logged and replaced by 0.
        optionIndex = gameOptions;
        if (optionIndex >= table.getTableVariants().length) {
            gameSession.logMessage("gameOptions index too high for " + getGameClass() + ", value " + optionIndex);
            optionIndex = 0;
        }
        // The ball count is the red count plus 7, which is 22 with the 15 reds of
        // SnookerTableConfig.
        billiardTable.loadTable(table.getTableVariants()[optionIndex], "Practice Table", table.getRedCount() + 7, false, createBalls(gameSession));
        gameSession.setDashboard(view);
        // target is still null on the first session, so this call returns without touching the
        // dashboard.
        updateDisplay();
        newTurnToken();
        // Starts the first frame with no player and a seed from 0 to 9999.
        onGameStart(gameSession, billiardTable, null, (int) (Math.random() * 10000));
    }


    @Override
    public final void onSessionEnd(final GameMessageManager gameSession,
                                       final BilliardTable billiardTable, final boolean rerack, final PlayerBasic player) {
    }

    @Override
    public final void onGameStart(final GameMessageManager gameSession,
                                   final BilliardTable billiardTable, final PlayerBasic player, final int positionSeed) {
        setUpTable(gameSession, billiardTable, positionSeed, false);
    }

    private void setUpTable(GameMessageManager gameSession, BilliardTable bt, int positionSeed, boolean playRackSound) {
        // A setup that follows a shot, or the very first one, starts again at layout 0.
        if (!setupDone) {
            shotStep = 0;
        }
        // Layout 0 is the full rack, with a red to hit first.
        if (shotStep % 4 == 0) {
            placeRack(bt, positionSeed, playRackSound);
            target = BallType.RED;
        } else if (shotStep % 4 == 1) {
            // spread all object balls in random order along one line of the table
            final Random random = new Random(positionSeed);
            final List<Ball> balls = new ArrayList<>();
            for (final Ball ball : bt.getBalls()) {
                if (!ball.isCueBall()) {
                    balls.add(ball);
                }
            }
            final int size = balls.size();
            // Example: with the right cushion at 841, span is 769, start is 168.125 and end is
            // 744.875. That spaces 21 object balls 28.8375 apart along y 232.5.
            final double span = table.getRightCushionX() - 72;
            final double start = 72 + span / 8;
            final double end = table.getRightCushionX() - span / 8;
            for (int index = 0; index < size; index++) {
                pickRandomAndRemove(balls, random).placeAt(index * (end - start) / (size - 1) + start, table.getCentreY());
            }
            bt.rackCueBall();
            bt.rack(false);
            target = BallType.RED;
        } else if (shotStep % 4 == 2) {
            // Layout 2 puts the colours on their spots with the reds out of play, and starts on
            // the yellow.
            resetBalls(bt);
            target = BallType.YELLOW;
        } else {
            // Layout 3 leaves only the reds on the table.
            placeRedsOnly(bt, positionSeed);
            target = BallType.RED;
        }
        // Every layout then clears the shot counts, the break and the frame points, and hands the
        // turn on.
        shotStep++;
        setupDone = true;
        successfulShots = 0;
        shotCount = 0;
        breakPoints.setValue(0);
        framePoints.setValue(0);
        updateDisplay();
        handleTurn(gameSession, bt, unknownPlayer);
    }


    @Override
    public final void onGameEnd(final GameMessageManager gameSession,
                                     final BilliardTable billiardTable, final PlayerBasic player) {
        throw new NoSuchMethodError();
    }

    @Override
    public final void onShotFinished(final GameMessageManager gameSession,
                                final BilliardTable bt, final long timeRemaining) {
        // Clearing this means the next setUpTable goes back to layout 0.
        setupDone = false;
        shotCount++;
        // Analyze balls
        final boolean ballBlack = bt.hasBallOfType(BallType.BLACK);
        final boolean ballPink = bt.hasBallOfType(BallType.PINK);
        final boolean ballBlue = bt.hasBallOfType(BallType.BLUE);
        final boolean ballBrown = bt.hasBallOfType(BallType.BROWN);
        final boolean ballGreen = bt.hasBallOfType(BallType.GREEN);
        final boolean ballYellow = bt.hasBallOfType(BallType.YELLOW);
        final boolean ballRed = bt.hasBallOfType(BallType.RED);
        final boolean ballColour = ballYellow || ballGreen || ballBrown || ballBlue || ballPink || ballBlack;
        // Determine if there was a foul
        boolean foul = false;
        // Each later check runs only while foul is still false, so only the first foul message is
        // sent.
        if (bt.isCueBallPocketed()) {
            foul = true;
            gameSession.sendMessageText("Foul, white pocketed");
        }
        // This null check also protects the getFirstBallHit() dereferences below, which are skipped
        // once foul is set.
        if (!foul && bt.getFirstBallHit() == null) {
            foul = true;
            gameSession.sendMessageText("Foul, hit no ball");
        }
        // A red was the target but a colour went down.
        if (!foul && ballColour && target == BallType.RED) {
            foul = true;
            gameSession.sendMessageText("Foul, potted wrong ball");
        }
        // Any colour was the target but a red went down.
        if (!foul && ballRed && target == BallType.COLOUR) {
            foul = true;
            gameSession.sendMessageText("Foul, potted wrong ball");
        }
        // A colour potted together with any other ball is a foul.
        if (!foul && ballColour && bt.getSunkBalls().size() > 1) {
            foul = true;
            gameSession.sendMessageText("Foul, potted wrong ball");
        }
        // The first potted ball must be the same type as the first ball hit.
        if (!foul && bt.getSunkBalls().size() > 0) {
            final Ball ball = (Ball) bt.getSunkBalls().get(0);
            if (bt.getFirstBallHit().getType() != ball.getType()) {
                foul = true;
                gameSession.sendMessageText("Foul, potted wrong ball");
            }
        }
        // Example: with target COLOUR, hitting blue first passes, but hitting red first is a foul.
        if (!foul && bt.getFirstBallHit().getType() != target) {
            if (target != BallType.COLOUR || bt.getFirstBallHit().getType() == BallType.RED) {
                foul = true;
                gameSession.sendMessageText("Foul, hit wrong ball");
            }
        }
        // Record scores
        if (!foul && (ballRed || ballColour)) {
            for (final Ball ball : (List<Ball>) bt.getSunkBalls()) {
                breakPoints.add(ball.getNumber());
                framePoints.add(ball.getNumber());
            }
            successfulShots++;
        }
        if (foul || (!ballRed && !ballColour) || (ballBlack && target == BallType.BLACK)) {
            // A break of 10 points or more is announced before it is cleared.
            if (breakPoints.getValue() >= 10) {
                gameSession.sendMessageText("Practice break of " + breakPoints.getValue() + " points");
            }
            breakPoints.setValue(0);
        }
        placeBalls(bt, target, ballBlack, ballPink, ballBlue, ballBrown, ballGreen, ballYellow, foul);
        // The frame ends when the black was the target and there was a foul or the black went
        // down, or when findTopmostColor returns NONE.
        final boolean gameOver = (target == BallType.BLACK && (foul || ballBlack)) || findTopmostColor(bt) == BallType.NONE;
        // After a foul, a shot with no red potted, or the end of the frame, the target becomes
        // findTopmostColor. After a clean red pot it becomes COLOUR if a colour is on the table.
        // Otherwise it is unchanged.
        if (!ballRed || foul || gameOver) {
            target = findTopmostColor(bt);
        } else if (hasColourOnTable(bt)) {
            target = BallType.COLOUR;
        }
        updateDisplay();
        if (gameOver) {
            double successRate = 0;
            if (shotCount > 0) {
                // Truncated to one decimal. Example: 7 of 9 gives 777.7, floored to 777, then
                // divided to 77.7.
                successRate = Math.floor((double) successfulShots / shotCount * 1000) / 10;
            }
            gameSession.sendMessageText("Frame stats: " + successfulShots + " successful shots out of " + shotCount + " (" + successRate + "%), " + framePoints.getValue() + " points scored");
            // The new frame uses a fresh random seed and plays the rack sound.
            setUpTable(gameSession, bt, (int) (Math.random() * 10000), true);
            return;
        }
        handleTurn(gameSession, bt, unknownPlayer);
    }

    private void updateDisplay() {
        // Returns while no frame has been set up.
        if (target == null) {
            return;
        }
        final String targetLabel;
        switch (target) {
            case RED:
                targetLabel = "red";
                break;
            case YELLOW:
                targetLabel = "yellow";
                break;
            case GREEN:
                targetLabel = "green";
                break;
            case BROWN:
                targetLabel = "brown";
                break;
            case BLUE:
                targetLabel = "blue";
                break;
            case PINK:
                targetLabel = "pink";
                break;
            case BLACK:
                targetLabel = "black";
                break;
            case COLOUR:
                targetLabel = "colour ball";
                break;
            default:
                targetLabel = null;
                break;
        }
        String showBreak = "";
        // The break shows only when positive, as in "Shooting at red (12)".
        if (breakPoints.getValue() > 0) {
            showBreak = " (" + breakPoints.getValue() + ")";
        }
        if (targetLabel == null) {
            ((PracticeDashboard) view).setNotice("Finished frame");
        } else {
            ((PracticeDashboard) view).setNotice("Shooting at " + targetLabel + showBreak);
        }
    }


    @Override
    public final int getMinPlayers() {
        throw new NoSuchMethodError();
    }

    @Override
    public final int getMaxPlayers() {
        throw new NoSuchMethodError();
    }

    @Override
    public final String describeGameSpecifics() {
        return "Practicing";
    }

    @Override
    public final boolean isRanked() {
        return false;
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
    public final void onPlayerJoined(final PlayerBasic player) {
        throw new NoSuchMethodError();
    }


    @Override
    public final void onResume(final GameMessageManager gameSession) {
        // move onto next option index
        optionIndex++;
        // Wraps around. With 4 variants, index 3 goes to 0.
        if (optionIndex >= table.getTableVariants().length) {
            optionIndex = 0;
        }
        // The new index is stored as the option before practice restarts.
        gameSession.setGameOption(getDescription(), optionIndex);
        gameSession.restartPractice();
    }

    private void resetBalls(final BilliardTable bt) {
        // Called before any red is sent back to the rack with placeBallInRack.
        bt.resetRackIndex();
        for (final Ball ball : bt.getBalls()) {
            if (ball.getType() == BallType.RED) {
                ball.setOutOfPlay();
                bt.placeBallInRack(ball);
            } else if (ball.getType() != BallType.CUE_BALL) {
                placeColor(ball);
            }
        }
        bt.rackCueBall();
        bt.rack(false);
    }

    private void placeRedsOnly(BilliardTable bt, int seed) {
        // Racks everything first, then takes every colour out of play, leaving the reds and the
        // cue ball.
        placeRack(bt, seed, false);
        for (Ball ball : bt.getBalls()) {
            if (ball.getType() == BallType.RED || ball.getType() == BallType.CUE_BALL) {
                continue;
            }
            ball.setOutOfPlay();
            bt.placeBallInRack(ball);
        }
        bt.rack(false);
    }

    @Override
    public final boolean isMultiRound() {
        return true;
    }

    /**
     * True when any ball other than the cue ball and the reds is still on the table.
     */
    private static boolean hasColourOnTable(BilliardTable bt) {
        for (Ball b : bt.getBalls()) {
            if (b.isOnTable() && !b.isCueBall() && b.getType() != BallType.RED) {
                return true;
            }
        }
        return false;
    }


}
