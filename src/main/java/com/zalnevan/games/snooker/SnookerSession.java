/*
 * Runs a two-player snooker frame on the client, from session setup through each shot to the end
 * of each frame and of the session. onSessionDetails builds the dashboard and table and starts the
 * first game, and onGameStart resets the frame scores and the seeded Random. onShotFinished then
 * judges each shot for fouls, scores it, decides whether the turn passes and picks the next ball
 * on, which it shows as an avatar icon. Frame results go through reportFrameEnd, and onGameEnd
 * counts the win and begins the next game. The score, win, turn and ball-on fields are shared by
 * these handlers, and refreshButtons redraws the dashboard from them after each change.
 */
package com.zalnevan.games.snooker;

import com.zalnevan.client.BallType;
import com.zalnevan.client.Ball;
import com.zalnevan.client.BilliardTable;
import com.zalnevan.client.GameMessageManager;
import com.zalnevan.core.score.MatchState;
import com.zalnevan.core.score.PlayerPairPanel;
import com.zalnevan.engine.SecureCounter;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Random;

import s.GameSessionDetails;
import s.PlayerBasic;

public abstract class SnookerSession extends AbstractRack
{
  /**
   * Icons shown as the players' avatars to mark the ball on; neutralImage marks the shooter's side
   * while any colour may follow a red. They are set in onSessionDetails, so they are null before
   * it runs.
   */
  protected BufferedImage redImage, yellowImage, greenImage, brownImage, blueImage, pinkImage, blackImage, neutralImage;

  protected PlayerBasic homePlayer;

  protected PlayerBasic awayPlayer;

  /**
   * Frames won in this session; they carry over between frames and are only increased in
   * onGameEnd.
   */
  protected int homeWins, awayWins;

  /**
   * Set by onPlayerQuit; once either is true, the next break end, retake or concede ends the frame
   * in favour of the side that stayed.
   */
  protected boolean homeLeft, awayLeft;

  /**
   * Whether each side has clicked to start; refreshButtons shows them while no one is on turn, and
   * resetReady clears them.
   */
  protected boolean homeReady, awayReady;

  /**
   * Player on turn; null between frames and after a frame ends, which switches refreshButtons to
   * the ready display.
   */
  protected PlayerBasic currentPlayer;

  /**
   * Frame points per side; onGameStart replaces both counters with fresh ones.
   */
  protected SecureCounter homeScore = new SecureCounter();

  protected SecureCounter awayScore = new SecureCounter();

  /**
   * Points in the current break; set back to zero whenever the break ends in onShotFinished.
   */
  protected SecureCounter breakScore = new SecureCounter();

  protected int shotCount;

  protected boolean opening;

  /**
   * Ball on: RED, COLOUR when any colour may follow a potted red, or one specific colour once the
   * colours are taken in order.
   */
  protected BallType currentColour;

  /**
   * Seeded from the game seed in onGameStart; only used to choose who plays after a respotted
   * black.
   */
  protected Random r;

  public SnookerSession(MatchState owner)
  {
    super(owner);
  }

