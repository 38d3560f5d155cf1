/*
 * Runs the shared flow of a two-player match on top of GameLogic: it records players one and two,
 * counts games won in scoreOne and scoreTwo, and tracks whose turn it is in currentPlayer.
 * onGameEnd adds a won game, clears the turn with resetTurn and starts the next game, while
 * onPlayerQuit and onSessionEnd close the match early when a player leaves. Subclasses supply the
 * scoreboard panel, the run report and refreshDisplay, which is called after each join and each
 * game end.
 */
package com.zalnevan.core.score;

import com.zalnevan.client.BilliardTable;
import com.zalnevan.client.GameMessageManager;
import com.zalnevan.engine.GameLogic;

import s.PlayerBasic;

public abstract class TwoPlayerSession extends GameLogic {

    // set when the player has left the game
    protected boolean playerOneLeft, playerTwoLeft;

    // whether each player has clicked yet
    private boolean playerOneClicked, playerTwoClicked;

    /**
     * currentPlayer is null between games and after resetTurn, and onPlayerQuit and
     * updateScoreboard treat null as nobody holding the turn.
     */
    protected PlayerBasic playerOne, playerTwo, currentPlayer;

    /**
     * Games won in the match, not points within a game.
     */
    protected int scoreOne, scoreTwo;

