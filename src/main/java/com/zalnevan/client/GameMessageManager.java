/*
 * Runs one background thread that takes Message objects off a first-in, first-out queue and drives
 * the current GameLogic instance, the BilliardTable and the client's network sends from them.
 * Player actions come in as CLIENT_INITIATED_* messages: they are checked against the game's
 * current token, then usually sent to the server with a raised session sequence number and applied
 * locally. Server moves are applied only when their session ID and sequence number match what this
 * client expects. Room-move messages set actionBlocked, which pauses queue processing until
 * resumeGame clears it. startThreads must run to start both the queue thread and the ShotTimer.
 * Session changes put a fresh GameLogic into currentGame, and panel updates are posted to the
 * Swing event dispatch thread.
 */
package com.zalnevan.client;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import s.GameResult;
import s.GameSessionDetails;
import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;
import s.PlayerBasic;
import s.RoomClient;
import s.ShotDetails;

public final class GameMessageManager extends Thread {
    /**
     * Host view that nearly every public method here delegates to, for sound, options, logging,
     * room state and sending to the network.
     */
    protected final GameClientView clientCore;
    private final BilliardTable table;
    /**
     * True until the first switchSession call finishes; while true, the isActionAllowed family of
     * checks returns false if no game has been installed yet.
     */
    private     boolean initialSession;

    /**
     * Holds the practice game title. switchSession starts this game when it gets null details, and
     * CHANGE_PRACTICE_GAME replaces it.
     */
    private volatile    GameSessionDetails  sessionDetails;
    /**
     * Delay used by startSession when clientCore.getOption returns -1 for the game's description.
     */
    private final       int                 fallbackValue;
    
    /**
     * Holds the running GameLogic, set only by startSession. Most methods cast and use it without
     * a null check, so they need a session to be started first.
     */
    private final       AtomicReference     currentGame;

    /**
     * Taken from the server's session details on an online switch. Outgoing moves and logGameEvent
     * entries carry it.
     */
    private     String  sessionId;
    /**
     * Raised before most outgoing moves and replaced by the number on each accepted server move,
     * which keeps both sides counting in step.
     */
    private     long    sequenceNo;

    /**
     * Set while a room move is being processed. run and sendShotTimeOut poll it every 50 ms, and
     * isMessageAllowed throws while it is set.
     */
    private final       AtomicBoolean actionBlocked;
    
    private             boolean     showStats;
    /**
     * Read and changed only while holding the list's own monitor. New messages go on the tail and
     * run takes them from index 0.
     */
    private final       List        messageQueue;
    /**
     * Guards every call into the ShotTimer, so starting, stopping and setting its token never
     * overlap.
     */
    private final       Object      queueLock;
    private final       com.zalnevan.engine.ShotTimer     shotTimer;
    /**
     * Event strings of the form "sessionId,sequenceNo,event", cleared on each session switch and
     * game start and printed for GAME_INFO_REQUEST.
     */
    private final       List        gameLog;
    /**
     * Counts shot timeouts in a row. Player actions reset it to 0, and handleShotTimeout bounces
     * the player once it reaches 3.
     */
    private     int     idleShots;
    /**
     * Created and read only on the event dispatch thread by showGamePanel and showTimer; null
     * until a panel is first shown.
     */
    private     NewGamePanel  gameWindow;
    /**
     * handlePlayerList fills this list from GAME_PLAYER_LIST, and waitingPlayerList from
     * GAME_PLAYER_WAITING_LIST, each under the list's own monitor.
     */
    private final       List    playerList;
    private final       List    waitingPlayerList;
    /**
     * Checked at the top of each run pass and before waiting, so setting it and notifying ends the
     * loop.
     */
    private final       AtomicBoolean stopRequested;
    private final       AtomicBoolean autoWin;

    /**
     * Queues a SWITCH_GAME_SESSION with no details before the thread starts. The first message
     * processed then finds currentGame null and starts the practice game named by str.
     */
    public GameMessageManager(final GameClientView gameClientView, final BilliardTable table, final String str, final int i) {
        super("GameMessageQueueThread");
        this.currentGame = new AtomicReference();
        this.actionBlocked = new AtomicBoolean(false);
        this.messageQueue = new ArrayList();
        this.queueLock = new Object();
        this.gameLog = new ArrayList();
        this.idleShots = 0;
        this.playerList = new ArrayList();
        this.waitingPlayerList = new ArrayList();
        this.stopRequested = new AtomicBoolean(false);
        this.autoWin = new AtomicBoolean(true);
        this.initialSession = true;
        this.clientCore = gameClientView;
        this.table = table;
        // Player and int arrays start empty because the practice template only needs its game
        // title.
        this.sessionDetails = new GameSessionDetails(str, new PlayerBasic[0], new int[0]);
        this.fallbackValue = i;
        this.shotTimer = new com.zalnevan.engine.ShotTimer(this);
        addToQueue(new MessageBuilder(MessageType.SWITCH_GAME_SESSION).build());
    }

    /**
     * The queue thread starts first, then the ShotTimer; both are built in the constructor.
     */
    public final void startThreads() {
        start();
        this.shotTimer.start();
    }

    /**
     * Stops the timer, raises the stop flag, then notifies on this monitor. A run loop blocked in
     * wait wakes, sees the flag and exits.
     */
    public final void stopThreads() {
        this.shotTimer.terminate();
        this.stopRequested.set(true);
        synchronized (this) {
            notifyAll();
        }
    }

    public final boolean isLoggingOut() {
        return this.clientCore.isLoggingOut();
    }

    public final ActionRegistry getGameRegistry() {
        return this.clientCore.getActionRegistry();
    }

    /**
     * Room moves are rejected with an exception, which run's catch-all logs before leaving its
     * loop. Otherwise a message is accepted only if its key is the game's current token, so input
     * made for an earlier turn is dropped.
     */
    private boolean isMessageAllowed(final Message message) {
        if (this.actionBlocked.get()) {
            throw new RuntimeException("Client initiated actions are invalid when processing room move");
        }
        return ((com.zalnevan.engine.GameLogic)this.currentGame.get()).isCurrentToken(message.getKey());
    }

    /**
     * GAME_PLAYER_WAITING_LIST replaces the waiting list and every other type replaces the main
     * list. The whole list is cleared and refilled, so a repeated message gives the same contents,
     * not duplicates.
     */
    private void handlePlayerList(final Message message) {
        final boolean b = message.getType() == MessageType.GAME_PLAYER_WAITING_LIST;
        final List list = b ? this.waitingPlayerList : this.playerList;
        synchronized (list) {
            list.clear();
            PlayerBasic[] array;
            for (int length = (array = message.getPlayerList()).length, i = 0; i < length; ++i) {
                final PlayerBasic playerBasic = array[i];
                list.add(playerBasic);
            }
            if (!b) {
                this.clientCore.getRoomView();
                new ArrayList(list);
                com.zalnevan.engine.GameView.doNothing();
            }
        }
    }

    /**
     * Plays TICK when the flag is true and TOCK when it is false, and nothing when sound is off.
     */
    public final void tickTimer(final boolean b) {
        if (this.clientCore.getSoundManager().isEnabled()) {
            if (b) {
                this.clientCore.getSoundManager().play(SoundEffect.TICK);
            }
            else {
                this.clientCore.getSoundManager().play(SoundEffect.TOCK);
            }
        }
    }