  @Override
  public void onSessionDetails(GameMessageManager manager, BilliardTable btable, int tableIndex, GameSessionDetails session)
  {
    // A client that lacks a seat watches; a playing client must see exactly two players, otherwise
    // the session is refused with an exception.
    watchingOnly = session.lacksPlayer(manager);
    if (!watchingOnly && session.getPlayerCount() != 2) throw new RuntimeException(getGameClass() + "- server attempted to start game with incorrect players - " + session.getPlayerCount());

    // Index 0 is the home side and index 1 the away side; if fewer players are listed, the missing
    // side stays null.
    if (session.getPlayerCount() > 0) homePlayer = session.getPlayer(0);
    if (session.getPlayerCount() > 1) awayPlayer = session.getPlayer(1);

    PlayerPairPanel dashBoard = new PlayerPairPanel(manager, getGameClass(), homePlayer, awayPlayer, true, table.isPowerSnooker());

    attachSession(session, dashBoard);

    // Loads the chosen table variant with table.getRedCount() + 7 balls; watchers get a waiting
    // caption, players none.
    btable.loadTable(table.getTableVariants()[tableIndex], watchingOnly ? "Watching Game (please wait for next game)" : null, table.getRedCount() + 7, false, createBalls(manager));

    // Places an initial rack with seed 0; onGameStart re-racks with the game's own seed.
    placeRack(btable, 0, false);

    btable.getCueBall().setHighlighted(false);

    // The neutral icon comes from an image file, and the others are drawn by Ball.createIcon from
    // the given int values.
    neutralImage = manager.loadBufferedImage("snookerneutral.png", false);
    redImage = Ball.createIcon(btable, -4915200);
    yellowImage = Ball.createIcon(btable, -1580032);
    greenImage = Ball.createIcon(btable, -13932762);
    brownImage = Ball.createIcon(btable, -10735085);
    blueImage = Ball.createIcon(btable, -13686896);
    pinkImage = Ball.createIcon(btable, -3381352);
    blackImage = Ball.createIcon(btable, -16777216);

    manager.setDashboard(dashBoard);
    refreshButtons();

    manager.sendMessageText(session.getServerComment());
    if (!watchingOnly)
    {
      if (!canPlay()) manager.sendMessageText("Games will start automatically in this match");
    }
    else
      manager.sendMessageText("You start to watch " + getGameClass());

    // A watcher gets both this notice and the one above.
    if (watchingOnly) manager.sendMessageText("You must wait until the start of the next game before you can watch the play");

    beginGame(manager, btable, session.isSendStartGameClick(), true);
  }

  @Override
  public void onSessionEnd(GameMessageManager manager, BilliardTable btable, boolean userExploited, PlayerBasic player)
  {
    // Stops the shot timer before any other step of the session end.
    manager.stopShotTimer();
    if (!watchingOnly)
    {
      // An exploit report while a game is running is treated as fatal.
      if (userExploited && started.get()) throw new RuntimeException("Snooker endGameSession() (userExploited && gameInProgress) caused by " + (player != null ? player.getName() : "[null]"));

      // Runs only when a target win count is set and neither side has reached it. The side for
      // which isCurrentPlayer holds is named winner. Example: target 3, wins 2-1, max is 2 < 3, so
      // the report is sent.
      if (userExploited && sessionDetails.getDesiredWinTotal() != 0 && Math.max(homeWins, awayWins) < sessionDetails.getDesiredWinTotal())
      {//match ended before the desired win total was reached: report the opponent as having left
        PlayerBasic winner, looser;
        if (manager.isCurrentPlayer(homePlayer))
        {
          winner = homePlayer;
          looser = awayPlayer;
        }
        else
        {
          winner = awayPlayer;
          looser = homePlayer;
        }

        manager.sendOpponentLeft(winner, looser, sessionDetails);
      }
    }

    showResult(manager, player);
  }

  @Override
  public void onGameStart(GameMessageManager manager, BilliardTable btable, PlayerBasic player, int seed)
  {
    // Re-racks with the game seed passed in for this game.
    placeRack(btable, seed, true);

    ((PlayerPairPanel) view).setLeftAvatar(redImage);
    ((PlayerPairPanel) view).setRightAvatar(redImage);

    // Both avatars show the red icon because the frame opens with RED on.
    currentPlayer = player;
    r = new Random(seed);
    shotCount = 0;

    // Frame counters are replaced here, while homeWins and awayWins carry over.
    started.set(true);
    homeScore = new SecureCounter();
    awayScore = new SecureCounter();
    breakScore = new SecureCounter();
    opening = true;
    currentColour = BallType.RED;

    // A watcher sets ended and shows a caption instead of playing.
    if (watchingOnly)
    {
      btable.setMessage("Watching Game");
      ended = true;
    }
    refreshButtons();
    handleTurn(manager, btable, currentPlayer);

    // The last argument is whether isCurrentPlayer holds for the player on turn.
    manager.startShotTimer(getToken(), sessionDetails.getShotTimeLimit(), manager.isCurrentPlayer(currentPlayer));
  }

