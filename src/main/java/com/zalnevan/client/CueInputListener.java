/*
 * Turns mouse and key events on the table into cue-ball placement, aiming, spin and shot actions,
 * each reported to the GameMessageManager as a queued message. Every mouse handler converts pixels
 * with toTableX/toTableY and moves aimPoint where the cue ball could sit. It then branches on the
 * turn rules: isActionAllowed for ball-in-hand placement, canPlay for aiming, spin and shooting,
 * and isTurnAllowed for a plain clicked message. A shot needs a set order of events: a press clear
 * of the ball shows the cue stick and records cueStartY, drags collect StrokeSamples into
 * shotPower, and a drag past the ball fires. State lives in shared BilliardTable fields, and
 * outgoing moves are throttled by the two timestamps here.
 */
package com.zalnevan.client;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import com.zalnevan.engine.GamePhase;
import com.zalnevan.engine.GameUtil;
import com.zalnevan.engine.TargetData;
import s.Message;
import s.MessageType;
import s.ShotDetails;

public final class CueInputListener implements KeyListener,MouseListener,MouseMotionListener
{

   /**
    * Timestamp of the last aiming or spin message, used to send at most one per 500 ticks of
    * GameUtil.getTimeMillis.
    */
   private long lastMoveTime;

   /**
    * Timestamp of the last CLIENT_INITIATED_MOVED_CUE_BALL message; moveCueBall sends at most one
    * per 500 ticks unless forced.
    */
   private long lastPlaceTime;

   /**
    * Cue ball position as last sent by moveCueBall, starting as a copy of its position at
    * construction; mouseDragged refuses to stroke if the cue ball has moved away from it.
    */
   private final Vector3 cuePosition;

   /**
    * Answers every turn-rule question (canPlay, canPlaceAt, isMoveValid) and receives every
    * outgoing message.
    */
   private final GameMessageManager turns;

   /**
    * Passed to each turn query and used as the key of each message built here.
    */
   private final Object player;

   private BilliardTable table = null;

   /**
    * The table must already have a cue ball, since its position is copied here.
    */
   public CueInputListener(final BilliardTable _table, final GameMessageManager gmm, final Object o)
   {
      table = _table;
      turns = gmm;
      player = o;
      cuePosition = new Vector3(table.getCueBall().getPosition());
   }

   /**
    * Only tracks the aim point; no placement or aiming starts on entry.
    */
   public final void mouseEntered(final MouseEvent e)
   {
      final double x = table.toTableX(e.getX());
      final double y = table.toTableY(e.getY());
      if (canPlaceCueBall(x, y))
      {
         // aimPoint follows the last pointer position where the cue ball could legally sit;
         // every mouse handler repeats this step.
         table.aimPoint.setXY(x, y);
      }
   }

   /**
    * Either drags a held cue ball around (ball in hand) or, during a normal turn, moves the aiming
    * ball and cue with the pointer.
    */
   public final void mouseMoved(final MouseEvent e)
   {
      try
      {
         final double x = table.toTableX(e.getX());
         final double y = table.toTableY(e.getY());
         if (canPlaceCueBall(x, y))
         {
            table.aimPoint.setXY(x, y);
         }
         final Ball cueBall = table.getCueBall();
         // Cue ball not in play but being held
         if (turns.isActionAllowed(player))
         {
            // Placement follows the pointer only where canPlaceAt allows it, and marks the ball as
            // being placed so other handlers can return it.
            if (turns.canPlaceAt(player, x, y))
            {
               cueBall.shift(x, y);
               cueBall.setBeingPlaced();
               table.renderer.requestRepaint(true, null);
            }
            else // cue ball can't be placed here
            {
               // When the pointer leaves the legal area while the ball was following it,
               // rackCueBall puts it back.
               if (cueBall.isBeingPlaced())
               {
                  table.rackCueBall();
                  table.renderer.requestRepaint(true, null);
               }
            }
         }
         else // not holding cue ball
         {
            if (turns.canPlay(player))
            {
               if (canPlaceCueBall(x, y))
               {
                  table.cueBall.shift(x, y);
                  table.aimingActive = true;
                  sendCueMove(!table.hideCue);
                  table.renderer.requestRepaint(true, null);
               }
               else
               {
                  // Repaints only when aiming actually switches off, not on every move outside the
                  // legal area.
                  if (table.aimingActive)
                  {
                     table.aimingActive = false;
                     table.renderer.requestRepaint(true, null);
                  }
               }
            }
         }
      }
      catch (Throwable error)
      {
         table.game.logError("Problem during mouse move", error);
      }
   }

