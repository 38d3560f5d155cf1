/*
 * Plays a two-player power snooker frame on top of SnookerSession, with points doubled when a shot
 * is played in the PowerZone and doubled again during a 90-second PowerPlay. The first onTick
 * creates and starts a GameTimer for the frame clock. onShotFinished reads the timer's PowerPlay
 * state, checks for fouls, adds points, decides whether the turn or frame ends and hands the table
 * to the next player. When the clock runs out with level scores, the black is respotted once. A
 * frame end or session end stops and joins the timer thread before the base class handles it.
 */
package com.zalnevan.games.snooker;

import com.zalnevan.client.Ball;
import com.zalnevan.client.BallType;
import com.zalnevan.client.BilliardTable;
import com.zalnevan.client.GameMessageManager;
import com.zalnevan.client.WrappedException;

import java.awt.image.BufferedImage;
import java.util.List;

import s.GameSessionDetails;
import s.PlayerBasic;

public final class PowerSnookerGame extends SnookerSession {
	/**
	 * Whether the home player broke the current rack; flipped on each re-rack so that the break
	 * alternates.
	 */
	private boolean firstPlayerTurn;
	/**
	 * True when the next shot counts double; set for every opening shot and otherwise recomputed
	 * from the cue ball's position after each shot.
	 */
	private boolean powerZone;
	/**
	 * Set once the black has been respotted for an over-time frame, so the respot happens at most
	 * once per game start.
	 */
	private boolean blackRespotted;
	/**
	 * Null until the first onTick, and null again after a frame end or session end.
	 */
	private GameTimer powerTimer;

	public PowerSnookerGame() {
		super(new PowerSnookerConfig());
	}

	@Override
	public final String getGameClass() {
		return "Power Snooker";
	}

	@Override
	public final String getDescription() {
		return "power-snooker-games";
	}

	@Override
	public final long getGameTime() {
		// Before the timer exists, the full 900000 ms is reported.
		return powerTimer != null ? powerTimer.getTimeLeft() : GameTimer.INITIAL_GAME_TIME;
	}

	@Override
	public final void onSessionDetails(GameMessageManager table, BilliardTable game, int gameSpecificOption, GameSessionDetails details) {
		super.onSessionDetails(table, game, gameSpecificOption, details);
		// Shows 900 s with -1 in the PowerPlay slot, the same values GameTimer sends at the start
		// when no PowerPlay is running.
		table.setGameTimer(900, -1);
	}

	@Override
	public final void onGameStart(GameMessageManager table, BilliardTable game, PlayerBasic player, int randomizer) {
		super.onGameStart(table, game, player, randomizer);
		blackRespotted = false;
		firstPlayerTurn = player.equals(homePlayer);
		powerZone = true;
		refreshButtons();
	}

	@Override
	public final void onTick(GameMessageManager table, long timeLeft) {
		if (powerTimer == null) {
			// The first tick starts the clock from INITIAL_GAME_TIME and ignores timeLeft; later
			// ticks overwrite the thread's value with the one passed in.
			powerTimer = new GameTimer(table);
			powerTimer.start();
		} else {
			powerTimer.setTimeLeft(timeLeft);
		}
	}

	@Override
	protected final void reportFrameEnd(GameMessageManager table, BilliardTable game, boolean homeWon, boolean drawn, boolean forcedEnd) {
		if (powerTimer != null) {
			// The stop flag is seen within one 30 ms wait, so join returns shortly and the old
			// timer stops writing to the table before the frame is reported.
			powerTimer.requestStop();
			try {
				powerTimer.join();
			} catch (InterruptedException e) {
				throw new WrappedException(e);
			}
			powerTimer = null;
		}
		super.reportFrameEnd(table, game, homeWon, drawn, forcedEnd);
	}

	@Override
	public final void onSessionEnd(GameMessageManager table, BilliardTable game, boolean yes, PlayerBasic player) {
		if (powerTimer != null) {
			powerTimer.requestStop();
			try {
				powerTimer.join();
			} catch (InterruptedException e) {
				throw new WrappedException(e);
			}
			powerTimer = null;
		}
		super.onSessionEnd(table, game, yes, player);
	}