  @Override
  public void onShotFinished(GameMessageManager manager, BilliardTable btable, long amount)
  {
    // opening stays true only until the first shot of a frame ends.
    if (opening) opening = false;
    shotCount++;

    // Each flag comes from btable.hasBallOfType for one type; isColour joins the six colours and
    // drives the foul checks below.
    boolean isBlack = btable.hasBallOfType(BallType.BLACK), isPink = btable.hasBallOfType(BallType.PINK), isBlue = btable.hasBallOfType(BallType.BLUE), isBrown = btable.hasBallOfType(BallType.BROWN), isGreen = btable.hasBallOfType(BallType.GREEN), isYellow = btable.hasBallOfType(BallType.YELLOW), isRed = btable.hasBallOfType(BallType.RED), isColour = isYellow || isGreen || isBrown || isBlue || isPink || isBlack;

    // Example: red on, cue hits the blue (5) first and a pink (6) drops. highestWasPotted is 6,
    // highestTargetted is max(4,5) = 5, so foulValue is 6.
    int highestWasPotted = 4; //lowest possible foul value
    for (Ball b : (List<Ball>) btable.getSunkBalls())
      if (b.getNumber() > highestWasPotted) highestWasPotted = b.getNumber();

    // A ball on of blue, pink or black raises the minimum to 5, 6 or 7; any other ball on keeps 4.
    int highestTargetted = 4;

    if (currentColour == BallType.BLUE)//blue
      highestTargetted = 5;
    else if (currentColour == BallType.PINK)//pink
      highestTargetted = 6;
    else if (currentColour == BallType.BLACK) highestTargetted = 7;

    if (btable.getFirstBallHit() != null) highestTargetted = Math.max(btable.getFirstBallHit().getNumber(), highestTargetted);

    int foulValue = Math.max(highestTargetted, highestWasPotted);

    boolean isFoul = false;

    // The checks run in order and at most one foul is reported, since each later test needs
    // !isFoul.
    if (btable.isCueBallPocketed())
    {
      isFoul = true;
      reportFoul(currentPlayer, "pocketed white", foulValue, manager);
    }

    // Must come before the next check, which reads getFirstBallHit() without a null test.
    if (!isFoul && btable.getFirstBallHit() == null)
    {
      isFoul = true;
      reportFoul(currentPlayer, "hit no ball", foulValue, manager);
    }

    // With a specific ball on, the first hit must be that type; with COLOUR on, any ball but a red
    // may be hit first.
    if (!isFoul && btable.getFirstBallHit().getType() != currentColour && (currentColour != BallType.COLOUR || btable.getFirstBallHit().getType() == BallType.RED))
    {
      isFoul = true;
      reportFoul(currentPlayer, "hit wrong ball", foulValue, manager);
    }

    // While RED is on no colour may be potted, and the next check forbids a red while COLOUR is
    // on.
    if (!isFoul && isColour && currentColour == BallType.RED)
    {
      isFoul = true;
      reportFoul(currentPlayer, "potted wrong ball", foulValue, manager);
    }

    if (!isFoul && isRed && currentColour == BallType.COLOUR)
    {
      isFoul = true;
      reportFoul(currentPlayer, "potted wrong ball", foulValue, manager);
    }

    // Potting a colour together with any other ball is a foul.
    if (!isFoul && isColour && btable.getSunkBalls().size() > 1)
    {
      isFoul = true;
      reportFoul(currentPlayer, "potted wrong ball", foulValue, manager);
    }

    // The first sunk ball must match the type of the first ball hit. Example: COLOUR on, cue hits
    // the green and only the yellow drops, so the types differ and it is a foul.
    if (!isFoul && btable.getSunkBalls().size() > 0)
    {
      Ball potted = (Ball) btable.getSunkBalls().get(0);
      if (btable.getFirstBallHit().getType() != potted.getType())
      {
        isFoul = true;
        reportFoul(currentPlayer, "potted wrong ball", foulValue, manager);
      }
    }

    // thisTurn is true when home shot; nextTurn starts equal, so the shooter keeps the table
    // unless changed below.
    boolean thisTurn = currentPlayer.equals(homePlayer), nextTurn = thisTurn;

    if (!isFoul)
    {
      // A clean shot credits each sunk ball's number to both the break and the shooter's frame
      // score.
      if (isRed || isColour) for (Ball b : (List<Ball>) btable.getSunkBalls())
      {
        breakScore.add(b.getNumber());
        if (thisTurn)
          homeScore.add(b.getNumber());
        else
          awayScore.add(b.getNumber());
      }
    }
    else 
    { //foul points go to the opponent
      if (thisTurn)
        awayScore.add(foulValue);
      else
        homeScore.add(foulValue);
    }

    // placeBalls receives the ball on as it was for this shot, before currentColour is updated
    // below.
    placeBalls(btable, currentColour, isBlack, isPink, isBlue, isBrown, isGreen, isYellow, isFoul);

    // The break ends on any foul, when none of the type flags is set, or when the black is potted
    // while it is the ball on.
    boolean turnOver = !isRed && !isColour, endMatch = false;

    if (isFoul || turnOver || isBlack && currentColour == BallType.BLACK)
    {
      reportBreak(manager);

      // With the black on, a pot or a foul decides the frame unless the scores are then level, in
      // which case the black is respotted.
      boolean blackPotOrFoul = currentColour == BallType.BLACK && (isBlack || isFoul);

      boolean matchOver = blackPotOrFoul && homeScore.getValue() != awayScore.getValue();

      boolean respotBlack = blackPotOrFoul && homeScore.getValue() == awayScore.getValue();

      boolean winByWalkOver = false;
      // In tournaments a lead larger than the points left plus 12 ends the frame. Example: 70 to
      // 20 with 35 left gives 50 > 47, so the leader wins.
      if (sessionDetails.isTournament() && !matchOver)
      {
        int pointsLeft = pointsRemaining(btable, false);
        if (Math.abs(homeScore.getValue() - awayScore.getValue()) > pointsLeft + 12)
        {
          winByWalkOver = true;
          manager.sendMessageText("Default tournament win given (more than 12 points required from snookers)");
        }
      }

      if (matchOver || winByWalkOver)
      {
        if (matchOver && isFoul) manager.sendMessageText("Official rules - game ends at first foul or score on the final black");
        // Both paths here mean unequal scores, so comparing them names the winner.
        reportFrameEnd(manager, btable, homeScore.getValue() > awayScore.getValue(), false, false);
        endMatch = true;
      }
      else if (homeLeft || awayLeft)
      {
        // Passing awayLeft as homeWon gives the frame to the side that stayed.
        reportFrameEnd(manager, btable, awayLeft, false, true);
        endMatch = true;
      }
      else if (respotBlack)
      {
        // r is seeded from the server's seed in onGameStart, so every client draws the same value
        // and picks the same player.
        if (r.nextDouble() > 0.5) nextTurn = !nextTurn;

        manager.sendMessageText("Black ball respotted! " + (nextTurn ? homePlayer.getName() : awayPlayer.getName()) + " to play (randomly chosen)");
        // The cue ball is racked and the black placed by placeAtFoot before the repaint.
        btable.rackCueBall();
        placeAtFoot(btable.findBallByType(BallType.BLACK));
        btable.requestRepaint();
      }
      else
      {
        // A normal end of break hands the table to the other side.
        nextTurn = !thisTurn;
      }

      // The break count is cleared only after reportBreak has announced it.
      breakScore.setValue(0);
    }

    // After a clean red pot any colour may follow, so only the shooter's side shows the neutral
    // icon.
    if (isRed && !isFoul)
    {
      currentColour = BallType.COLOUR;

      if (thisTurn)
        ((PlayerPairPanel) view).setLeftAvatar(neutralImage);
      else
        ((PlayerPairPanel) view).setRightAvatar(neutralImage);
    }
    else
    {
      // Otherwise findTopmostColor picks the ball on and both sides show its icon; a type with no
      // icon leaves avatar null.
      currentColour = findTopmostColor(btable);

      BufferedImage avatar = null;

      if (currentColour == BallType.RED)
        avatar = redImage;
      else if (currentColour == BallType.YELLOW)
        avatar = yellowImage;
      else if (currentColour == BallType.GREEN)
        avatar = greenImage;
      else if (currentColour == BallType.BROWN)
        avatar = brownImage;
      else if (currentColour == BallType.BLUE)
        avatar = blueImage;
      else if (currentColour == BallType.PINK)
        avatar = pinkImage;
      else if (currentColour == BallType.BLACK) avatar = blackImage;

      ((PlayerPairPanel) view).setLeftAvatar(avatar);
      ((PlayerPairPanel) view).setRightAvatar(avatar);
    }

    // A finished frame leaves currentPlayer null, which skips handleTurn and the timer below.
    if (endMatch)
      currentPlayer = null;
    else if (nextTurn)
      currentPlayer = homePlayer;
    else
      currentPlayer = awayPlayer;

    refreshButtons();

    if (currentPlayer != null) handleTurn(manager, btable, currentPlayer);

    // On the local player's turn, a foul offers a retake and the concede state is rechecked; other
    // clients turn auto start on.
    if (manager.isCurrentPlayer(currentPlayer))
    {
      ((PlayerPairPanel) view).setRetakePending(isFoul);
      updateConcedeButton(btable, manager);
    }
    else
      ((PlayerPairPanel) view).setAutoStart(true);

    if (currentPlayer != null) manager.startShotTimer(getToken(), sessionDetails.getShotTimeLimit(), manager.isCurrentPlayer(currentPlayer));
  }