   /**
    * Clicks do nothing; presses and releases handle all actions.
    */
   public final void mouseClicked(final MouseEvent e)
   {
   }

   public final void mousePressed(final MouseEvent e)
   {
      // The table takes keyboard focus on every press, even one that is then ignored.
      table.requestFocus();
      try
      {
         final double x = table.toTableX(e.getX());
         final double y = table.toTableY(e.getY());
         if (canPlaceCueBall(x, y))
         {
            table.aimPoint.setXY(x, y);
         }
         if (turns.isActionAllowed(player) && turns.canPlaceAt(player, x, y)) // place cue ball
         {
            table.getCueBall().shift(x, y);
            // Shifted and set out of play before the pocket and contact checks, which read the
            // ball's new position.
            table.getCueBall().setOutOfPlay();
            boolean placeBack = false;
            // A placement into a pocket or against another ball is refused with a text message and
            // the ball is racked again.
            if (this.table.isCueBallInPocket())
            {
               turns.sendMessageText("This would place the cue ball in the pocket!");
               placeBack = true;
            }
            else if (this.table.isCueBallTouchingBall())
            {
               turns.sendMessageText("This touches another ball");
               placeBack = true;
            }
            if (placeBack)
            {
               table.rackCueBall();
            }
            else
            {
               table.setInteraction(turns, null, false);
               final double offset = table.getCueBall().getRadius();
               // Vector from the playing area centre (offset 30 in x) to the click. With width
               // 200, height 100 and a click at (180, 50) it is (50, 0); scaled to radius 5 it
               // moves aimPoint to (175, 50).
               final Vector3 offsetV = new Vector3(x - (30 + ((TargetData) table.tableSpec.get()).getWidth() / 2.0), y - ((TargetData) table.tableSpec.get()).getHeight() / 2.0);
               offsetV.setMagnitude(offset);
               table.aimPoint.setXY(x - offsetV.getXComponent(), y - offsetV.getYComponent());
               // A placement carries only the position; power, spin and game time are zero.
               final ShotDetails details = new ShotDetails(x, y, 0.0, 0.0, 0.0, 0L);
               final Message message = new Message.MessageBuilder(MessageType.CLIENT_INITIATED_PLACED_CUE_BALL).setKey(player).setShotDetails(details).build();
               turns.enqueueMessage(message, true);
               table.cueStickVisible = false;
            }
            table.renderer.requestRepaint(true, null);
         }
         else // do nothing if not player's turn
         if (turns.canPlay(player))
         {
            // test if the ball was clicked
            if (TrigMath.square(x - table.spotBall.getX()) + TrigMath.square(y - table.spotBall.getY()) < TrigMath.square(table.spotBall.getRadius()))
            {
               // Spin comes from the click's offset from the spot ball centre divided by its
               // radius, with vertical offset giving spinX and horizontal giving spinY. For a spot
               // ball at (100, 50) with radius 10, a click at (100, 45) gives spinX 0.5 and spinY
               // 0. The strict radius test keeps the magnitude below 1.
               table.spinX = (table.spotBall.getY() - y) / table.spotBall.getRadius();
               table.spinY = (table.spotBall.getX() - x) / table.spotBall.getRadius();
               sendCueMove(!table.hideCue);
               table.aimingActive = false;
               table.renderer.requestRepaint(true, null);
            }
            else
            {
               // A press on the cue ball starts a drag only when that ball is highlighted;
               // otherwise nothing happens.
               if (overlapsBall(x, y)) // mouse press over ball
               {
                  final Ball cueBall = table.getCueBall();
                  // Set up movement, including guideline.
                  if (cueBall != null && cueBall.isHighlighted())
                  {
                     // Later drag and release events route to moveCueBall while this flag is set.
                     table.draggingCueBall = true;
                     // grabOffset keeps the grab offset within the ball, so moveCueBall moves the
                     // ball without snapping its centre to the pointer.
                     table.grabOffset.setXY(x - cueBall.getPosition().getXComponent(), y - cueBall.getPosition().getYComponent());
                     table.setCursor(GamePhase.PLACING_CUE_BALL.getCursor());
                     table.cueStick.stopAiming();
                  }
               }
               else // mouse press not over ball
               if (canPlaceCueBall(x, y))
               {
                  table.setCursor(BilliardTable.handCursor);
                  

                  // A new stroke starts from zero power with no samples, labels or selected ball.
                  table.cueStickVisible = true;
                  table.shotPower = 0;
                  table.strokeSamples.clear();
                  table.labels.clear();
                  table.selectedBall = null;

                  // update display of cue stick
                  table.cueBall.shift(x, y);
                  table.aimingActive = true;
                  // Forced visible here, unlike the other aiming updates, which follow hideCue.
                  sendCueMove(true);
                  
                  // cueStartY and lastStrokeTime are the baselines the first drag sample is
                  // measured against.
                  table.cueStartY = table.cueBall.getY();
                  table.lastStrokeTime = GameUtil.getTimeMillis();
                  table.renderer.requestRepaint(true, null);
               }
               else
               {
                  // A press outside the legal area cancels aiming instead of starting a stroke.
                  table.aimingActive = false;
                  table.renderer.requestRepaint(true, null);
               }
            }
         }
         else if (turns.isTurnAllowed(player)) // Client initiated
                                               // clicked message
         {
            // A player who may not play but may take the turn sends CLIENT_INITIATED_CLICKED
            // carrying the game's player.
            table.setInteraction(turns, null, false);
            final Message message = new Message.MessageBuilder(MessageType.CLIENT_INITIATED_CLICKED).setKey(player).setPlayer(table.game.getPlayer()).build();
            turns.enqueueMessage(message, true);
            table.cueStickVisible = false;
         }
      }
      catch (Throwable error)
      {
         table.game.logError("Problem during mouse press", error);
      }
   }

