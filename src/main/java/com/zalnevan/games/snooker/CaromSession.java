/*
 * Runs a two-player three-cushion carom game with three balls: a lag decides who breaks, then each
 * three-cushion shot scores a point and extends the run, and a miss passes the turn and closes
 * that player's inning. onShotFinished drives all of this, swapping which of the two white balls
 * is the cue ball through assignBallColours and deciding the game on equal innings once someone
 * has five points. Points, run and innings live in this class, while match scores, the leaver
 * flags and the final report come from TwoPlayerSession through reportResult.
 */
package com.zalnevan.games.snooker;

import com.zalnevan.client.Ball;
import com.zalnevan.client.BallType;
import com.zalnevan.client.BilliardTable;
import com.zalnevan.client.Cushion;
import com.zalnevan.client.GameMessageManager;
import com.zalnevan.client.Vector3;
import com.zalnevan.core.score.PlayerPairPanel;
import com.zalnevan.core.score.TwoPlayerSession;
import com.zalnevan.engine.SecureCounter;
import com.zalnevan.engine.TargetData;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Random;

import s.GameSessionDetails;
import s.PlayerBasic;

public final class CaromSession extends TwoPlayerSession {

    /**
     * Shared by both table configs, which have no pockets.
     */
    private static final List cushionPath;
    // cushion the lag shot has to touch exactly once
    private static final Cushion bottomCushion;
    static final TargetData[] tableConfigs;

    static {
        cushionPath = Cushion.buildCushions(new double[]{
            43, 43,
            657, 43,
            657, 350,
            43, 350
        }, 12.0);
        bottomCushion = (Cushion) cushionPath.get(3);
        // The two configs differ only in cloth colour; onSessionDetails picks one by table index.
        tableConfigs = new TargetData[]{
            new TargetData("caromquarter.png", 700, 394, "lighting.png", null, new Color(9, 76, 9), 0.00053, 2.4, 0.98, 0.92, cushionPath, TargetData.EMPTY, false, 0.0, 0.0, 0.0, 0.0),
            new TargetData("caromquarter.png", 700, 394, "lighting.png", null, new Color(14, 88, 123), 0.00053, 2.4, 0.98, 0.92, cushionPath, TargetData.EMPTY, false, 0.0, 0.0, 0.0, 0.0)
        };
    }

    /**
     * seed is kept from onGameStart so the break layout after the lag repeats the same jitter; the
     * innings fields count misses by each player.
     */
    private int seed, playerOneInnings, playerTwoInnings;
    private boolean lagInProgress, breakInProgress;
    /**
     * -1 until that player has lagged, otherwise the cue ball's x where the lag stopped.
     */
    private double playerOneLagPosition, playerTwoLagPosition;
    /**
     * Points within the current game, separate from the match scores scoreOne and scoreTwo.
     */
    private final SecureCounter playerOnePoints = new SecureCounter(), playerTwoPoints = new SecureCounter();
    private final SecureCounter currentRun = new SecureCounter();

    @Override
    public final void onSessionDetails(GameMessageManager manager, BilliardTable table,
            int tableIndex, GameSessionDetails details) {
        // Spectators skip the player-count check and only watch.
        watchingOnly = details.lacksPlayer(manager);

        if (!watchingOnly
                && details.getPlayerCount() != 2) {
            throw new RuntimeException("Carom- server attempted to start game with "
                    + "incorrect players - " + details.getPlayerCount());
        }

        // A spectator may receive fewer than two players, so each is read only if present.
        if (details.getPlayerCount() > 0) {
            playerOne = details.getPlayer(0);
        }
        if (details.getPlayerCount() > 1) {
            playerTwo = details.getPlayer(1);
        }

        PlayerPairPanel scoreboard = new PlayerPairPanel(manager, "Carom", playerOne, playerTwo, false, false);
        attachSession(details, scoreboard);

        String banner = watchingOnly ? "Watching Game (please wait for next game)"
                : null;
        // The balls are first laid out in lag position with seed 0 and no rack sound; the real
        // layout comes when the game starts.
        table.loadTable(tableConfigs[tableIndex], banner, 0, true, createBalls(manager));
        placeBalls(table, 0, true, true, false);

        manager.setDashboard(scoreboard);

        refreshDisplay();

        manager.sendMessageText(details.getServerComment());

        if (!watchingOnly) {
            if (!canPlay()) {
                manager.sendMessageText("Games will start automatically in this match");
            }
        } else {
            manager.sendMessageText("You start to watch Carom");
        }

        if (watchingOnly) {
            manager.sendMessageText("You must wait until the start of the next game before you can watch the play");
        }

        beginGame(manager, table, details.isSendStartGameClick(), true);
    }