    /**
     * GameLogic.isStarted decides whether the dashboard or the game panel shows the countdown.
     */
    public final void notifyTimeRemaining(final int n) {
        // currentGame must already be set here, or this cast call throws NullPointerException on
        // the timer's thread.
        if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isStarted()) {
            this.clientCore.getRoomView().setCountdown(n);
        }
        else {
            this.showTimer(n);
        }
    }

    public final void setGameTimer(final int gameDelay, final int n) {
        this.clientCore.getRoomView().setGameTimer(gameDelay, n);
    }

    public final void sendMessageText(final String s) {
        this.clientCore.logMessage(s);
    }

    /**
     * Finds the registered game whose class name equals the session title, searching practice
     * games before online ones. It then installs a fresh instance of that game's class, so
     * the registry entries themselves are never attached to a session. Throws if no entry matches.
     */
    private void startSession(final GameSessionDetails gameSessionDetails) throws IllegalAccessException, InstantiationException {
        // The practice list is searched first and the first match wins, so a title in both lists
        // resolves to the practice entry.
        com.zalnevan.engine.GameLogic ptr = null;
        final ActionRegistry gameRegistry = this.clientCore.getActionRegistry();
        final String gameTitle = gameSessionDetails.getGameTitle();
        for (final com.zalnevan.engine.GameLogic ptr2 : (Iterable<com.zalnevan.engine.GameLogic>) gameRegistry.getPracticeGames()) {
            if (ptr2.getGameClass().equals(gameTitle)) {
                ptr = ptr2;
                break;
            }
        }
        if (ptr == null) {
            for (final com.zalnevan.engine.GameLogic ptr3 : (Iterable<com.zalnevan.engine.GameLogic>) gameRegistry.getOnlineGames()) {
                if (ptr3.getGameClass().equals(gameTitle)) {
                    ptr = ptr3;
                    break;
                }
            }
        }
        if (ptr == null) throw new RuntimeException("Unable to create game for title: " + gameTitle);
        // Class.newInstance needs an accessible no-argument constructor. Failures surface as the
        // declared InstantiationException or IllegalAccessException and reach run's catch-all.
        this.currentGame.set(ptr.getClass().newInstance());
        // Options are keyed by the game's description. Example: no stored option gives -1, so the
        // constructor's value is passed on as the delay.
        int gameDelay = this.clientCore.getOption(((com.zalnevan.engine.GameLogic) this.currentGame.get()).getDescription());
        // -1 from getOption means no value for this game description, so the value given to the
        // constructor is used.
        if (gameDelay == -1) {
            gameDelay = this.fallbackValue;
        }
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).onSessionDetails(this, this.table, gameDelay, gameSessionDetails);
        // Produces lines such as "Start session X (room R) (tournament T/2)". The room part is
        // left out for a null room name, the tournament part for non-tournament sessions.
        final StringBuilder sb = new StringBuilder("Start session ");
        sb.append(((com.zalnevan.engine.GameLogic) this.currentGame.get()).getGameClass());
        if (gameSessionDetails.getRoomName() != null) {
            sb.append(" (room ").append(gameSessionDetails.getRoomName()).append(")");
        }
        if (gameSessionDetails.isTournament()) {
            sb.append(" (tournament ").append(gameSessionDetails.getTournamentID()).append("/").append(gameSessionDetails.getTournamentRound()).append(")");
        }
        FunkyClient.getLogger().log(sb.toString());
    }

    /**
     * b is handed to onSessionEnd and marks the log line "(exploited)". b2 forces a restart, and
     * playerBasic goes to onSessionEnd. Example: RESTART_PRACTICE_GAME passes b2 true, so the same
     * practice game is rebuilt. CHANGE_PRACTICE_GAME passes b2 false but has just changed
     * sessionDetails, so the title test lets the switch through.
     */
    private void switchSession(final GameSessionDetails gameSessionDetails, final boolean b, final boolean b2, final PlayerBasic playerBasic) throws IllegalAccessException, InstantiationException {
        // Skip when the practice game already running would be started again without a forced restart
        if (b2 || gameSessionDetails != null || this.currentGame.get() == null || !((com.zalnevan.engine.GameLogic) this.currentGame.get()).getGameClass().equals(this.sessionDetails.getGameTitle())) {
            // The old game is ended first, its panel hidden and the end logged, before the log is
            // cleared and a new instance replaces it.
            if (this.currentGame.get() != null) {
                ((com.zalnevan.engine.GameLogic) this.currentGame.get()).onSessionEnd(this, this.table, b, playerBasic);
                this.showGamePanel(false, null);
                FunkyClient.getLogger().log("End session " + ((com.zalnevan.engine.GameLogic) this.currentGame.get()).getGameClass() + (b ? "(exploited)" : ""));
            }
            this.gameLog.clear();
            // Null details mean a practice session. sessionId and sequenceNo then keep their
            // previous values.
            if (gameSessionDetails == null) {
                this.startSession(this.sessionDetails);
            }
            else {
                // An online session takes the server's ID and starting sequence number before
                // startSession runs, so later isSessionValid checks compare against them.
                this.sessionId = gameSessionDetails.getGameSessionID();
                this.sequenceNo = gameSessionDetails.getGameSessionSequenceNo();
                this.startSession(gameSessionDetails);
                // The alert plays only when lacksPlayer(this) is false and the sound manager has
                // the session-start alert turned on.
                if (!gameSessionDetails.lacksPlayer(this) && this.clientCore.getSoundManager().isSessionStartAlertEnabled()) {
                    this.clientCore.getSoundManager().play(SoundEffect.SESSION_START_ALERT);
                }
            }
            // Cleared once, after the first switch, so the guards below stop short-circuiting on a
            // missing game.
            if (this.initialSession) {
                this.initialSession = false;
            }
        }
    }

    /**
     * This check and the four after it share one pattern: false while the first session has no
     * game, then the caller's token must be the current token, then one phase query decides. Here
     * it is whether the cue ball is being placed.
     */
    public final boolean isActionAllowed(final Object o) {
        return (!this.initialSession || this.currentGame.get() != null) && ((com.zalnevan.engine.GameLogic) this.currentGame.get()).isCurrentToken(o) && ((com.zalnevan.engine.GameLogic) this.currentGame.get()).isPlacingCueBall();
    }

    /**
     * Same guard and token test as above; the game decides whether position n, n2 is allowed for
     * placing the cue ball.
     */
    public final boolean canPlaceAt(final Object o, final double n, final double n2) {
        return (!this.initialSession || this.currentGame.get() != null) && ((com.zalnevan.engine.GameLogic) this.currentGame.get()).isCurrentToken(o) && ((com.zalnevan.engine.GameLogic) this.currentGame.get()).canPlaceCueBall(n, n2);
    }

    /**
     * Same guard and token test; the game's isValidCueBallPosition decides for n, n2.
     */
    public final boolean isMoveValid(final Object o, final double n, final double n2) {
        return (!this.initialSession || this.currentGame.get() != null) && ((com.zalnevan.engine.GameLogic) this.currentGame.get()).isCurrentToken(o) && ((com.zalnevan.engine.GameLogic) this.currentGame.get()).isValidCueBallPosition(n, n2);
    }

    /**
     * Same guard and token test, combined with the game's isClickPending state.
     */
    public final boolean isTurnAllowed(final Object o) {
        return (!this.initialSession || this.currentGame.get() != null) && ((com.zalnevan.engine.GameLogic) this.currentGame.get()).isCurrentToken(o) && ((com.zalnevan.engine.GameLogic) this.currentGame.get()).isClickPending();
    }

    /**
     * Same guard and token test, combined with whether the game is in its taking-shot state.
     */
    public final boolean canPlay(final Object o) {
        return (!this.initialSession || this.currentGame.get() != null) && ((com.zalnevan.engine.GameLogic) this.currentGame.get()).isCurrentToken(o) && ((com.zalnevan.engine.GameLogic) this.currentGame.get()).isTakingShot();
    }

    /**
     * t is null for a practice start, which logs an empty starter name. n is either the number
     * parsed from a GAME_START detail or a random value from 0 to 9999 for practice.
     */
    private void startGame(final PlayerBasic t, final int n) {
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).clearToken();
        this.gameLog.clear();
        String s = "";
        if (t != null) {
            s = t.getName();
        }
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).onGameStart(this, this.table, t, n);
        this.logGameEvent("startGame(): " + s + " starts," + n);
        FunkyClient.getLogger().log("Starting game " + ((com.zalnevan.engine.GameLogic) this.currentGame.get()).getGameClass() + ", " + s + " starts");
    }

    /**
     * b is true when this client placed the ball, either by input or by a random placement on
     * timeout, and false when replaying a server GAME_PLACE_CUE_BALL. Only the local case moves
     * the game to TAKING_SHOT with a new token.
     */
    private void placedCueBall(final ShotDetails shotDetails, final boolean b) {
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).clearToken();
        this.table.getCueBall().placeAt(shotDetails.getXValue(), shotDetails.getYValue());
        this.table.requestRepaint();
        if (b) {
            ((com.zalnevan.engine.GameLogic) this.currentGame.get()).onCueBallPlaced(this);
            ((com.zalnevan.engine.GameLogic) this.currentGame.get()).changeState(this, ((com.zalnevan.engine.GameLogic) this.currentGame.get()).newTurnToken(), com.zalnevan.engine.GamePhase.TAKING_SHOT, this.table, false);
        }
        this.logGameEvent("placedCueBall(): " + shotDetails);
        // Runs after changeState, so the ShotTimer receives the token created for the shot phase;
        // in the replay case it receives the cleared token.
        synchronized (this.queueLock) {
            this.shotTimer.setToken(((com.zalnevan.engine.GameLogic) this.currentGame.get()).getToken());
        }
    }

    /**
     * Clearing the token while entering ANIMATION makes the token checks reject any input that
     * arrives during the shot. The timer is stopped before the game clock is set from the shot's
     * game time and the shot is simulated.
     */
    private void tookShot(final ShotDetails shotDetails) {
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).changeState(this, ((com.zalnevan.engine.GameLogic) this.currentGame.get()).clearToken(), com.zalnevan.engine.GamePhase.ANIMATION, this.table, false);
        this.stopShotTimer();
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).onTick(this, shotDetails.getGameTime());
        this.table.applyShot(shotDetails);
        this.logGameEvent("tookShot(): " + shotDetails);
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).onShotFinished(this, this.table, shotDetails.getGameTime());
        // Records the shot's outcome. Example: nothing hit and nothing sunk logs "finishedShot():
        // none,0,false".
        String s = "none";
        if (this.table.getFirstBallHit() != null) {
            s = String.valueOf(this.table.getFirstBallHit().getType());
        }
        String s2 = "none";
        if (this.table.getSunkBalls() != null) {
            s2 = "" + this.table.getSunkBalls().size();
        }
        this.logGameEvent("finishedShot(): " + s + "," + s2 + "," + this.table.isCueBallPocketed());
    }

    /**
     * Same order as tookShot: lock out input, stop the timer, then let the game end the round.
     */
    private void timeLimitExpired() {
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).changeState(this, ((com.zalnevan.engine.GameLogic) this.currentGame.get()).clearToken(), com.zalnevan.engine.GamePhase.ANIMATION, this.table, false);
        this.stopShotTimer();
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).onTimeLimitExpired(this, this.table);
        this.logGameEvent("timeLimitExpired()");
    }

    private void retakeShot() {
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).clearToken();
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).onRetakeShot(this, this.table);
        this.logGameEvent("retakeShot()");
    }

    private void concedeGame(final boolean b) {
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).clearToken();
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).onConcedeGame(this, this.table, b);
        this.logGameEvent("concedeGame( " + b + " )");
    }

    private void pushOut() {
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).clearToken();
        this.currentGame.get();
        com.zalnevan.engine.GameLogic.throwNotSupported();
        this.logGameEvent("pushOutCalled()");
    }

    private void tableClicked() {
        this.currentGame.get();
        com.zalnevan.engine.GameLogic.throwNotSupportedAlt();
        this.logGameEvent("tableClicked()");
    }

    /**
     * The object, number and flag are passed through unchanged; the lock keeps this call from
     * overlapping stop or setToken calls.
     */
    public final void startShotTimer(final Object o, final int n, final boolean b) {
        synchronized (this.queueLock) {
            this.shotTimer.startShotTimer(o, n, b);
        }
    }

    public final void stopShotTimer() {
        synchronized (this.queueLock) {
            this.shotTimer.stopShotTimer();
        }
    }

    /**
     * When b is false nothing is sent. When true, it waits until any room move ends, then queues a
     * timeout keyed by o, so run's token check throws it away if the turn has moved on.
     */
    public final void sendShotTimeOut(final Object o, final boolean b) {
        if (b) {
            while (this.actionBlocked.get()) {
                try {
                    Thread.sleep(50L);
                }
                catch (InterruptedException ex2) {
                    // An interrupt during logout escapes as WrappedException. Any other interrupt
                    // is ignored and the waiting goes on.
                    if (this.clientCore.isLoggingOut()) {
                        throw new WrappedException(ex2);
                    }
                }
            }
            final MessageBuilder key = new MessageBuilder(MessageType.CLIENT_INITIATED_SHOT_TIME_OUT).setKey(o);
            this.addToQueue(key.build());
        }
    }

    /**
     * run has already raised idleShots before calling this. The branches are tried in order: click
     * phase, then three idle shots, then a game that has not started, then the shot penalty.
     */
    private void handleShotTimeout() {
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).clearToken();
        if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isClickPhase()) {
            this.clientCore.getPlayer();
            this.tableClicked();
        }
        else if (this.idleShots >= 3) {
            this.clientCore.handleBounce(new MessageBuilder(MessageType.BOUNCE).setDetail("You are moved out (idle for 3 shots)").build());
        }
        else if (!((com.zalnevan.engine.GameLogic) this.currentGame.get()).isStarted()) {
            // A timeout before the game starts hides the panel and asks the server to start. The
            // decrement undoes run's increment, for example 1 back to 0, so waiting to start never
            // counts toward a bounce.
            this.showGamePanel(false, null);
            this.sendGameStart();
            if (this.idleShots > 0) {
                --this.idleShots;
            }
        }
        else {
            String str;
            if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isRanked()) {
                str = "Random shot time limit penalty for " + this.clientCore.getPlayer().getName() + " (" + this.idleShots + "/3)";
            }
            else {
                str = "Shot time limit expired for " + this.clientCore.getPlayer().getName() + " (" + this.idleShots + "/3)";
            }
            // The notice goes to the session as GAME_TEXT without a sequence number and is also
            // shown locally.
            final Message build = new MessageBuilder(MessageType.GAME_TEXT).setGameSessionID(this.sessionId).setDetail(str).build();
            this.clientCore.sendToNet(build, false);
            this.sendMessageText(str);
            if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isRanked() && !this.table.getCueBall().isOnTable()) {
                // Try random positions until the cue ball can be placed
                int n2 = 0;
                // Up to 1000 tries. Each try moves the real cue ball to a random spot, so after a
                // run of failures it stays at the last spot tried. On success, GAME_PLACE_CUE_BALL
                // is sent with a raised sequence number and the placement is applied locally with
                // b true, which enters TAKING_SHOT.
                for (int n = 0; n2 == 0 && n < 1000; ++n) {
                    final Ball cueBall = this.table.getCueBall();
                    final double x = ((com.zalnevan.engine.GameLogic) this.currentGame.get()).getRandomCueBallX();
                    final double y = ((com.zalnevan.engine.GameLogic) this.currentGame.get()).getRandomCueBallY();
                    cueBall.placeAt(x, y);
                    if (!this.table.isCueBallBlocked() && ((com.zalnevan.engine.GameLogic) this.currentGame.get()).isValidCueBallPosition(x, y)) {
                        this.logGameEvent("randomShot: calling placedCueBall(): " + x + "," + y);
                        final ShotDetails shotDetails = new ShotDetails(x, y, 0.0, 0.0, 0.0, 0L);
                        this.sendCueBallPlaced(shotDetails, false);
                        this.placedCueBall(shotDetails, true);
                        n2 = 1;
                    }
                }
                if (n2 == 0) {
                    this.clientCore.logMessage("Unable to place cue ball during random shot, game title: " + ((com.zalnevan.engine.GameLogic) this.currentGame.get()).getGameClass());
                }
            }
            // Ranked games play a random shot: random coordinates from the game, random power from
            // the table, zero spin and the current game time. It is sent as GAME_TOOK_SHOT before
            // being applied locally.
            if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isRanked()) {
                final double x = ((com.zalnevan.engine.GameLogic) this.currentGame.get()).getRandomCueBallX();
                final double y = ((com.zalnevan.engine.GameLogic) this.currentGame.get()).getRandomCueBallY();
                final double power = this.table.randomPower();
                BilliardTable.getDefaultSpinX();
                BilliardTable.getDefaultSpinY();
                final ShotDetails shotDetails2 = new ShotDetails(x, y, power, 0.0, 0.0, ((com.zalnevan.engine.GameLogic) this.currentGame.get()).getGameTime());
                this.logGameEvent("randomShot: calling tookShot(): " + shotDetails2);
                this.sendTookShot(shotDetails2, false);
                this.tookShot(shotDetails2);
            }
            else {
                // Unranked games raise the sequence number, tell the server the time limit
                // expired, then run the same expiry path locally.
                ++this.sequenceNo;
                final Message build2 = new MessageBuilder(MessageType.GAME_SHOT_TIME_LIMIT_EXPIRED).setGameSessionID(this.sessionId).setGameSessionSequenceNo(this.sequenceNo).build();
                this.clientCore.sendToNet(build2, false);
                this.timeLimitExpired();
            }
        }
    }

    public final BufferedImage getPlaceholderImage() {
        return this.clientCore.getPlaceholderImage();
    }

    public final Image loadImage(final String s) {
        return this.clientCore.loadImage(s);
    }

    /**
     * Goes through loadBufferedImage, so it gets the same retry and time limit before scaling.
     */
    public final BufferedImage loadThumbnail(final String s) {
        return FunkyClient.createThumbnail(this.loadBufferedImage(s, false));
    }

    /**
     * Keeps retrying until an image is returned or the elapsed GameUtil.getTimeMillis value reaches
     * 120000, sleeping 500 between tries. Exceptions from the loader count as a failed try. The
     * count in the final error covers only failed tries.
     */
    public final BufferedImage loadBufferedImage(final String str, final boolean b) {
        int n = 0;
        final long targets = com.zalnevan.engine.GameUtil.getTimeMillis();
        long targets2 = 0L;
        BufferedImage bufferedImage = null;
        // Elapsed time is measured only after a failed try. Example: if the loader returns null at
        // once every time, about 240 tries at 500 ms each fit before 120000 is reached.
        while (bufferedImage == null && targets2 < 120000L) {
            try {
                bufferedImage = this.clientCore.loadBufferedImage(str, b);
            }
            catch (Exception ex) {}
            if (bufferedImage == null) {
                try {
                    Thread.sleep(500L);
                }
                catch (InterruptedException ex2) {
                    // An interrupt during logout escapes as WrappedException, which ends run's
                    // loop when thrown on that thread. Any other interrupt just starts the next
                    // try early.
                    if (this.clientCore.isLoggingOut()) {
                        throw new WrappedException(ex2);
                    }
                }
                ++n;
                targets2 = com.zalnevan.engine.GameUtil.getTimeMillis() - targets;
            }
        }
        if (bufferedImage == null) {
            throw new RuntimeException("Failed to load image (" + n + " attempts): " + str);
        }
        return bufferedImage;
    }

    public final void logThrowable(final String s, final Throwable t) {
        this.clientCore.logError(s, t);
    }

    public final void logMessage(final String s) {
        this.clientCore.logMessage(s);
    }

    public final void logException(final String s, final Exception ex) {
        this.clientCore.reportError(s, ex, false);
    }

    /**
     * When b is true the server is pinged before the message is queued.
     */
    public final void enqueueMessage(final Message message, final boolean b) {
        if (b) {
            this.clientCore.pingServer();
        }
        this.addToQueue(message);
    }

    /**
     * The list and the wake-up use different monitors. run re-reads the size under this monitor
     * before waiting, which keeps a message added between the two blocks from being missed.
     */
    private void addToQueue(final Message message) {
        synchronized (this.messageQueue) {
            this.messageQueue.add(message);
        }
        synchronized (this) {
            this.notifyAll();
        }
    }

    @Override
    public final void run() {
        // Each pass handles at most one message. An empty queue makes the thread wait on this
        // monitor instead of spinning.
        while (!this.stopRequested.get()) {
            Message message = null;
            // No message is taken while a room move is in progress, so queued input waits until
            // resumeGame clears actionBlocked.
            while (this.actionBlocked.get()) {
                try {
                    Thread.sleep(50L);
                }
                catch (InterruptedException ex2) {
                    if (this.clientCore.isLoggingOut()) {
                        throw new WrappedException(ex2);
                    }
                }
            }
            synchronized (this.messageQueue) {
                if (this.messageQueue.size() > 0) {
                    message = (Message)this.messageQueue.remove(0);
                }
            }
            if (message != null) {
                try {
                    final Message ex = message;
                    // The first switch only updates the idle counter: a timeout raises it, and
                    // player actions and practice changes reset it. The second switch then does
                    // the actual work.
                    switch (ex.getType()) {
                        case CLIENT_INITIATED_SHOT_TIME_OUT: {
                            ++this.idleShots;
                            break;
                        }
                        case RESTART_PRACTICE_GAME:
                        case CHANGE_PRACTICE_GAME:

                        case CLIENT_INITIATED_PRESS_CONCEDE:
                        case CLIENT_INITIATED_PRESS_PUSH_OUT:
                        case CLIENT_INITIATED_PRESS_START_GAME_PRACTICE:
                        case CLIENT_INITIATED_PRESS_RETAKE:
                        case CLIENT_INITIATED_TOOK_SHOT: {
                            this.idleShots = 0;
                            break;
                        }
                    }
                    switch (ex.getType()) {
                        case CLIENT_INITIATED_SHOT_TIME_OUT: {
                            // A timeout is handled only if its key is still the current token, so
                            // a timeout from an earlier turn is ignored.
                            if (this.isMessageAllowed(ex)) {
                                this.handleShotTimeout();
                            }
                            break;
                        }
                        case RESTART_PRACTICE_GAME: {
                            boolean b = false;
                            // Restarts only when the running game is the practice game. During an
                            // online session the request is dropped.
                            if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).getGameClass().equals(this.sessionDetails.getGameTitle())) {
                                b = true;
                            }
                            if (b) {
                                this.switchSession(null, false, true, null);
                                break;
                            }
                            break;
                        }
                        case CHANGE_PRACTICE_GAME: {
                            // Whether practice is running is recorded before sessionDetails is
                            // replaced. During an online game the new practice title is stored and
                            // used at the next practice switch. Options are saved in both cases.
                            boolean b2 = false;
                            if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).getGameClass().equals(this.sessionDetails.getGameTitle())) {
                                b2 = true;
                            }
                            this.sessionDetails = new GameSessionDetails(ex.getDetail(), new PlayerBasic[0], new int[0]);
                            if (b2) {
                                this.switchSession(null, false, false, null);
                            }
                            OptionsDialog.saveOptions(this.clientCore);
                            break;
                        }
                        case CLIENT_INITIATED_PRESS_CONCEDE: {
                            if (this.isMessageAllowed(ex)) {
                                // Outside multi-round games the concede is sent to the server with
                                // the next sequence number before being applied locally. Push out,
                                // retake and took shot follow the same send-then-apply order.
                                if (!((com.zalnevan.engine.GameLogic) this.currentGame.get()).isMultiRound()) {
                                    final boolean homePlayerWins = ex.isHomePlayerWins();
                                    ++this.sequenceNo;
                                    final MessageBuilder homePlayerWins2 = new MessageBuilder(MessageType.GAME_CONCEDE).setGameSessionID(this.sessionId).setGameSessionSequenceNo(this.sequenceNo).setHomePlayerWins(homePlayerWins);
                                    this.clientCore.sendToNet(homePlayerWins2.build(), true);
                                }
                                this.concedeGame(ex.isHomePlayerWins());
                            }
                            break;
                        }
                        case CLIENT_INITIATED_PRESS_PUSH_OUT: {
                            if (this.isMessageAllowed(ex)) {
                                if (!((com.zalnevan.engine.GameLogic) this.currentGame.get()).isMultiRound()) {
                                    ++this.sequenceNo;
                                    final MessageBuilder sequenceNo = new MessageBuilder(MessageType.GAME_PUSH_OUT).setGameSessionID(this.sessionId).setGameSessionSequenceNo(this.sequenceNo);
                                    this.clientCore.sendToNet(sequenceNo.build(), true);
                                }
                                this.pushOut();
                            }
                            break;
                        }
                        case CLIENT_INITIATED_PRESS_START_GAME_PRACTICE: {
                            if (this.isMessageAllowed(ex)) {
                                // Math.random() times 10000, cast to int, gives a value from 0 to
                                // 9999.
                                this.startGame(null, (int)(Math.random() * 10000.0));
                                break;
                            }
                            break;
                        }
                        case CLIENT_INITIATED_PRESS_RETAKE: {
                            if (this.isMessageAllowed(ex)) {
                                if (!((com.zalnevan.engine.GameLogic) this.currentGame.get()).isMultiRound()) {
                                    ++this.sequenceNo;
                                    final MessageBuilder sequenceNo2 = new MessageBuilder(MessageType.GAME_RETAKE_SHOT).setGameSessionID(this.sessionId).setGameSessionSequenceNo(this.sequenceNo);
                                    this.clientCore.sendToNet(sequenceNo2.build(), true);
                                }
                                this.retakeShot();
                            }
                            break;
                        }
                        case CLIENT_INITIATED_TOOK_SHOT: {
                            if (this.isMessageAllowed(ex)) {
                                if (!((com.zalnevan.engine.GameLogic) this.currentGame.get()).isMultiRound()) {
                                    this.sendTookShot(ex.getShotDetails(), true);
                                }
                                this.tookShot(ex.getShotDetails());
                            }
                            break;
                        }
                        case SWITCH_GAME_SESSION: {
                            // SWITCH and FORCED_SWITCH differ only in the b flag, which reaches
                            // onSessionEnd and adds "(exploited)" to the end-of-session log.
                            this.switchSession(ex.getGameSessionDetails(), false, false, ex.getPlayer());
                            break;
                        }

                        case NEW_CUE_SELECTED: {
                            boolean b3 = false;
                            // A new cue takes effect at once only in practice. In an online game
                            // the player is told it applies at the next game.
                            if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).getGameClass().equals(this.sessionDetails.getGameTitle())) {
                                b3 = true;
                            }
                            if (b3) {
                                this.table.getCueStick().reloadCue();
                                this.table.repaint();
                                break;
                            }
                            this.sendMessageText("Cue changes will occur when starting a new game");
                            break;
                        }
                        case FORCED_SWITCH_GAME_SESSION: {
                            this.switchSession(ex.getGameSessionDetails(), true, false, ex.getPlayer());
                            break;
                        }
                        case GAME_START: {
                            // With b true the message must carry sequenceNo + 1. Example: local 5
                            // accepts only 6, then stores 6. The number is adopted even when the
                            // game's isGameOver check then skips the move.
                            if (this.isSessionValid(ex.getGameSessionID(), ex.getGameSessionSequenceNo(), true)) {
                                this.sequenceNo = ex.getGameSessionSequenceNo();
                                // A detail that is not a number throws NumberFormatException,
                                // which run's catch-all logs before leaving the loop.
                                final int intValue = Integer.valueOf(ex.getDetail());
                                this.startGame(ex.getPlayer(), intValue);
                                break;
                            }
                            break;
                        }
                        case GAME_PLACE_CUE_BALL: {
                            if (this.isSessionValid(ex.getGameSessionID(), ex.getGameSessionSequenceNo(), true)) {
                                this.sequenceNo = ex.getGameSessionSequenceNo();
                                // The rest of these server moves are applied only when the game's
                                // isGameOver returns true.
                                if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isGameOver()) {
                                    this.placedCueBall(ex.getShotDetails(), false);
                                }
                                break;
                            }
                            break;
                        }
                        case GAME_MOVED_CUE_OR_SPIN_POSITION: {
                            if (this.isSessionValid(ex.getGameSessionID(), ex.getGameSessionSequenceNo(), true)) {
                                this.sequenceNo = ex.getGameSessionSequenceNo();
                                if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isGameOver()) {
                                    final ShotDetails shotDetails = ex.getShotDetails();
                                    this.currentGame.get();
                                    // Static helpers change the table directly. The session and
                                    // sequence have already been checked, and the change is logged
                                    // for GAME_INFO_REQUEST.
                                    com.zalnevan.engine.GameLogic.moveCueOrSpin(this.table, shotDetails.getXValue(), shotDetails.getYValue(), shotDetails.getTopSpin(), shotDetails.getSideSpin());
                                    this.logGameEvent("movedCueOrSpinPosition(): " + shotDetails);
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case GAME_MOVED_CUE_BALL: {
                            if (this.isSessionValid(ex.getGameSessionID(), ex.getGameSessionSequenceNo(), true)) {
                                this.sequenceNo = ex.getGameSessionSequenceNo();
                                if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isGameOver()) {
                                    final ShotDetails shotDetails = ex.getShotDetails();
                                    this.currentGame.get();
                                    com.zalnevan.engine.GameLogic.moveCueBall(this.table, shotDetails.getXValue(), shotDetails.getYValue());
                                    this.logGameEvent("movedCueBall(): " + shotDetails);
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case GAME_TOOK_SHOT: {
                            if (this.isSessionValid(ex.getGameSessionID(), ex.getGameSessionSequenceNo(), true)) {
                                this.sequenceNo = ex.getGameSessionSequenceNo();
                                if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isGameOver()) {
                                    this.tookShot(ex.getShotDetails());
                                }
                                break;
                            }
                            break;
                        }
                        case END_GAME: {
                            if (this.isSessionValid(ex.getGameSessionID(), ex.getGameSessionSequenceNo(), true)) {
                                this.sequenceNo = ex.getGameSessionSequenceNo();
                                if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isGameOver()) {
                                    final GameResult gameResult = ex.getGameResult();
                                    ((com.zalnevan.engine.GameLogic) this.currentGame.get()).onGameEnd(this, this.table, gameResult.getWinner());
                                    this.logGameEvent("endGame(): " + gameResult.getWinner().getName());
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        // Game text is not tied to a session sequence and only passes the
                        // isGameOver test before being shown.
                        case GAME_TEXT: {
                            if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isGameOver()) {
                                this.sendMessageText(ex.getDetail());
                                break;
                            }
                            break;
                        }
                        case GAME_READY_TO_START: {
                            ((com.zalnevan.engine.GameLogic) this.currentGame.get()).onPlayerJoined(ex.getPlayer());
                            break;
                        }
                        case GAME_RETAKE_SHOT: {
                            if (this.isSessionValid(ex.getGameSessionID(), ex.getGameSessionSequenceNo(), true)) {
                                this.sequenceNo = ex.getGameSessionSequenceNo();
                                if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isGameOver()) {
                                    this.retakeShot();
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case GAME_CONCEDE: {
                            if (this.isSessionValid(ex.getGameSessionID(), ex.getGameSessionSequenceNo(), true)) {
                                this.sequenceNo = ex.getGameSessionSequenceNo();
                                if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isGameOver()) {
                                    this.concedeGame(ex.isHomePlayerWins());
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case GAME_PUSH_OUT: {
                            if (this.isSessionValid(ex.getGameSessionID(), ex.getGameSessionSequenceNo(), true)) {
                                this.sequenceNo = ex.getGameSessionSequenceNo();
                                if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isGameOver()) {
                                    this.pushOut();
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case GAME_SHOT_TIME_LIMIT_EXPIRED: {
                            if (this.isSessionValid(ex.getGameSessionID(), ex.getGameSessionSequenceNo(), true)) {
                                this.sequenceNo = ex.getGameSessionSequenceNo();
                                if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isGameOver()) {
                                    this.timeLimitExpired();
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case GAME_TABLE_CLICK: {
                            // Table clicks use b false, matching the current number rather than
                            // the next. CLIENT_INITIATED_CLICKED sends its click with sequenceNo
                            // unchanged.
                            if (this.isSessionValid(ex.getGameSessionID(), ex.getGameSessionSequenceNo(), false)) {
                                this.sequenceNo = ex.getGameSessionSequenceNo();
                                if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isGameOver()) {
                                    ex.getPlayer();
                                    this.tableClicked();
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case GAME_INFO_REQUEST: {
                            // Logs lines such as "GAME MANAGER INFO Game session ID: S Game
                            // session sequence #:4 ", then the game's description, then the event
                            // log joined with commas.
                            if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isGameOver()) {
                                final StringBuilder sb = new StringBuilder();
                                sb.append("GAME MANAGER INFO");
                                sb.append(" Game session ID: ").append(this.sessionId);
                                sb.append(" Game session sequence #:").append(this.sequenceNo).append(" ");
                                this.clientCore.logMessage(sb.toString());
                                this.clientCore.logMessage(((com.zalnevan.engine.GameLogic) this.currentGame.get()).describeSession());
                                final StringBuilder sb2 = new StringBuilder();
                                final Iterator<String> iterator = (Iterator<String>)this.gameLog.iterator();
                                while (iterator.hasNext()) {
                                    sb2.append(iterator.next()).append(",");
                                }
                                this.clientCore.logMessage(sb2.toString());
                                break;
                            }
                            this.clientCore.logMessage("Watching or current game not in progress");
                            break;
                        }
                        case GAME_PLAYER_LEFT: {
                            // Only the session ID is compared here; the sequence number is not
                            // checked or changed.
                            if (this.sessionId.equals(ex.getGameSessionID()) && ((com.zalnevan.engine.GameLogic) this.currentGame.get()).isGameOver()) {
                                final PlayerBasic player3 = ex.getPlayer();
                                ((com.zalnevan.engine.GameLogic) this.currentGame.get()).onPlayerQuit(this, this.table, player3);
                                this.logGameEvent(player3.getName() + " left the game");
                                break;
                            }
                            break;
                        }
                        case CREATE_JOIN_GAME:

                        case JOIN_ROOM:
                        case BOUNCE:

                        case QUICK_PLAY: {
                            // All room moves set actionBlocked before being sent on, so later
                            // messages wait until resumeGame. BOUNCE is the only one sent with the
                            // second sendToNet argument false.
                            this.actionBlocked.set(true);
                            this.clientCore.sendToNet(ex, ex.getType() != MessageType.BOUNCE);
                            break;
                        }
                        case GAME_PLAYER_LIST:
                        case GAME_PLAYER_WAITING_LIST: {
                            this.handlePlayerList(ex);
                            break;
                        }
                        case CLIENT_INITIATED_PRESS_START_GAME: {
                            // Outside multi-round games GAME_START is sent first. The local game
                            // then enters its waiting state either way.
                            if (this.isMessageAllowed(ex)) {
                                if (!((com.zalnevan.engine.GameLogic) this.currentGame.get()).isMultiRound()) {
                                    this.sendGameStart();
                                }
                                ((com.zalnevan.engine.GameLogic) this.currentGame.get()).enterWaitingState(this, this.table);
                                break;
                            }
                            break;
                        }
                        case CLIENT_INITIATED_MOVED_CUE_OR_SPIN_POSITION: {
                            // Cue or spin moves are only passed on to the server with the next
                            // sequence number. Nothing changes locally here.
                            if (this.isMessageAllowed(ex) && !((com.zalnevan.engine.GameLogic) this.currentGame.get()).isMultiRound()) {
                                final ShotDetails shotDetails2 = ex.getShotDetails();
                                ++this.sequenceNo;
                                final MessageBuilder shotDetails3 = new MessageBuilder(MessageType.GAME_MOVED_CUE_OR_SPIN_POSITION).setGameSessionID(this.sessionId).setGameSessionSequenceNo(this.sequenceNo).setShotDetails(shotDetails2);
                                this.clientCore.sendToNet(shotDetails3.build(), true);
                                break;
                            }
                            break;
                        }
                        case CLIENT_INITIATED_MOVED_CUE_BALL: {
                            // Cue ball drags are also checked for a valid position. Invalid or
                            // multi-round drags are dropped without notice.
                            if (this.isMessageAllowed(ex) && ((com.zalnevan.engine.GameLogic) this.currentGame.get()).isValidCueBallPosition(ex.getShotDetails().getXValue(), ex.getShotDetails().getYValue()) && !((com.zalnevan.engine.GameLogic) this.currentGame.get()).isMultiRound()) {
                                final ShotDetails shotDetails4 = ex.getShotDetails();
                                ++this.sequenceNo;
                                final MessageBuilder shotDetails5 = new MessageBuilder(MessageType.GAME_MOVED_CUE_BALL).setGameSessionID(this.sessionId).setGameSessionSequenceNo(this.sequenceNo).setShotDetails(shotDetails4);
                                this.clientCore.sendToNet(shotDetails5.build(), true);
                                break;
                            }
                            break;
                        }
                        case CLIENT_INITIATED_PLACED_CUE_BALL: {
                            if (this.isMessageAllowed(ex)) {
                                // A valid placement is sent, unless multi-round, and applied with
                                // b true. An invalid one puts the cue ball back through
                                // rackCueBall and repaints.
                                if (((com.zalnevan.engine.GameLogic) this.currentGame.get()).isValidCueBallPosition(ex.getShotDetails().getXValue(), ex.getShotDetails().getYValue())) {
                                    if (!((com.zalnevan.engine.GameLogic) this.currentGame.get()).isMultiRound()) {
                                        this.sendCueBallPlaced(ex.getShotDetails(), true);
                                    }
                                    this.placedCueBall(ex.getShotDetails(), true);
                                    break;
                                }
                                this.table.rackCueBall();
                                this.table.requestRepaint();
                                break;
                            }
                            break;
                        }
                        case CLIENT_INITIATED_CLICKED: {
                            if (this.isMessageAllowed(ex)) {
                                if (!((com.zalnevan.engine.GameLogic) this.currentGame.get()).isMultiRound()) {
                                    final PlayerBasic player4 = ex.getPlayer();
                                    // Unlike other moves the click is sent with the current
                                    // sequence number, not a raised one, which is why
                                    // GAME_TABLE_CLICK is checked with b false.
                                    final MessageBuilder player5 = new MessageBuilder(MessageType.GAME_TABLE_CLICK).setGameSessionID(this.sessionId).setGameSessionSequenceNo(this.sequenceNo).setPlayer(player4);
                                    this.clientCore.sendToNet(player5.build(), true);
                                }
                                this.stopShotTimer();
                                ((com.zalnevan.engine.GameLogic) this.currentGame.get()).enterWaitingState(this, this.table);
                                ex.getPlayer();
                                this.tableClicked();
                                break;
                            }
                            break;
                        }
                        default: {
                            this.clientCore.logError("Message type '" + ex.getType() + "' is unhandled by GameManager (message: " + ex + ")", null);
                            break;
                        }
                    }
                    // The room view is refreshed after every handled message. A null view throws
                    // into the catch-all, which ends the loop.
                    if (this.clientCore.getRoomView() == null) {
                        throw new RuntimeException("gameClientCore.getDashboard() returned null");
                    }
                    this.clientCore.getRoomView().update();
                }
                catch (WrappedException ex3) {
                    break;
                }
                catch (Throwable t) {
                    final Throwable ex2 = t;
                    // ThreadDeath during logout ends the loop quietly. Any other throwable is
                    // logged with the message and the game's class and start state before the loop
                    // ends.
                    if (ex2 instanceof ThreadDeath && this.clientCore.isLoggingOut()) {
                        break;
                    }
                    String str = "(null)";
                    if (this.currentGame.get() != null) {
                        str = ((com.zalnevan.engine.GameLogic) this.currentGame.get()).getGameClass() + ", in progress: " + ((com.zalnevan.engine.GameLogic) this.currentGame.get()).isStarted();
                    }
                    this.clientCore.logError("Throwable while processing a message (message = " + message + ", game = " + str + ")", ex2);
                    break;
                }
            }
            else {
                synchronized (this) {
                    // The size and stop checks and the wait share this monitor with the notify in
                    // addToQueue and stopThreads. A message or stop after the checks cannot notify
                    // until wait has released the lock, so no wake-up is lost. Keep the checks
                    // inside this block.
                    if (this.queueSize() == 0 && !this.stopRequested.get()) {
                        try {
                            this.wait();
                        }
                        catch (InterruptedException ex4) {
                            if (this.clientCore.isLoggingOut()) {
                                throw new WrappedException(ex4);
                            }
                            // An interrupt outside logout goes back to the top of the loop and
                            // checks the stop flag and queue again.
                            continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the size under the list's monitor, since addToQueue and run change the list under that
     * lock.
     */
    private int queueSize() {
        synchronized (this.messageQueue) {
            return this.messageQueue.size();
        }
    }

    public final boolean isCurrentPlayer(final PlayerBasic playerBasic) {
        // Uses equals, so matching depends on how PlayerBasic defines equality.
        return this.clientCore.getPlayer().equals(playerBasic);
    }

    public final PlayerBasic getCurrentPlayer() {
        return this.clientCore.getPlayer();
    }

    // Moves that advance the session expect the next sequence number, others the current one
    private boolean isSessionValid(final String s, final long n, final boolean b) {
        long sequenceNo = this.sequenceNo;
        if (b) {
            ++sequenceNo;
        }
        // Example: sequenceNo 5 with b true expects 6, so a message carrying 5 or 7 is rejected
        // and logged with both expected and sent values.
        if (this.sessionId.equals(s) && sequenceNo == n) {
            return true;
        }
        this.clientCore.logError("Invalid session details (client expecting gameSessionID=" + this.sessionId + ",sent gameSessionID=" + s + ", client expecting gameSessionSequenceNo=" + sequenceNo + ",sent gameSessionSequenceNo=" + n + ") game: " + ((com.zalnevan.engine.GameLogic) this.currentGame.get()).getGameClass(), null);
        return false;
    }

    /**
     * Raises the sequence number before sending, so the server's reply sequence stays one ahead of
     * the last sent move. b is passed on as the second sendToNet argument.
     */
    private void sendCueBallPlaced(final ShotDetails shotDetails, final boolean b) {
        ++this.sequenceNo;
        final MessageBuilder shotDetails2 = new MessageBuilder(MessageType.GAME_PLACE_CUE_BALL).setGameSessionID(this.sessionId).setGameSessionSequenceNo(this.sequenceNo).setShotDetails(shotDetails);
        this.clientCore.sendToNet(shotDetails2.build(), b);
    }

    /**
     * Same raise-then-send pattern as sendCueBallPlaced, but for GAME_TOOK_SHOT.
     */
    private void sendTookShot(final ShotDetails shotDetails, final boolean b) {
        ++this.sequenceNo;
        final MessageBuilder shotDetails2 = new MessageBuilder(MessageType.GAME_TOOK_SHOT).setGameSessionID(this.sessionId).setGameSessionSequenceNo(this.sequenceNo).setShotDetails(shotDetails);
        this.clientCore.sendToNet(shotDetails2.build(), b);
    }

    /**
     * Stops the shot timer, then sends GAME_START carrying only the session ID; the sequence
     * number is neither raised nor sent.
     */
    public final void sendGameStart() {
        this.stopShotTimer();
        final MessageBuilder gameSessionID = new MessageBuilder(MessageType.GAME_START).setGameSessionID(this.sessionId);
        this.clientCore.sendToNet(gameSessionID.build(), true);
    }

    public final void joinRoom() {
        this.stopShotTimer();
        this.sendJoinRoom(false);
    }

    /**
     * Does nothing while a room move is already in progress. b sets both the playing and
     * start-game-click fields of JOIN_ROOM.
     */
    public final void sendJoinRoom(final boolean b) {
        if (this.clientCore.getLoginState() != ClientState.MOVING_ROOM) {
            final MessageBuilder messageBuilder = new MessageBuilder(MessageType.JOIN_ROOM).setConfirmedLeaveGame(false).setRoomName(this.clientCore.getCurrentRoom().getRoomName()).setPlaying(b).setSendStartGameClick(b);
            this.initiateMoveRoom(messageBuilder.build());
        }
    }

    /**
     * Same guard as sendJoinRoom, so a bounce cannot start a second room move.
     */
    public final void sendBounce() {
        if (this.clientCore.getLoginState() != ClientState.MOVING_ROOM) {
            final MessageBuilder messageBuilder = new MessageBuilder(MessageType.BOUNCE);
            this.initiateMoveRoom(messageBuilder.build());
        }
    }

    /**
     * The game is told about the end before the result is sent. The END_GAME message uses the
     * session ID and room name from the passed details, not this.sessionId, with a raised sequence
     * number.
     */
    public final void endGameWithList(final String s, final PlayerBasic c, final List list, final GameSessionDetails gameSessionDetails, final boolean b, final int n, final int n2, final int n3, final String s2) {
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).onGameEnd(this, this.table, c);
        final PlayerBasic[] array = new PlayerBasic[list.size()];
        list.toArray(array);
        final GameResult gameResult = new GameResult(c, array, b, gameSessionDetails.isRanked(), gameSessionDetails.isTournament(), gameSessionDetails.getTournamentID(), gameSessionDetails.getTournamentRound(), n, n2, n3, s2);
        ++this.sequenceNo;
        final MessageBuilder gameResult2 = new MessageBuilder(MessageType.END_GAME).setGameSessionID(gameSessionDetails.getGameSessionID()).setGameSessionSequenceNo(this.sequenceNo).setGameKey(s).setGameResult(gameResult);
        gameResult2.setRoomName(gameSessionDetails.getRoomName());
        this.clientCore.sendToNet(gameResult2.build(), true);
    }

    /**
     * Wraps the single opponent in a one-element list for endGameWithList.
     */
    public final void endGameWithOpponent(final String s, final PlayerBasic playerBasic, final PlayerBasic playerBasic2, final GameSessionDetails gameSessionDetails, final boolean b, final int n, final int n2, final int n3, final String s2) {
        final List list = new ArrayList();
        list.add(playerBasic2);
        this.endGameWithList(s, playerBasic, list, gameSessionDetails, b, n, n2, n3, s2);
    }

    /**
     * Sends the result without raising the sequence number, with zeros for the three counts and
     * null for the text field.
     */
    public final void sendOpponentLeft(final PlayerBasic playerBasic, final PlayerBasic playerBasic2, final GameSessionDetails gameSessionDetails) {
        final GameResult gameResult = new GameResult(playerBasic, new PlayerBasic[] { playerBasic2 }, false, gameSessionDetails.isRanked(), gameSessionDetails.isTournament(), gameSessionDetails.getTournamentID(), gameSessionDetails.getTournamentRound(), 0, 0, 0, null);
        final MessageBuilder gameResult2 = new MessageBuilder(MessageType.OPPONENT_LEFT_MATCH_EARLY).setGameSessionID(gameSessionDetails.getGameSessionID()).setGameResult(gameResult);
        this.clientCore.sendToNet(gameResult2.build(), false);
    }

    /**
     * Allowed only while a game exists and GameLogic.isStarted reports true.
     */
    public final void sendSubGameResult(final String s, final String s2, String score) {
        if (this.currentGame.get() == null) {
            throw new RuntimeException("Game is null");
        }
        if (!((com.zalnevan.engine.GameLogic) this.currentGame.get()).isStarted()) {
            throw new RuntimeException("Game is not started");
        }
        final MessageBuilder detail = new MessageBuilder(MessageType.SUB_GAME_RESULT).setGameKey(s).setSubGameKey(s2).setDetail(score);
        this.clientCore.sendToNet(detail.build(), true);
    }

    /**
     * Unlike sendSubGameResult, this sends without checking that a game exists or has started.
     */
    public final void sendGroupSubGameResult(final String s, final String s2, final String s3) {
        final MessageBuilder detail = new MessageBuilder(MessageType.GROUP_SUB_GAME_RESULT).setGameKey(s).setSubGameKey(s2).setDetail(s3);
        this.clientCore.sendToNet(detail.build(), true);
    }

    public final void initiateMoveRoom(final Message message) {
        // Only JOIN_ROOM, CREATE_JOIN_GAME, BOUNCE and QUICK_PLAY are accepted, the same four that
        // run's room-move case handles.
        if (message.getType() != MessageType.JOIN_ROOM && message.getType() != MessageType.CREATE_JOIN_GAME && message.getType() != MessageType.BOUNCE && message.getType() != MessageType.QUICK_PLAY) {
            throw new RuntimeException("initiateMoveRoom called with incorrect message type: " + message.getType());
        }
        // MOVING_ROOM makes sendJoinRoom and sendBounce do nothing until the state changes. The
        // idle count is reset before the message is queued, and run sets actionBlocked when it
        // reaches it.
        this.clientCore.setLoginState(ClientState.MOVING_ROOM);
        this.idleShots = 0;
        this.clientCore.resetForRoomMove();
        this.addToQueue(message);
    }

    public final void resumeGame(final boolean b) {
        // When b is true, outside multi-round games the token is cleared so input from before the
        // move no longer matches.
        if (b && !((com.zalnevan.engine.GameLogic) this.currentGame.get()).isMultiRound()) {
            ((com.zalnevan.engine.GameLogic) this.currentGame.get()).clearToken();
        }
        this.actionBlocked.set(false);
        // In a game room, the online game is found by the room's game title, then the practice
        // game whose class equals that game's getGameName. A CHANGE_PRACTICE_GAME is queued for
        // it, and either lookup failing throws.
        if (this.clientCore.getCurrentRoom().isGame()) {
            com.zalnevan.engine.GameLogic ptr = null;
            for (int n = 0; n < this.clientCore.getGameList().size(); ++n) {
                final com.zalnevan.engine.GameLogic ptr2 = (com.zalnevan.engine.GameLogic) this.clientCore.getGameList().get(n);
                if (ptr2.getGameClass().equals(this.clientCore.getCurrentRoom().getGameTitle())) {
                    ptr = ptr2;
                    break;
                }
            }
            if (ptr == null) {
                throw new RuntimeException("Can not find game class for room " + this.clientCore.getCurrentRoom().getRoomName() + ", type " + this.clientCore.getCurrentRoom().getGameTitle());
            }
            com.zalnevan.engine.GameLogic ptr3 = null;
            // There is no break, so with several matches the last practice game in the list is
            // used.
            for (int n2 = 0; n2 < this.clientCore.getPracticeGames().size(); ++n2) {
                final com.zalnevan.engine.GameLogic ptr2;
                if ((ptr2 = (com.zalnevan.engine.GameLogic) this.clientCore.getPracticeGames().get(n2)).getGameClass().equals(ptr.getGameName())) {
                    ptr3 = ptr2;
                }
            }
            if (ptr3 == null) {
                throw new RuntimeException("Can not find corresponding practice game " + ptr.getGameName());
            }
            this.sendPracticeChange(ptr3);
        }
    }

    public final void quickPlay() {
        // The chosen practice game's getGameName selects the online game, whose time limit,
        // minimum players and class fill the quick-play room.
        final String gameName = this.findPracticeGame().getGameName();
        com.zalnevan.engine.GameLogic ptr = null;
        for (int n = 0; n < this.clientCore.getGameList().size(); ++n) {
            final com.zalnevan.engine.GameLogic game;
            if ((game = (com.zalnevan.engine.GameLogic) this.clientCore.getGameList().get(n)).getGameClass().equals(gameName)) {
                ptr = game;
                break;
            }
        }
        if (ptr == null) {
            throw new RuntimeException("Can not find corresponding game " + gameName);
        }
        // The guest flag and its inverse fill two separate RoomClient fields.
        final boolean b = !this.clientCore.getPlayer().getType().isGuest();
        final RoomClient roomClient = new RoomClient(this.clientCore.getRoomTitle(true), null, false, this.clientCore.getPlayer().getType().isGuest(), b, false, ptr.getDefaultTimeLimit(), 0, 500.0, 1000.0, ptr.getMinPlayers(), 0.0, ptr.getGameClass());
        final Message build = new MessageBuilder(MessageType.QUICK_PLAY).setGameKey(ptr.getDescription()).setRoom(roomClient).setConfirmedLeaveGame(false).build();
        this.initiateMoveRoom(build);
    }

    public final boolean isRoomReady(final RoomClient roomClient) {
        return this.isCurrentGameActive() && (roomClient.isTournament() || roomClient.isRanked());
    }

    public final boolean isShowStats() {
        return this.showStats;
    }

    public final void setShowStats(final boolean showStats) {
        this.showStats = showStats;
    }

    private void logGameEvent(final String str) {
        // Example: session "S" at sequence 7 logging "retakeShot()" stores "S,7,retakeShot()".
        final String value = this.sessionId + "," + this.sequenceNo + "," + str;
        this.gameLog.add(value);
    }

    public final boolean canMoveRoom() {
        return this.clientCore.isGameFlag();
    }

    public final boolean isRoomBusy() {
        return this.clientCore.isHostingRoom();
    }

    public final boolean isCurrentGameActive() {
        // Safe to call before any session: a null game gives false.
        return this.currentGame.get() != null && ((com.zalnevan.engine.GameLogic) this.currentGame.get()).isPlayerActive(this.clientCore.getPlayer());
    }

    public final boolean isGameOver() {
        return this.currentGame.get() != null && ((com.zalnevan.engine.GameLogic) this.currentGame.get()).isGameOver();
    }

    public final boolean isMyTurn() {
        // Compares the local player with the game's player at index 0, after checking that there
        // is at least one player.
        return ((com.zalnevan.engine.GameLogic) this.currentGame.get()).getPlayerCount() > 0 && this.isCurrentPlayer(((com.zalnevan.engine.GameLogic) this.currentGame.get()).getPlayer(0));
    }

    public final boolean isMovingRoom() {
        return this.clientCore.getLoginState() == ClientState.MOVING_ROOM;
    }

    public final boolean isRoomSeated() {
        return this.clientCore.getLoginState().isSeated();
    }

    public final int getGameOption(final String s) {
        return this.clientCore.getOption(s);
    }

    public final String getCurrentTitle() {
        return this.findPracticeGame().getGameClass();
    }

    public final String getCurrentType() {
        return this.findPracticeGame().getGameName();
    }

    public final com.zalnevan.engine.GameLogic findPracticeGame() {
        // Returns the first practice game whose class equals the stored title and throws if none
        // does.
        final String gameTitle = this.sessionDetails.getGameTitle();
        for (final com.zalnevan.engine.GameLogic ptr : (List<com.zalnevan.engine.GameLogic>) this.clientCore.getPracticeGames()) {
            if (ptr.getGameClass().equals(gameTitle)) {
                return ptr;
            }
        }
        throw new RuntimeException("Unable to find practice game: " + gameTitle);
    }

    public final void setGameOption(final String s, final int n) {
        this.clientCore.setOption(s, n);
    }

    public final List getPracticeGames() {
        return this.clientCore.getPracticeGames();
    }

    public final com.zalnevan.client.theme.AbstractTheme getCurrentTheme() {
        return this.clientCore.getCurrentTheme();
    }

    public final void endCurrentGame() {
        ((com.zalnevan.engine.GameLogic) this.currentGame.get()).onResume(this);
    }

    /**
     * Goes through the queue, so the restart runs on the manager thread in order with other
     * messages.
     */
    public final void restartPractice() {
        this.addToQueue(new MessageBuilder(MessageType.RESTART_PRACTICE_GAME).build());
    }

    public final RoomClient getRoom() {
        return this.clientCore.getCurrentRoom();
    }

    public final void openMemberPage(final PlayerBasic playerBasic) {
        this.clientCore.openMemberPage(playerBasic);
    }

    public final void hideGamePanel() {
        this.showGamePanel(false, null);
    }

    public final void resetWindow() {
        this.clientCore.getChatArea().focusInput();
    }

    public final com.zalnevan.engine.GameView getDashboard() {
        return this.clientCore.getRoomView();
    }

    public final boolean isAutoWin() {
        return this.autoWin.get();
    }

    public final long getGameTime() {
        return ((com.zalnevan.engine.GameLogic) this.currentGame.get()).getGameTime();
    }

    public final com.zalnevan.engine.ButtonIcons getIcons() {
        return this.clientCore.getIcons();
    }

    public final void showGamePanel(final boolean b, final GameSessionDetails gameSessionDetails) {
        // Off the event dispatch thread the same request is reposted through StartStopPanelTask,
        // so panel changes only ever happen on that thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new StartStopPanelTask(this, b, gameSessionDetails));
            return;
        }
        // Showing builds a new panel from the details each time. Hiding passes nulls to
        // addTablePanel.
        if (b) {
            this.gameWindow = new NewGamePanel(this, gameSessionDetails);
            this.clientCore.addTablePanel(this.gameWindow, NewGamePanel.PANEL_SIZE);
        }
        else {
            this.clientCore.addTablePanel((JPanel)null, (Dimension)null);
        }
    }

    public final void setDashboard(final com.zalnevan.engine.GameView gameView) {
        this.clientCore.setRoomView(gameView);
    }

    public final void sendPracticeChange(final com.zalnevan.engine.GameLogic ptr) {
        // Queued rather than run directly, so the change is handled on the manager thread after
        // messages already waiting.
        this.addToQueue(new MessageBuilder(MessageType.CHANGE_PRACTICE_GAME).setDetail(ptr.getGameClass()).build());
    }

    /**
     * Returns early when clientCore.isLoggingOut() reports true. Like
     * showGamePanel, the update is re-posted to the event dispatch thread.
     */
    public final void showTimer(final int gameDelay) {
        if (this.isLoggingOut()) {
            return;
        }
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new PanelUpdateTask(this, gameDelay));
            return;
        }
        // Skipped when no panel has been shown yet.
        if (this.gameWindow != null) {
            this.gameWindow.updateCountdown(gameDelay);
        }
    }

    public final void setAutoWin(final boolean b) {
        this.autoWin.set(b);
    }
}