   public final void mouseDragged(final MouseEvent e)
   {
      try
      {
         final double x = table.toTableX(e.getX());
         final double y = table.toTableY(e.getY());
         if (canPlaceCueBall(x, y))
         {
            table.aimPoint.setXY(x, y);
         }
         if (turns.canPlay(player))
         {
            // With the cue stick hidden, a drag either moves a grabbed cue ball (unforced send) or
            // sets spin over the spot ball.
            if (!table.cueStickVisible) // cue stick is not visible - give up
                                        // right away
            {
               if (table.draggingCueBall)
               {
                  moveCueBall(x, y, false);
               }
               else
               {
                  if (TrigMath.square(x - table.spotBall.getX()) + TrigMath.square(y - table.spotBall.getY()) < TrigMath.square(table.spotBall.getRadius()))
                  {
                     table.spinX = (table.spotBall.getY() - y) / table.spotBall.getRadius();
                     table.spinY = (table.spotBall.getX() - x) / table.spotBall.getRadius();
                     sendCueMove(!table.hideCue);
                     table.aimingActive = false;
                     table.renderer.requestRepaint(true, null);
                  }
               }
               // Skips all stroke handling below.
               return;
            }
            else
            {
               
               // The cue ball must not change position
               if (!cuePosition.equals(table.getCueBall().getPosition()))
               {
            	   // Thrown into the surrounding catch, so this drag event is only logged and
            	   // ignored.
            	   throw new RuntimeException("Cue ball is not in the last cue ball sent position");
               }
               final double nextYTable = table.toTableY(e.getY());
               // A pointer moving to a larger y than cueStartY moves the start with it and clears
               // power and samples, so pulling back never builds power.
               if (table.cueStartY - nextYTable < 0)
               {
                  table.cueStartY = nextYTable;
                  // Cue distance is the start point's distance from 10 above the ball's y,
                  // truncated; with cueStartY 130 and ball y 100 it is 40.
                  final double cueDistance = (int) (table.cueStartY - (table.cueBall.getY() - 10));
                  table.cueStick.aim(table.getCueBall(), table.cueBall, cueDistance, table.spinY, true);
                  table.shotPower = 0;
                  table.strokeSamples.clear();
                  table.renderer.requestRepaint(true, null);
               }
               else // continue on to the strike position
               {
                  // record of the motion (for strike position)
                  final long currentTime = GameUtil.getTimeMillis();
                  long timeDiff = currentTime - table.lastStrokeTime;
                  // Clamped to at least 10 so speed = distance / time never divides by zero or a
                  // tiny interval; two events in the same tick count as 10.
                  if (timeDiff < 10)
                  {
                     timeDiff = 10;
                  }
                  // set last stroke time to current
                  table.lastStrokeTime = currentTime;

                  // Positive here, since the opposite case was handled above.
                  final double clientDistance = table.cueStartY - nextYTable;
                  final StrokeSample record = new StrokeSample(clientDistance, timeDiff);
                  // Newest sample goes first and the list is capped at four, which is the order
                  // computePower expects.
                  table.strokeSamples.add(0, record);
                  if (table.strokeSamples.size() > 4)
                  {
                     table.strokeSamples.remove(4);
                  }

                  table.shotPower = StrokeSample.computePower(table.strokeSamples, table.alternateCuePower.get());

                  table.cueStartY = nextYTable;
                  final double cueDistance = (int) (table.cueStartY - (table.cueBall.getY() - 10));
                  table.cueStick.aim(table.getCueBall(), table.cueBall, cueDistance, table.spinY, true);

                  // Passing 10 above the ball's y ends the stroke; more samples than one fires a
                  // shot, exactly one only resets.
                  if (nextYTable < table.cueBall.getY() - 10)
                  {
                     // motion took it past the cue ball
                     table.cueStickVisible = false;
                     // a strike needs more than one recorded motion
                     final boolean strike = table.strokeSamples.size() > 1;
                     if (strike)
                     {
                        table.cueStick.stopAiming();
                        // Power is clamped to the table's maximum and to at least 0.02.
                        table.shotPower = TrigMath.min(((TargetData) table.tableSpec.get()).getMaxPower(), table.shotPower);
                        table.shotPower = TrigMath.max(0.02, table.shotPower);
                        
                        // Rein in strike if the spin is too large.
                        final double spinMagnitude = Math.sqrt(TrigMath.square(table.spinX) + TrigMath.square(table.spinY));
                        // Keeps 80% of the power and scales the other 20% by (1 - spin magnitude);
                        // power 1.0 with spin 0.5 gives 0.8 + 0.1 = 0.9, and full spin leaves 80%.
                        table.shotPower = table.shotPower * 0.8 + table.shotPower * (1 - 0.8) * (1 - spinMagnitude);
                        table.setInteraction(turns, null, false);
                        // The shot is stamped with the manager's game time, unlike placement and
                        // aim messages.
                        final ShotDetails details = new ShotDetails(table.cueBall.getX(), table.cueBall.getY(), table.shotPower, table.spinX, table.spinY, turns.getGameTime());
                        // client initiated shot
                        final Message message = new Message.MessageBuilder(MessageType.CLIENT_INITIATED_TOOK_SHOT).setKey(player).setShotDetails(details).build();
                        turns.enqueueMessage(message, true);
                        table.cueStickVisible = false;
                     }
                     else // Reset fire center and keep redrawing cue stick
                     {
                        // A single-sample pass returns the stroke to its start: cueStartY becomes
                        // the ball's y, so the redrawn cue distance is 10.
                        table.strokeSamples.clear();
                        table.shotPower = 0;
                        table.restoreCursor();
                        table.cueStartY = table.getCueBall().getY();
                        final double resetCueDistance = (int) (table.cueStartY - (table.cueBall.getY() - 10));
                        table.cueStick.aim(table.getCueBall(), table.cueBall, resetCueDistance, table.spinY, true);
                        table.renderer.requestRepaint(true, null);
                     }
                  }
                  else
                  // strike position not yet achieved
                  {
                     table.renderer.requestRepaint(true, null);
                  }
               }
            }
         }
      }
      catch (Throwable error)
      {
         table.game.logError("Problem during mouse drag", error);
      }
   }