	@Override
	public final String getGameName() {
		return "Practice Power Snooker";
	}

	@Override
	public final boolean isValidCueBallPosition(double x, double y) {
		// Cue ball placement must lie right of getBaulkLineX() and at least 10 px inside the
		// distance, hit-radius and penalty bounds.
		return x > table.getBaulkLineX() && x < table.getRightCushionX() - 10.0 && y > table.getTopCushionY() + 10.0 && y < table.getBottomCushionY() - 10.0;
	}

	@Override
	public final void onShotFinished(GameMessageManager table, BilliardTable game, long timeLeftMs) {
		int nothingPotted;
		int minScore;
		boolean foul = false;
		boolean playerLeft;
		boolean homePlayerTurn;
		boolean homeHasTurn;
		shotCount++;
		if (opening) {
			powerZone = true;
		}
		boolean containsBlack = game.hasBallOfType(BallType.BLACK);
		boolean containsPink = game.hasBallOfType(BallType.PINK);
		boolean containsBlue = game.hasBallOfType(BallType.BLUE);
		boolean containsBrown = game.hasBallOfType(BallType.BROWN);
		boolean containsGreen = game.hasBallOfType(BallType.GREEN);
		boolean containsYellow = game.hasBallOfType(BallType.YELLOW);
		boolean containsRed = game.hasBallOfType(BallType.RED);
		boolean colourPotted = containsYellow || containsGreen || containsBrown || containsBlue || containsPink || containsBlack;
		// highestPotted and ballOnValue both start at 4, the lowest penalty, and are raised by the
		// numbers of the sunk balls, the colour on and the first ball hit.
		int highestPotted = 4;
		boolean hasPowerPlayBonuses = false;
		for (Ball lastBall : (List<Ball>) game.getSunkBalls()) {
			if (lastBall.getNumber() > highestPotted) {
				highestPotted = lastBall.getNumber();
			}
			// Any marked ball among the sunk balls starts or restarts PowerPlay further down.
			if (!lastBall.isMarked()) {
				continue;
			}
			hasPowerPlayBonuses = true;
		}
		int ballOnValue = 4;
		if (this.currentColour == BallType.BLUE) {
			ballOnValue = 5;
		} else {
			if (this.currentColour == BallType.PINK) {
				ballOnValue = 6;
			} else {
				if (this.currentColour == BallType.BLACK) {
					ballOnValue = 7;
				}
			}
		}
		if (game.getFirstBallHit() != null) {
			ballOnValue = Math.max(game.getFirstBallHit().getNumber(), ballOnValue);
		}
		// The penalty is the larger of the two. For example, with red on and black (7) hit first
		// and nothing potted, max(7, 4) gives 7; that doubles to 14 in the PowerZone and to 28 in
		// PowerPlay. This line reads powerTimer, so onTick must have run before the first shot.
		minScore = Math.max(ballOnValue, highestPotted);
		if (powerTimer.isPowerPlay()) {
			minScore *= 2;
		}
		if (powerZone) {
			minScore *= 2;
		}
		if (game.isCueBallPocketed()) {
			foul = true;
			reportFoul(currentPlayer, "pocketed white", minScore, table);
		}
		// The foul checks run in order and stop at the first foul, so one shot reports one foul;
		// later checks rely on getFirstBallHit() being non-null.
		if (!foul && game.getFirstBallHit() == null) {
			foul = true;
			reportFoul(currentPlayer, "hit no ball", minScore, table);
		}
		// The first ball hit must be the colour on, or anything but a red when any colour is on.
		if (!foul && !(game.getFirstBallHit().getType() == this.currentColour || this.currentColour == BallType.COLOUR && game.getFirstBallHit().getType() != BallType.RED)) {
			foul = true;
			reportFoul(currentPlayer, "hit wrong ball", minScore, table);
		}
		if (!foul && colourPotted && this.currentColour == BallType.RED) {
			foul = true;
			reportFoul(currentPlayer, "potted wrong ball", minScore, table);
		}
		if (!foul && containsRed && this.currentColour == BallType.COLOUR) {
			foul = true;
			reportFoul(currentPlayer, "potted wrong ball", minScore, table);
		}
		// A potted colour counts only when it is the only ball potted.
		if (!foul && colourPotted && game.getSunkBalls().size() > 1) {
			foul = true;
			reportFoul(currentPlayer, "potted wrong ball", minScore, table);
		}
		// When exactly one ball is potted, it must be the same type as the first ball hit.
		if (!foul && game.getSunkBalls().size() == 1 && game.getFirstBallHit().getType() != ((Ball) game.getSunkBalls().get(0)).getType()) {
			foul = true;
			reportFoul(currentPlayer, "potted wrong ball", minScore, table);
		}
		// nextHomePlayerTurn starts as the shooter's side, so the shooter keeps the table unless a
		// branch below changes it.
		boolean nextHomePlayerTurn = homePlayerTurn = currentPlayer.equals(this.homePlayer);
		// A marked ball restarts PowerPlay from the current clock. Otherwise PowerPlay lapses once
		// more than 90 s have passed since powerStart: started at 600000, it ends on a shot
		// finishing below 510000.
		if (hasPowerPlayBonuses) {
			powerTimer.setPowerStart(timeLeftMs);
			powerTimer.setPowerPlay(true);
		} else if (powerTimer.getPowerStart() - 90000L > timeLeftMs) {
			powerTimer.setPowerPlay(false);
		}
		if (!foul) {
			if (containsRed || colourPotted) {
				// Each sunk ball scores its number, doubled once for each active bonus (blue 5 in
				// both PowerZone and PowerPlay gives 20). The points go to the break and to the
				// shooter's score.
				for (Ball ball : (List<Ball>) game.getSunkBalls()) {
					int ballPoints = ball.getNumber();
					if (powerTimer.isPowerPlay()) {
						ballPoints <<= 1;
					}
					if (powerZone) {
						ballPoints <<= 1;
					}
					this.breakScore.add(ballPoints);
					if (homePlayerTurn) {
						this.homeScore.add(ballPoints);
						continue;
					}
					this.awayScore.add(ballPoints);
				}
			}
		} else if (homePlayerTurn) {
			this.awayScore.add(minScore);
		} else {
			this.homeScore.add(minScore);
		}
		placeBalls(game, this.currentColour, containsBlack, containsPink, containsBlue, containsBrown, containsGreen, containsYellow, foul);
		// nothingPotted is 1 only when nothing was potted.
		nothingPotted = !containsRed && !colourPotted ? 1 : 0;
		boolean redsDidntReachCushion = false;
		// On the opening shot the turn ends, even without a foul, unless countPocketedOfType
		// reports two or more reds.
		if (this.opening && game.countPocketedOfType(BallType.RED) < 2) {
			redsDidntReachCushion = true;
		}
		if (!foul && redsDidntReachCushion) {
			table.sendMessageText(this.currentPlayer.getName() + " did not cause 2 or more reds to hit the cushion, so turn ends");
		}
		// An empty pot ends the turn only after the opening shot, so on the break the red count
		// rule above is what ends it.
		boolean turnEnds = foul || !this.opening && nothingPotted != 0 || (containsBlack && this.currentColour == BallType.BLACK) || redsDidntReachCushion;
		if (this.opening) {
			this.opening = false;
		}
		// a negative time means the frame clock has run out
		boolean frameOverTime = timeLeftMs < 0L;
		boolean scoresDifferOnTime = false;
		// Over time with level scores the frame carries on, and it ends on a later shot that
		// leaves the scores different.
		if (frameOverTime && this.homeScore.getValue() != this.awayScore.getValue()) {
			scoresDifferOnTime = true;
		}
		playerLeft = false;
		// A player who has left ends the frame only at a point where the turn would pass.
		if ((this.homeLeft || this.awayLeft) && turnEnds) {
			playerLeft = true;
		}
		boolean frameEnds = scoresDifferOnTime || playerLeft;
		if (frameEnds || turnEnds) {
			reportBreak(table);
		}
		if (frameEnds) {
			if (scoresDifferOnTime) {
				reportFrameEnd(table, game, this.homeScore.getValue() > this.awayScore.getValue(), false, false);
			} else {
				// homeWon follows awayLeft, so the player still present wins, and forcedEnd marks
				// it.
				reportFrameEnd(table, game, this.awayLeft, false, true);
			}
		} else {
			// On the first over-time shot with level scores, the black goes back on its spot and a
			// coin flip with r decides whether the side to play changes; the usual turn handover
			// is skipped for this shot.
			if (frameOverTime && !this.blackRespotted) {
				this.blackRespotted = true;
				if (this.r.nextDouble() > 0.5) {
					nextHomePlayerTurn = !nextHomePlayerTurn;
				}
				game.updateRackedBalls();
				table.sendMessageText("Black ball respotted! " + (nextHomePlayerTurn ? this.homePlayer.getName() : this.awayPlayer.getName()) + " to play");
				placeAtFoot(game.findBallByType(BallType.BLACK));
				game.requestRepaint();
			} else if (turnEnds) {
				// Potting the black, or fouling while the black is on, racks again: PowerPlay
				// stops, opening is set and the other player breaks.
				boolean rerack = this.currentColour == BallType.BLACK && (containsBlack || foul);
				if (rerack) {
					powerTimer.setPowerPlay(false);
					placeRack(game, this.r.nextInt(), true);
					this.opening = true;
					this.firstPlayerTurn = !this.firstPlayerTurn;
					homeHasTurn = this.firstPlayerTurn;
				} else {
					homeHasTurn = !homePlayerTurn;
				}
				nextHomePlayerTurn = homeHasTurn;
				this.breakScore.setValue(0);
			}
			// A red potted on a continuing turn puts any colour on and shows the neutral image on
			// the shooter's side. Otherwise findTopmostColor picks the ball on and both sides show
			// its image.
			if (containsRed && !turnEnds) {
				this.currentColour = BallType.COLOUR;
				if (homePlayerTurn) {
					getView().setLeftAvatar(neutralImage);
				} else {
					getView().setRightAvatar(neutralImage);
				}
			} else {
				this.currentColour = findTopmostColor(game);
				BufferedImage image = null;
				if (this.currentColour == BallType.RED) {
					image = redImage;
				} else {
					if (this.currentColour == BallType.YELLOW) {
						image = yellowImage;
					} else {
						if (this.currentColour == BallType.GREEN) {
							image = greenImage;
						} else {
							if (this.currentColour == BallType.BROWN) {
								image = brownImage;
							} else {
								if (this.currentColour == BallType.BLUE) {
									image = blueImage;
								} else {
									if (this.currentColour == BallType.PINK) {
										image = pinkImage;
									} else {
										if (this.currentColour == BallType.BLACK) {
											image = blackImage;
										}
									}
								}
							}
						}
					}
				}
				getView().setLeftAvatar(image);
				getView().setRightAvatar(image);
			}
		}
		// The next shot is in PowerZone if the cue ball is off the table or right of
		// getBaulkLineX(), the same line used for placement.
		powerZone = !game.getCueBall().isOnTable() || game.getCueBall().getX() > this.table.getBaulkLineX();
		if (frameEnds) {
			// currentPlayer stays null after a frame end, so handleTurn and the shot timer are
			// skipped.
			currentPlayer = null;
		} else if (nextHomePlayerTurn) {
			currentPlayer = this.homePlayer;
		} else {
			currentPlayer = this.awayPlayer;
		}
		refreshButtons();
		if (currentPlayer != null) {
			handleTurn(table, game, currentPlayer);
		}
		if (table.isCurrentPlayer(this.currentPlayer)) {
			// A retake is offered after a foul, unless a re-rack has just set opening again.
			getView().setRetakePending(foul && !this.opening);
			updateConcedeButton(game, table);
		} else {
			getView().setAutoStart(true);
		}
		if (this.currentPlayer != null) {
			table.startShotTimer(getToken(), this.sessionDetails.getShotTimeLimit(), table.isCurrentPlayer(this.currentPlayer));
		}
	}