  @Override
  public final void onCueBallPlaced(GameMessageManager manager)
  {
    // Placing the cue ball withdraws the retake offer from the player on turn.
    if (manager.isCurrentPlayer(currentPlayer)) ((PlayerPairPanel) view).setRetakePending(false);
  }

  @Override
  public final int getMinPlayers()
  {
    return 2;
  }

  @Override
  public final int getMaxPlayers()
  {
    return 2;
  }

  @Override
  public final String describeGameSpecifics()
  {
    StringBuilder report = new StringBuilder();

    report.append(" Home wins: ").append(homeWins).append(" Away wins: ").append(awayWins);
    report.append(new StringBuilder(" Current player at table: ").append(currentPlayer != null ? currentPlayer.getName() : null).toString());

    return report.toString();
  }

  @Override
  public final void onRetakeShot(GameMessageManager manager, BilliardTable btable)
  {
    // Once a player has left, a retake request ends the frame for the side that stayed instead of
    // passing the turn.
    if (homeLeft || awayLeft)
      reportFrameEnd(manager, btable, awayLeft, false, false);
    else
    {
      manager.stopShotTimer();

      // The turn passes to the other side, whose ball on is recomputed by findTopmostColor before
      // the timer restarts.
      PlayerBasic next = currentPlayer == homePlayer ? awayPlayer : homePlayer;
      manager.sendMessageText(currentPlayer.getName() + " requests " + next.getName() + " to play again");

      currentPlayer = next;
      currentColour = findTopmostColor(btable);
      refreshButtons();
      handleTurn(manager, btable, currentPlayer);
      updateConcedeButton(btable, manager);
      manager.startShotTimer(getToken(), sessionDetails.getShotTimeLimit(), manager.isCurrentPlayer(currentPlayer));
    }
  }