   public final void mouseReleased(final MouseEvent e)
   {
      try
      {
         final double x = table.toTableX(e.getX());
         final double y = table.toTableY(e.getY());
         if (canPlaceCueBall(x, y))
         {
            table.aimPoint.setXY(x, y);
         }
         if (turns.canPlay(player))
         {
            // Move cue ball if grabbed.
            if (table.draggingCueBall)
            {
               // Forced so the final dropped position is always sent, regardless of the throttle.
               moveCueBall(x, y, true);
            }
            else
            {
               if (canPlaceCueBall(x, y))
               {
                  table.cueBall.shift(x, y);
                  table.aimingActive = true;
                  sendCueMove(!table.hideCue);
               }
            }
            // Release always hides the cue stick, so a stroke must finish within one drag.
            table.cueStickVisible = false;
            table.restoreCursor();
            table.renderer.requestRepaint(true, null);
         }
         // Drag state clears even when the player may no longer play.
         if (table.draggingCueBall)
         {
            table.draggingCueBall = false;
            table.restoreCursor();
         }
      }
      catch (Throwable error)
      {
         table.game.logError("Problem during mouse release", error);
      }
   }

   public final void mouseExited(final MouseEvent e)
   {
      try
      {
         final Ball cueBall = table.getCueBall();
         // Cue ball not in play but being held
         if (turns.isActionAllowed(player))
         {
            // A ball being placed in hand is returned when the pointer leaves the table.
            if (cueBall.isBeingPlaced())
            {
               table.rackCueBall();
               table.renderer.requestRepaint(true, null);
            }
         }
         else
         {
            if (!table.cueStickVisible)
            {
               if (turns.canPlay(player))
               {
                  if (table.draggingCueBall)
                  {
                     // A grabbed cue ball is dropped at the exit point with a forced send.
                     moveCueBall(table.toTableX(e.getX()), table.toTableY(e.getY()), true);
                  }
                  else
                  {
                     table.aimingActive = false;
                     table.renderer.requestRepaint(false, null);
                  }
               }
            }
         }
         if (table.draggingCueBall)
         {
            table.draggingCueBall = false;
            table.restoreCursor();
         }
      }
      catch (Throwable error)
      {
         table.game.logError("Problem during mouse exit", error);
      }
   }