    /**
     * An exploit during a started game throws; otherwise an unfinished match is reported as
     * abandoned before the result is shown.
     */
    @Override
    public final void onSessionEnd(GameMessageManager manager,
            BilliardTable table, boolean userExploited, PlayerBasic player) {
        manager.stopShotTimer();
        if (!watchingOnly) {
            if (userExploited && started.get()) {
                String msg = player != null ? player.getName() : "[null]";
                throw new RuntimeException("Carom endGameSession() (userExploited "
                        + "&& gameInProgress) caused by " + msg);
            } else if (userExploited) {
                boolean queueComplete = sessionDetails.getDesiredWinTotal() == 0 || Math.max(scoreOne, scoreTwo) >= sessionDetails.getDesiredWinTotal();
                if (!queueComplete) {
                    if (manager.isCurrentPlayer(playerOne)) {
                        manager.sendOpponentLeft(playerOne, playerTwo, sessionDetails);
                    } else {
                        manager.sendOpponentLeft(playerTwo, playerOne, sessionDetails);
                    }
                }
            }
        }
        showResult(manager, player);
    }

    @Override
    public final void onGameStart(GameMessageManager manager,
            BilliardTable table, PlayerBasic player, int seed) {
        // The given player lags first, with ball 0 as cue ball if that is player one; the seed
        // fixes the jitter.
        placeBalls(table, seed, player.equals(playerOne), true, true);
        currentPlayer = player;
        started.set(true);

        // reset the lag, innings and run state
        playerOneInnings = 0;
        playerTwoInnings = 0;
        playerOnePoints.setValue(0);
        playerTwoPoints.setValue(0);
        currentRun.setValue(0);
        // -1 marks a lag not yet played; onShotFinished tests for values below zero.
        playerOneLagPosition = -1;
        playerTwoLagPosition = -1;
        breakInProgress = false;
        lagInProgress = true;
        // The bottom cushion's hit count is judged after each lag shot, so it starts from zero
        // here.
        bottomCushion.resetHitCount();

        this.seed = seed;
        if (watchingOnly) {
            table.setMessage("Watching Game");
            // Spectators see the game as already ended.
            ended = true;
        }

        refreshDisplay();
        handleTurn(manager, table, currentPlayer);
        manager.startShotTimer(getToken(), sessionDetails.getShotTimeLimit(),
                manager.isCurrentPlayer(currentPlayer));
    }

    /**
     * Three balls of size 12: two picture-based whites, one starting as cue ball and one as the
     * second ball, and a red with a fixed colour.
     */
    static Ball[] createBalls(GameMessageManager manager) {
        BufferedImage ballPicture = manager.loadBufferedImage("balls.png", true);
        Ball[] ret = new Ball[3];
        ret[0] = new Ball(12.0, ballPicture, 0, BallType.CUE_BALL, 1, -1);
        ret[1] = new Ball(12.0, ballPicture, 1, BallType.CAROM_SECOND_BALL, 2, -1);
        ret[2] = new Ball(12.0, 0xFFB50000, BallType.RED, 3, -1);
        return ret;
    }