	@Override
	protected final void refreshButtons() {
		String awayText;
		String homeText;
		if (this.currentPlayer != null) {
			boolean homeSelect;
			boolean awaySelect;
			String statusText = "";
			// During play the status goes only to the side to move, for example "PowerZone!
			// PowerPlay! (break 12)"; between frames each side shows whether it has clicked ready.
			if (this.powerZone) {
				statusText = "PowerZone! ";
			}
			if (this.powerTimer != null && this.powerTimer.isPowerPlay()) {
				statusText = statusText + "PowerPlay! ";
			}
			if (this.breakScore.getValue() > 0) {
				statusText = statusText + "(break " + this.breakScore.getValue() + ')';
			}
			if (this.opening) {
				statusText = statusText + "(to break)";
			}
			if (this.currentPlayer.equals(this.homePlayer)) {
				homeSelect = true;
				homeText = statusText;
				awaySelect = false;
				awayText = null;
			} else {
				homeSelect = false;
				homeText = null;
				awaySelect = true;
				awayText = statusText;
			}
			getView().setPlayerInfo(homeSelect, homeText, awaySelect, awayText);
			getView().setPlayerText(this.homeScore.getValue() + " (" + this.homeWins + ')', "(" + this.awayWins + ") " + this.awayScore.getValue());
		} else {
			if (this.homeReady) {
				homeText = "clicked!";
			} else {
				homeText = "waiting";
			}
			if (this.awayReady) {
				awayText = "clicked!";
			} else {
				awayText = "waiting";
			}
			getView().setPlayerInfo(this.homeReady, homeText, this.awayReady, awayText);
		}

	}