  @Override
  public final void onConcedeGame(GameMessageManager manager, BilliardTable btable, boolean won)
  {
    if (homeLeft || awayLeft)
      reportFrameEnd(manager, btable, awayLeft, false, false);
    else
    {
      manager.stopShotTimer();
      // won is used as homeWon, and conceded makes the result text name the loser as conceding.
      reportFrameEnd(manager, btable, won, true, false);
    }
  }

  @Override
  public final double getRandomCueBallX()
  {
    // Random value from 85 up to table.getMaxBallX().
    return Math.random() * (table.getMaxBallX() - 85.0) + 85.0;
  }

  @Override
  public final double getRandomCueBallY()
  {
    // Uniform value between getMinBallY and getMaxBallY.
    return Math.random() * (table.getMaxBallY() - table.getMinBallY()) + table.getMinBallY();
  }

  @Override
  public boolean isRanked()
  {
    return true;
  }

  @Override
  public final void onPlayerQuit(GameMessageManager manager, BilliardTable btable, PlayerBasic playerWhoLeft)
  {
    manager.sendMessageText(playerWhoLeft.getName() + " has left the game");
    // A player matching neither side throws instead of being ignored.
    if (homePlayer.equals(playerWhoLeft))
      homeLeft = true;
    else if (awayPlayer.equals(playerWhoLeft))
      awayLeft = true;
    else
      throw new RuntimeException("gamePlayerLeft() unable to find " + playerWhoLeft.getName() + " in game between " + homePlayer.getName() + " and " + awayPlayer.getName());

    // Ends the frame at once if nobody is at the table, the leaver was on turn, or it is a
    // tournament. Otherwise the remaining player plays on, and onShotFinished ends the frame through
    // homeLeft/awayLeft when the break ends.
    if (currentPlayer == null || currentPlayer.equals(playerWhoLeft) || (sessionDetails.isTournament() && manager.isAutoWin())) //the player left on their own turn, or in a tournament, so end the frame now
    {
      clearToken();
      reportBreak(manager);
      manager.stopShotTimer();
      reportFrameEnd(manager, btable, awayLeft, false, true);
    }
    else
    //let the player continue until foul or end of break
    {
      manager.sendMessageText(currentPlayer.getName() + " can play on until finish of break, at that point a default win is awarded");
      // If the local user keeps the table, auto start is turned off; other clients clear their
      // token.
      if (manager.isCurrentPlayer(currentPlayer))
        ((PlayerPairPanel) view).setAutoStart(false);
      else
        clearToken();
    }
  }