   /**
    * Draws the cue at distance 10 from the ball and sends the aim and spin at most once per 500
    * ticks; visible is passed to the cue stick.
    */
   private void sendCueMove(final boolean visible)
   {
      Ball cueBall = table.getCueBall();
      // Adjust cue stick position
      if (cueBall == null)
      {
    	  return;
      }
      // The cue is drawn at distance 10, the same distance as the reset in mouseDragged.
      table.cueStick.aim(cueBall, table.cueBall, 10, table.spinY, visible);
      // Send cue move message at most every half second
      final long now = GameUtil.getTimeMillis();
      // Strictly more than 500 ticks must pass; sends at 1000 and 1400 would skip the second, and
      // 1501 would send again.
      if (now - lastMoveTime > 500) // repeat every half second or so
      {
         lastMoveTime = now;
         final ShotDetails details = new ShotDetails(table.cueBall.getX(), table.cueBall.getY(), 0.0, table.spinX, table.spinY, 0L);
         final Message message = new Message.MessageBuilder(MessageType.CLIENT_INITIATED_MOVED_CUE_OR_SPIN_POSITION).setKey(player).setShotDetails(details).build();
         turns.enqueueMessage(message, true);
      }
   }

   /**
    * Moves the cue ball so the grab point stays under the pointer, reverting the move if illegal
    * and reporting it subject to a 500-tick throttle.
    */
   private void moveCueBall(final double newX, final double newY, final boolean forceSend)
   {
      final Ball cueBall = table.getCueBall();
      // Old position saved first, because the validity checks below read the ball's shifted
      // position.
      final double oldX = cueBall.getPosition().getXComponent();
      final double oldY = cueBall.getPosition().getYComponent();
      // Subtracting grabOffset keeps the ball from snapping its centre to the pointer.
      final double dragLocalX = newX - table.grabOffset.getXComponent();
      final double dragLocalY = newY - table.grabOffset.getYComponent();
      cueBall.shift(dragLocalX, dragLocalY);

      // illegal cb position, revert to previous position
      if (table.isCueBallInPocket() || table.isCueBallTouchingBall() || !turns.isMoveValid(player, dragLocalX, dragLocalY))
      {
         // reset the xycoords to the original world positions
         cueBall.shift(oldX, oldY);
      }
      table.renderer.requestRepaint(true, null);
      // send cue move message at most every half second unless forced
      final long t = GameUtil.getTimeMillis();
      // forceSend bypasses the throttle for final positions on release and exit.
      if (forceSend || t - lastPlaceTime > 500) // repeat every half second or
                                                // so
      {
         lastPlaceTime = t;
         // cuePosition changes only when a message goes out, so mouseDragged compares against what
         // was last sent.
         cuePosition.set(cueBall.getPosition());
         final ShotDetails details = new ShotDetails(cueBall.getPosition().getXComponent(), cueBall.getPosition().getYComponent(), 0.0, 0.0, 0.0, 0);
         final Message message = new Message.MessageBuilder(MessageType.CLIENT_INITIATED_MOVED_CUE_BALL).setKey(player).setShotDetails(details).build();
         turns.enqueueMessage(message, true);
      }
   }