	@Override
	public final boolean isRanked() {
		return false;
	}

	@Override
	public final void onTimeLimitExpired(GameMessageManager table, BilliardTable game) {
		// With both players present, clock expiry costs the player to move 20 points, the turn
		// passes and the new player may retake. If either player has left, the frame ends with
		// awayLeft deciding homeWon.
		if (!this.homeLeft && !this.awayLeft) {
			table.sendMessageText(this.currentPlayer.getName() + " receives a 20 point penalty");
			boolean homeHadTurn = this.currentPlayer.equals(this.homePlayer);
			if (homeHadTurn) {
				this.awayScore.add(20);
			} else {
				this.homeScore.add(20);
			}
			// The ball on is recomputed from the table, since the turn passes without a shot being
			// scored.
			this.currentColour = findTopmostColor(game);
			reportBreak(table);
			this.breakScore.setValue(0);
			if (homeHadTurn) {
				this.currentPlayer = this.awayPlayer;
			} else {
				this.currentPlayer = this.homePlayer;
			}
			refreshButtons();
			handleTurn(table, game, this.currentPlayer);
			if (table.isCurrentPlayer(this.currentPlayer)) {
				getView().setRetakePending(true);
			} else {
				getView().setAutoStart(true);
			}
			table.startShotTimer(getToken(), this.sessionDetails.getShotTimeLimit(), table.isCurrentPlayer(this.currentPlayer));
		} else {
			reportFrameEnd(table, game, this.awayLeft, false, false);
		}
	}

	@Override
	protected final void updateConcedeButton(BilliardTable game, GameMessageManager gameSession) {
		if (this.powerTimer != null) {
			// Concede is offered only to the player to move on this client when trailing by more
			// than 200 (for example 50 against 251), and the state is left as it is before the
			// timer exists.
			if (gameSession.isCurrentPlayer(this.currentPlayer) && this.currentPlayer == this.homePlayer && this.awayScore.getValue() > this.homeScore.getValue() + 200) {
				getView().setConcedePending(true);
			} else {
				if (gameSession.isCurrentPlayer(this.currentPlayer) && this.currentPlayer == this.awayPlayer && this.homeScore.getValue() > this.awayScore.getValue() + 200) {
					getView().setConcedePending(true);
				} else {
					getView().setConcedePending(false);
				}
			}
		}
	}

	@Override
	public final int[] getTimeLimitOptions() {
		// Only the 20 s shot limit is offered, matching getDefaultTimeLimit.
		return new int[]{20};
	}

	@Override
	public final int getDefaultTimeLimit() {
		return 20;
	}
}