    public static void placeBalls(BilliardTable table, int seed, boolean playerOne, boolean lag, boolean playRackSound) {
        Ball[] balls = table.getBalls();

        Random random = new Random(seed);
        Vector3 randomVector = randomVectorScaled(random, 1.0);

        double y = !lag && !playerOne ? 196.5 : 248.5;
        balls[0].placeAt(533 + randomVector.getXComponent(), y + randomVector.getYComponent());
        // Player one shoots ball 0; for player two ball 1 becomes the cue ball.
        balls[0].setType(playerOne ? BallType.CUE_BALL : BallType.CAROM_SECOND_BALL);

        randomVector = randomVectorScaled(random, 1.0);

        y = !lag && playerOne ? 196.5 : 144.5;
        balls[1].placeAt(533 + randomVector.getXComponent(), y + randomVector.getYComponent());
        balls[1].setType(playerOne ? BallType.CAROM_SECOND_BALL : BallType.CUE_BALL);

        randomVector = randomVectorScaled(random, 1.0);

        balls[2].placeAt(227 + randomVector.getXComponent(), 196.5 + randomVector.getYComponent());

        table.rack(playRackSound);
    }

    @Override
    public final boolean isPlacingCueBall() {
        return false;
    }

    @Override
    public final boolean isValidCueBallPosition(double x, double y) {
        throw new java.lang.NoSuchMethodError();
    }