  @Override
  public final void onPlayerJoined(PlayerBasic player)
  {
    // Both tests run, so each side's flag is set on its own match.
    if (player.equals(homePlayer)) homeReady = true;
    if (player.equals(awayPlayer)) awayReady = true;
    refreshButtons();
  }

  /**
   * Shows the break only on the side on turn. Example: home on turn, break 15, scores 40-22, wins
   * 1-0 gives home "break 15", away null, texts "40 (1)" and "(0) 22". With no one on turn it
   * shows who has clicked.
   */
  protected void refreshButtons()
  {
    if (currentPlayer != null)
    {
      String home = "", away = "";
      // A zero break leaves the label as an empty string.
      if (breakScore.getValue() > 0) home = "break " + breakScore.getValue();

      boolean homeActive, awayActive;

      if (currentPlayer.equals(homePlayer))
      {
        homeActive = true;
        awayActive = false;
        away = null;
      }
      else
      {
        homeActive = false;
        away = home;
        home = null;
        awayActive = true;
      }

      ((PlayerPairPanel) view).setPlayerInfo(homeActive, home, awayActive, away);
      ((PlayerPairPanel) view).setPlayerText(homeScore.getValue() + " (" + homeWins + ")", "(" + awayWins + ") " + awayScore.getValue());
    }
    else
    {
      ((PlayerPairPanel) view).setPlayerInfo(homeReady, homeReady ? "clicked!" : "waiting", awayReady, awayReady ? "clicked!" : "waiting");
    }
  }

  protected static void reportFoul(PlayerBasic pb, String reason, int score, GameMessageManager manager)
  {
    manager.sendMessageText(pb.getName() + " " + reason + " (foul, " + score + " points)");
  }

  /**
   * Breaks of 10 or more are announced on every client, but only the shooter's client sends
   * high-break; 100 or more also sends centuries, 50 to 99 half-centuries, never both.
   */
  final protected void reportBreak(GameMessageManager manager)
  {
    if (breakScore.getValue() >= 10) manager.sendMessageText(currentPlayer.getName() + " got a break of " + breakScore.getValue() + " points");

    if (breakScore.getValue() >= 10)
    {
      if (manager.isCurrentPlayer(currentPlayer)) manager.sendSubGameResult(table.getMatchName(), "high-break", String.valueOf(breakScore.getValue()));
    }

    if (breakScore.getValue() >= 100)
    {
      if (manager.isCurrentPlayer(currentPlayer)) manager.sendSubGameResult(table.getMatchName(), "centuries", String.valueOf(breakScore.getValue()));
    }
    else if (breakScore.getValue() >= 50)
    {
      if (manager.isCurrentPlayer(currentPlayer)) manager.sendSubGameResult(table.getMatchName(), "half-centuries", String.valueOf(breakScore.getValue()));
    }
  }