   /**
    * True when the point lies strictly inside the playing rectangle shrunk by the ball radius and
    * is not over the cue ball itself.
    */
   private boolean canPlaceCueBall(final double newX, final double newY)
   {
      final Ball cueBall = table.getCueBall();
      if (cueBall == null)
      {
         return false;
      }
      // The area starts 30 units in x; with width 200, height 100 and radius 5, x must be in (35,
      // 225) and y in (5, 95).
      if (newX > 30 + cueBall.getRadius() && newX < 30 + ((TargetData) table.tableSpec.get()).getWidth() - cueBall.getRadius() && newY > cueBall.getRadius() && newY < ((TargetData) table.tableSpec.get()).getHeight() - cueBall.getRadius()
               && !overlapsBall(newX, newY))
      {
         return true;
      }
      return false;
   }

   private boolean overlapsBall(final double newX, final double newY)
   {
      Ball cueBall = table.getCueBall();
      if (cueBall == null)
      {
         return false;
      }
      // Tests the offset from the cue ball's centre against its radius.
      return TrigMath.isWithinRadius(newX - cueBall.getX(), newY - cueBall.getY(), cueBall.getRadius());
   }

   public final void keyTyped(final KeyEvent e)
   {
   }

   /**
    * Arrow keys change spin by 0.1 per press while the player can play; other keys fall through
    * the switch untouched.
    */
   public final void keyPressed(final KeyEvent e)
   {
      if (turns.canPlay(player))
      {
         try
         {
            switch (e.getKeyCode())
            {
               case KeyEvent.VK_UP:
               case KeyEvent.VK_DOWN:
               case KeyEvent.VK_LEFT:
               case KeyEvent.VK_RIGHT:
                  // Adjust the spin based on the constrained arrow keys
                  if (e.getKeyCode() == KeyEvent.VK_UP)
                  {
                     // A step that would leave the unit disk is dropped and nothing is sent; with
                     // spinX 0.95 and spinY 0, Up would give 1.05 and is ignored.
                     if (isInsideUnitCircle(table.spinX + 0.1, table.spinY))
                     {
                        table.spinX += 0.1;
                     }
                     else
                     {
                        return;
                     }
                  }
                  else if (e.getKeyCode() == KeyEvent.VK_DOWN)
                  {
                     if (isInsideUnitCircle(table.spinX - 0.1, table.spinY))
                     {
                        table.spinX -= 0.1;
                     }
                     else
                     {
                        return;
                     }
                  }
                  else if (e.getKeyCode() == KeyEvent.VK_LEFT)
                  {
                     if (isInsideUnitCircle(table.spinX, table.spinY + 0.1))
                     {
                        table.spinY += 0.1;
                     }
                     else
                     {
                        return;
                     }
                  }
                  else if (e.getKeyCode() == KeyEvent.VK_RIGHT)
                  {
                     if (isInsideUnitCircle(table.spinX, table.spinY - 0.1))
                     {
                        table.spinY -= 0.1;
                     }
                     else
                     {
                        return;
                     }
                  }
                  // Only a spin change that was applied reaches the send and repaint.
                  sendCueMove(!table.hideCue);
                  table.renderer.requestRepaint(true, null);

                  break;
            }
         }
         catch (Throwable error)
         {
            table.game.logError("Problem during key press", error);
         }
      }
   }

   /**
    * The boundary counts as inside, unlike the strict radius test on spot-ball clicks.
    */
   private static boolean isInsideUnitCircle(final double newX, final double newY)
   {
      if (newX * newX + newY * newY <= 1.0)
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   public final void keyReleased(final KeyEvent e)
   {
   }
}