    // assessment of gameplay
    @Override
    public final void onShotFinished(GameMessageManager manager, BilliardTable table, long time) {
        boolean playerOneShot = currentPlayer.equals(playerOne);
        boolean scored = false;

        boolean gameOver = false;
        // Both players lag in turn; a lag is fouled by touching a ball, by hitting the bottom
        // cushion zero or several times, or by stopping in the other player's half. Only the first
        // fault found is announced.
        if (lagInProgress) {
            boolean brokenRules = false;
            if (table.getFirstBallHit() != null) {
                manager.sendMessageText(currentPlayer.getName() + " hit "
                        + "another ball (foul lag)");
                brokenRules = true;
            }

            if (!brokenRules && bottomCushion.getHitCount() == 0) {
                manager.sendMessageText(currentPlayer.getName() + " did not"
                        + " connect with bottom cushion (foul lag)");
                brokenRules = true;
            }

            if (!brokenRules && bottomCushion.getHitCount() > 1) {
                manager.sendMessageText(currentPlayer.getName() + " hit"
                        + " bottom cushion more than once (foul lag)");
                brokenRules = true;
            }

            // Player one's ball starts at y 248.5 and must end at y of at least 196.5; player
            // two's must end at no more than 196.5.
            if (!brokenRules && (playerOneShot && table.getCueBall().getY() < 196.5
                    || !playerOneShot && table.getCueBall().getY() > 196.5)) {
                manager.sendMessageText(currentPlayer.getName() + " landed in"
                        + " opponent's half (foul lag)");
                brokenRules = true;
            }

            // The x is recorded even for a foul lag.
            if (playerOneShot) {
                playerOneLagPosition = table.getCueBall().getX();
            } else {
                playerTwoLagPosition = table.getCueBall().getX();
            }

            // Only a clean lag while a player has yet to lag hands the table to the other player;
            // a foul ends the lag at once.
            if (!brokenRules && (playerOneLagPosition < 0 || playerTwoLagPosition < 0)) {
                // the other player still has to lag
                currentPlayer = playerOneShot ? playerTwo : playerOne;
                assignBallColours(!playerOneShot, table);

                bottomCushion.resetHitCount();
            } else {
                // a foul lag gives the break to the opponent
                if (brokenRules) {
                    playerOneShot = !playerOneShot;
                } else {
                    // The larger x wins; a tie, e.g. 610 against 610, goes to player two.
                    playerOneShot = playerOneLagPosition > playerTwoLagPosition;
                }

                if (playerOneShot) {
                    manager.sendMessageText(playerOne.getName() + " won lag");
                } else {
                    manager.sendMessageText(playerTwo.getName() + " won lag");
                }

                // The balls are re-laid with the kept seed in the break layout for the lag winner.
                placeBalls(table, seed, playerOneShot, false, true);
                lagInProgress = false;
                breakInProgress = true;
                currentPlayer = playerOneShot ? playerOne : playerTwo;
                assignBallColours(playerOneShot, table);
            }
        } else {
            // After the lag, a point is scored when the table reports a three-cushion shot.
            scored = table.isThreeCushion();
            if (breakInProgress) {
                // On the break the first ball hit must be the red and no cushion may come before
                // contact; either fault cancels the point. A shot that hits no ball passes the
                // first test.
                if (table.getFirstBallHit() != null
                        && !(table.getFirstBallHit().getType() == BallType.RED)) {
                    scored = false;
                    manager.sendMessageText(currentPlayer.getName() + " did not hit the red ball first on the break");
                } else if (table.hasCushionBeforeContact()) {
                    scored = false;
                    manager.sendMessageText(currentPlayer.getName() + " hit cushions before the red ball on the break");
                }
                breakInProgress = false;
            }

            if (scored) {
                currentRun.add(1);
                if (playerOneShot) {
                    playerOnePoints.add(1);
                } else {
                    playerTwoPoints.add(1);
                }
            } else {
                // A run of two or more is announced on every client but sent as a sub-game result
                // only from the client of the player who made it.
                if (currentRun.getValue() >= 2) {
                    manager.sendMessageText(currentPlayer.getName() + " got a run of " + currentRun.getValue() + " points");
                }

                if (currentRun.getValue() >= 2 && manager.isCurrentPlayer(currentPlayer)) {
                    manager.sendSubGameResult("carom-games", "run", String.valueOf(currentRun.getValue()));
                }
                currentRun.setValue(0);

                currentPlayer = playerOneShot ? playerTwo : playerOne;
                assignBallColours(!playerOneShot, table);

                if (playerOneShot) {
                    playerOneInnings++;
                } else {
                    playerTwoInnings++;
                }
            }

            // Checked only after a miss, so a scoring player keeps shooting. E.g. player one
            // misses at 5-3 with innings 4-3: unequal, play goes on; if player two then misses at
            // 5-4, innings are 4-4 and player one wins.
            if (!scored && (playerOnePoints.getValue() >= 5 || playerTwoPoints.getValue() >= 5)) {
                // the game is only decided on equal innings
                if (playerOneInnings == playerTwoInnings) {
                    if (playerOnePoints.getValue() != playerTwoPoints.getValue()) {
                        reportResult(manager, playerOnePoints.getValue() > playerTwoPoints.getValue(), false);
                        gameOver = true;
                        currentPlayer = null;
                    } else if (!playerOneLeft && !playerTwoLeft) {
                        manager.sendMessageText("Game tied, gameplay continues");
                    }
                } else if (!playerOneLeft && !playerTwoLeft) {
                    manager.sendMessageText("Innings are unequal");
                }
            }
        }

        // With a player gone, the game ends at the first miss; player one is named winner if
        // player two left, otherwise player two.
        if (!scored && !gameOver && (playerOneLeft || playerTwoLeft)) {
            reportResult(manager, playerTwoLeft, true);
            gameOver = true;
            currentPlayer = null;
        } else if (!gameOver) {
            handleTurn(manager, table, currentPlayer);
        }

        refreshDisplay();
        // The flag passed with the timer says whether this client holds the turn.
        if (!gameOver) {
            manager.startShotTimer(getToken(), sessionDetails.getShotTimeLimit(),
                    manager.isCurrentPlayer(currentPlayer));
        }
    }

    /**
     * Passes the turn to the other ball, as a miss does: player one's ball (id 1) becomes the cue
     * ball if ball id 2 was the cue ball, and the reverse.
     */
    protected static void assignBallColoursToCurrentPlayer(BilliardTable table) {
        // Ball id 2 being the cue ball means player two just shot, so player one gets the turn.
        boolean playerOneShot = table.findBallById(2).isCueBall();
        assignBallColours(playerOneShot, table);
    }