  /**
   * Maximum points still available. Each red on the table counts 7 plus its number, since it can
   * be followed by the black. Each colour counts its number. When colourOn is true, 7 more is
   * added for the colour currently on.
   */
  static private int pointsRemaining(BilliardTable btable, boolean colourOn)
  {
    int pointsLeft = 0;
    if (colourOn)
      pointsLeft = 7;
    // Only balls still on the table count, and the cue ball never does.
    for (Ball b : btable.getBalls())
      if (b.isOnTable() && !b.isCueBall()) if (b.getType() == BallType.RED)
        pointsLeft += 7 + b.getNumber();
      else
        pointsLeft += b.getNumber();
    return pointsLeft;
  }

  protected void updateConcedeButton(BilliardTable btable, GameMessageManager manager)
  {
    // With COLOUR on, 7 more is counted for the colour still owed. Example: home on turn 20 to 80
    // with 45 left; 80 > 65, so the concede prompt is set.
    int pointsLeft = pointsRemaining(btable, currentColour == BallType.COLOUR);

    if (manager.isCurrentPlayer(currentPlayer) && currentPlayer == homePlayer && awayScore.getValue() > homeScore.getValue() + pointsLeft)
      ((PlayerPairPanel) view).setConcedePending(true);
    else if (manager.isCurrentPlayer(currentPlayer) && currentPlayer == awayPlayer && homeScore.getValue() > awayScore.getValue() + pointsLeft)
      ((PlayerPairPanel) view).setConcedePending(true);
    else
      ((PlayerPairPanel) view).setConcedePending(false);
  }

  /**
   * Only the winner's client reports the result, so it is sent once; the other client just resets
   * the ready state. The homeWon parameter tells whether the home side won. Example: fields homeWins=2
   * and awayWins=1, away wins the frame: the winner's count becomes 1+1 = 2, the loser's stays 2.
   */
  protected void reportFrameEnd(GameMessageManager manager, BilliardTable btable, boolean homeWon, boolean conceded, boolean adminEnds)
  {
    PlayerBasic winner = homeWon ? homePlayer : awayPlayer, looser = homeWon ? awayPlayer : homePlayer;
    if (manager.isCurrentPlayer(winner))
    {
      int winnerWins = (homeWon ? this.homeWins : awayWins) + 1, loserWins = homeWon ? awayWins : this.homeWins;
      int winnerScored = homeWon ? homeScore.getValue() : awayScore.getValue(), loserScored = homeWon ? awayScore.getValue() : homeScore.getValue();

      String comment = "";
      if (conceded)
        comment = " (" + looser.getName() + " concedes)";
      else if (adminEnds)
        comment = " (by default, " + looser.getName() + " left the game)";

      String resultStr = winner.getName() + " (" + winnerWins + ") " + winnerScored + "-" + loserScored + " (" + loserWins + ") " + looser.getName() + comment;

      // The win count sent is the larger side's total after this frame, and the game number is
      // gamesPlayed + 1.
      manager.endGameWithOpponent(getDescription(), winner, looser, sessionDetails, adminEnds, Math.max(winnerWins, loserWins), gamesPlayed + 1, sessionDetails.getStake(), resultStr);
    }
    else
      resetReady();
  }

  @Override
  public final void onGameEnd(GameMessageManager manager, BilliardTable btable, PlayerBasic winner)
  {
    // Counts the frame and the winner, then clears ready flags and shows zero scores; beginGame
    // gets false once either player has left.
    ++gamesPlayed;
    if (winner.equals(homePlayer))
      ++homeWins;
    else if (winner.equals(awayPlayer))
      ++awayWins;
    else
      throw new RuntimeException("Unknown winner: " + winner.getName());

    resetReady();
    ((PlayerPairPanel) view).setPlayerText("0 (" + homeWins + ")", "(" + awayWins + ") 0");
    currentPlayer = null;
    beginGame(manager, btable, false, !homeLeft && !awayLeft);
    refreshButtons();
  }

  /**
   * Turns auto start back on and marks both sides not ready for the next frame.
   */
  private void resetReady()
  {
    ((PlayerPairPanel) view).setAutoStart(true);
    homeReady = awayReady = false;
  }

  public final PlayerPairPanel getView()
  {
    return (PlayerPairPanel) view;
  }
}