    @Override
    public void onSessionEnd(GameMessageManager manager,
            BilliardTable table, boolean userExploited, PlayerBasic player) {
        manager.stopShotTimer();
        if (!watchingOnly) {
            // A user exploit while a game is started stops the session with an exception instead
            // of showing the result.
            if (userExploited && started.get()) {
                String msg = player != null ? player.getName() : "[null]";
                throw new RuntimeException("Carom endGameSession() (userExploited "
                        + "&& gameInProgress) caused by " + msg);
            } else if (userExploited) {
                // The match is complete when no win total is set (zero) or the leader has reached
                // it, e.g. a target of 3 with scores 3-1; only an incomplete match is reported as
                // abandoned.
                boolean queueComplete = sessionDetails.getDesiredWinTotal() == 0
                        || Math.max(scoreOne, scoreTwo) >= sessionDetails.getDesiredWinTotal();
                if (!queueComplete) {
                    // The local player is sent as the one who stayed and the other as the one who
                    // left.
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
    public final void onPlayerQuit(final GameMessageManager manager,
            BilliardTable table, PlayerBasic player) {
        manager.sendMessageText(player.getName() + " has left the game");
        // A quit from anyone other than the two players is treated as an error.
        if (playerOne.equals(player)) {
            playerOneLeft = true;
        } else if (playerTwo.equals(player)) {
            playerTwoLeft = true;
        } else {
            throw new RuntimeException("gamePlayerLeft() unable to find "
                    + player.getName() + " in game between "
                    + playerOne.getName() + " and " + playerTwo.getName());
        }

        boolean tournamentIntegrity = sessionDetails.isTournament() && manager.isAutoWin();
        // The game is ended at once if nobody holds the turn, if the leaver holds it, or if this
        // is a tournament and automatic win is on. Otherwise the remaining player finishes
        // the break.
        if (currentPlayer == null || currentPlayer.equals(player) || tournamentIntegrity) {
            clearToken();
            manager.stopShotTimer();

            PlayerBasic winner, loser;
            // The player who did not leave wins; if both flags are set, player two is named
            // winner.
            if (playerOneLeft) {
                winner = playerTwo;
                loser = playerOne;
            } else {
                winner = playerOne;
                loser = playerTwo;
            }

            manager.isCurrentPlayer(winner);
            reportRun(manager);
            // Only the winner's client ends the match, so the result is sent once.
            if (manager.isCurrentPlayer(winner)) {
                // The winner's match score counts this game, e.g. scores 2-1 with player two
                // leaving give 3 and 1, and the comment reads "B (1) loses to A (3) (by default, B
                // left the game)".
                int scoreForWinner = (playerOneLeft ? scoreTwo : scoreOne) + 1;
                int scoreForLoser = playerOneLeft ? scoreOne : scoreTwo;

                String winnerText = winner.getName() + " ("
                        + scoreForWinner + ")";
                String loserText = loser.getName() + " ("
                        + scoreForLoser + ")";

                String comment = loserText
                        + " loses to " + winnerText;
                comment += " (by default, " + loser.getName()
                        + " left the game)";

                manager.endGameWithOpponent(getDescription(), winner, loser,
                        sessionDetails, false, Math.max(scoreForWinner, scoreForLoser), gamesPlayed + 1,
                        sessionDetails.getStake(), comment);
            }
        } else {
            manager.sendMessageText(currentPlayer.getName() + " can play on"
                    + " until finish of break, at that point a default win is awarded");
            // The client holding the turn turns off automatic start so the break can be finished;
            // other clients drop their token.
            if (manager.isCurrentPlayer(currentPlayer)) {
                getScoreboard().setAutoStart(false);
            } else {
                clearToken();
            }
        }
    }

    // reports the current run before a game is ended by default
    protected abstract void reportRun(GameMessageManager manager);

    public abstract PlayerPairPanel getScoreboard();

    @Override
    public final void onPlayerJoined(PlayerBasic player) {
        if (player.equals(playerOne)) {
            playerOneClicked = true;
        }
        if (player.equals(playerTwo)) {
            playerTwoClicked = true;
        }
        refreshDisplay();
    }

    protected abstract void refreshDisplay();

    @Override
    public final int getMinPlayers() {
        return 2;
    }

    @Override
    public final int getMaxPlayers() {
        return 2;
    }

    @Override
    public final void onGameEnd(GameMessageManager manager,
            BilliardTable table, PlayerBasic player) {
        // count the game won by the player and start the next one
        gamesPlayed++;
        if (player.equals(playerOne)) {
            scoreOne++;
        } else if (player.equals(playerTwo)) {
            scoreTwo++;
        } else {
            throw new RuntimeException("Unknown winner: " + player.getName());
        }

        resetTurn();
        getScoreboard().setScores(scoreOne, scoreTwo);
        // The last argument is true only while neither player has left.
        beginGame(manager, table, false, !playerOneLeft && !playerTwoLeft);
        refreshDisplay();
    }

    /**
     * Turning auto start back on undoes the setting made by onPlayerQuit.
     */
    public final void resetTurn() {
        getScoreboard().setAutoStart(true);
        currentPlayer = null;
        playerOneClicked = false;
        playerTwoClicked = false;
    }

    protected final void updateScoreboard(int scoreOne,
            int scoreTwo, String timeMsg) {
        if (currentPlayer == null) {
            getScoreboard().setPlayerInfo(playerOneClicked, (playerOneClicked
                    ? "clicked!" : "waiting"), playerTwoClicked, (playerTwoClicked ? "clicked!" : "waiting"));
        } else {
            String time1 = null;
            boolean oneToPlay = false;
            boolean twoToPlay = false;
            String time2 = null;
            if (currentPlayer.equals(playerOne)) {
                oneToPlay = true;
                time1 = timeMsg;
            } else {
                twoToPlay = true;
                time2 = timeMsg;
            }
            getScoreboard().setPlayerInfo(oneToPlay, time1, twoToPlay, time2);

            // The parameters shadow the fields: scoreOne here is the game score, this.scoreOne the
            // match score. Negative scores show in brackets, so game points 4 and -3 with match
            // scores 2 and 1 read "4 (2)" and "(1) (-3)".
            String one = scoreOne >= 0
                    ? String.valueOf(scoreOne) : "(-" + (-scoreOne) + ")";
            String two = scoreTwo >= 0
                    ? String.valueOf(scoreTwo) : "(-" + (-scoreTwo) + ")";
            getScoreboard().setPlayerText(one + " (" + this.scoreOne + ")",
                    "(" + this.scoreTwo + ") " + two);
        }
    }
}