    private static void assignBallColours(boolean playerOneShot, BilliardTable table) {
        if (playerOneShot) {
            table.findBallById(1).setType(BallType.CUE_BALL);
            table.findBallById(2).setType(BallType.CAROM_SECOND_BALL);
        } else {
            table.findBallById(1).setType(BallType.CAROM_SECOND_BALL);
            table.findBallById(2).setType(BallType.CUE_BALL);
        }
    }

    @Override
    protected final void refreshDisplay() {
        // Shows "to lag", "to break", "run N" while a run is going, or nothing.
        String indicator = lagInProgress ? "to lag"
                : breakInProgress ? "to break" : currentRun.getValue() > 0
                ? "run " + currentRun.getValue() : "";
        updateScoreboard(playerOnePoints.getValue(), playerTwoPoints.getValue(), indicator);
    }

    @Override
    public final String describeGameSpecifics() {
        return "Carom";
    }

    @Override
    public final String getGameClass() {
        return "Carom";
    }

    @Override
    public final String getGameName() {
        return "Carom Practice";
    }

    @Override
    public final double getRandomCueBallX() {
        // Uniform in [73, 687); the y below is uniform in [43, 350).
        return Math.random() * 614.0 + 73.0;
    }

    @Override
    public final double getRandomCueBallY() {
        return Math.random() * 307.0 + 43.0;
    }

    private void reportResult(GameMessageManager manager, boolean playerOneWins, boolean byDefault) {
        PlayerBasic winner;
        PlayerBasic loser;
        if (playerOneWins) {
            winner = playerOne;
            loser = playerTwo;
        } else {
            winner = playerTwo;
            loser = playerOne;
        }

        // Only the winner's client reports; the other client clears the turn state instead.
        if (manager.isCurrentPlayer(winner)) {
            // For the players at index 0 and 1: name, shots as points plus innings, and points,
            // e.g. 5 points and 4 innings give "A,9,5".
            String result = getPlayer(0).getName() + "," + (playerOnePoints.getValue() + playerOneInnings) + "," + playerOnePoints.getValue() + ":" + getPlayer(1).getName() + "," + (playerTwoPoints.getValue() + playerTwoInnings) + "," + playerTwoPoints.getValue();
            manager.sendGroupSubGameResult("carom-games", "shotsAndSuccess", result);
            // Match scores after this game, with the winner's game counted.
            int scoreForWinner = (playerOneWins ? scoreOne : scoreTwo) + 1;
            int scoreForLoser = playerOneWins ? scoreTwo : scoreOne;
            // winnerPoints and loserPoints hold the winner's and loser's points in this game. For
            // example, the score sheet reads "A (2) 5-3 (1) B".
            int winnerPoints = playerOneWins ? playerOnePoints.getValue() : playerTwoPoints.getValue();
            int loserPoints = playerOneWins ? playerTwoPoints.getValue() : playerOnePoints.getValue();
            String concession = byDefault ? " (by default, " + loser.getName() + " left the game)" : "";
            String scoreSheet = winner.getName() + " (" + scoreForWinner + ")" + " " + winnerPoints + "-" + loserPoints + " (" + scoreForLoser + ")" + " " + loser.getName() + concession;
            manager.endGameWithOpponent("carom-games", winner, loser, sessionDetails, byDefault, Math.max(scoreForWinner, scoreForLoser),
                    gamesPlayed + 1, sessionDetails.getStake(), scoreSheet);
        } else {
            resetTurn();
        }
    }

    @Override
    public final String getDescription() {
        return "carom-games";
    }

    @Override
    public final void reportRun(GameMessageManager manager) {
        // Runs shorter than two are neither announced nor sent.
        if (currentRun.getValue() >= 2) {
            manager.sendMessageText(currentPlayer.getName()
                    + " got a run of " + currentRun.getValue() + " points");
        }

        if (currentRun.getValue() >= 2
                && manager.isCurrentPlayer(currentPlayer)) {
            manager.sendSubGameResult("carom-games", "run", String.valueOf(currentRun.getValue()));
        }
    }

    @Override
    public final PlayerPairPanel getScoreboard() {
        return (PlayerPairPanel) view;
    }

    @Override
    public final boolean isRanked() {
        return true;
    }
}
