/*
 * Models one ball: its position, velocity, rolling momentum, side spin and two orientation axes.
 * updateRolling advances it tick by tick on the table, and updatePocket does so once
 * fallIntoPocket has given it a pocket. The state field decides which of these has any effect:
 * updateRolling acts only in ON_TABLE_MOVING, and updatePocket reads the pocket, so fallIntoPocket
 * must come first. The static collide method resolves contact between two balls: it splits the
 * impulse, applies slip and spin damping, and pushes overlapping balls apart. drawBall renders the
 * sprite from the orientation axes, with a pocket or in-hand shadow, and caches the screen
 * rectangle that addRepaintArea later reports.
 */
package com.zalnevan.client;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

public final class Ball
{
	/**
	 * Can change later through setType, unlike number and order.
	 */
	private BallType type;
	private final int number;
	private final int order;

	/**
	 * Draws the ball from the axisU/axisV orientation; cloneAt gives the clone a copy of it.
	 */
	private final RotatingSprite sprite;

	private final Vector3 position = new Vector3();
	/**
	 * Moved together with position by shift, placeAt and the overlap push in collide, but not by
	 * rolling or pocket motion.
	 */
	private final Vector3 trail = new Vector3();

	private final Vector3 velocity = new Vector3();
	private final Vector3 spin = new Vector3();

	/**
	 * Set by strike as rolling times speed, decayed each tick in updateRolling, and set to zero by
	 * applySlip after a collision.
	 */
	private double rollingMomentum;
	private double sideSpin;

	private BallState state = BallState.UNDEFINED;

	private Pocket pocket;
	private boolean smashed;
	/**
	 * Counts updatePocket calls since fallIntoPocket; after 1000 the ball is reported and let out
	 * of the pocket.
	 */
	private long pocketTicks;

	private double radius;

	/**
	 * Orientation of the ball image, rotated by rolling and side spin and reset to this pose by
	 * placeAt.
	 */
	private final Vector3 axisU = new Vector3(0.0, 1.0, (byte) 0);
	private final Vector3 axisV = new Vector3(1.0, 0.0, (byte) 0);

	/**
	 * Set by the first drawBall; until then addRepaintArea adds nothing. The screen fields hold
	 * the last drawn pixel rectangle.
	 */
	private boolean drawn;
	private double screenX, screenY, screenSize;

	private boolean marked, highlighted;

	// -----------------------------------------------------
	// Initialisation
	// -----------------------------------------------------

	private Ball(double radius, RotatingSprite r, BallType type, int number, int order)
	{
		super();
		this.radius = radius;
		this.type = type;
		this.sprite = r;
		this.number = number;
		this.order = order;
	}

	public Ball(double radius, BufferedImage image, int numElements, BallType type, int number, int order)
	{
		this(radius, new RotatingSprite(image, numElements), type, number, order);
	}

	/**
	 * A ball with number 0 and order -1, the same values cloneAt uses.
	 */
	public Ball(double radius, int imageSet, BallType type)
	{
		this(radius, new RotatingSprite(imageSet), type, 0 , -1);
	}

	public Ball(double radius, int imageSet, BallType type, int number, int order)
	{
		this(radius, new RotatingSprite(imageSet), type, number, order);
	}

	// -----------------------------------------------------
	// Drawing
	// -----------------------------------------------------

	public final void addRepaintArea(List repaintAreas)
	{
		if(!drawn) return;
		// Pads the cached rectangle by two pixels in width and height, because position and size
		// are truncated to int.
		repaintAreas.add(new ClipRect((int)screenX, (int)screenY, (int)screenSize + 2, (int)screenSize + 2));
	}

	public final void draw(Graphics2D g, BilliardTable table)
	{
		drawBall(g, table, true, false);
	}

	public final void drawBall(Graphics2D g, BilliardTable table, boolean roll, boolean drawInHand)
	{
		
		// OUT_OF_PLAY balls are drawn at a fixed table length of 20 whatever their radius; in
		// other states radius 11 gives a diameter of 22.
		double d = (state != BallState.OUT_OF_PLAY) ? (2.0 * radius) : 20.0;
		
		double screenD = table.toPixelLength(d);
		// Top-left corner in pixels, taken as the centre minus half the diameter.
		double screenX = table.toPixelLength(position.getXComponent() - d / 2.0);
		double screenY = table.toPixelLength(position.getYComponent() - d / 2.0);

		double shadowH = 0.0;
		double shadowY = 0.0;
		double shadowX = 0.0;
		double shadowFade = 0.0;
		boolean inPocket = false;
		if(state == BallState.POCKET_ON_BOTTOM || state == BallState.POCKET_IN_AIR || drawInHand)
		{
			inPocket = true;
			if(drawInHand)
			{
				// In hand, the shadow sits under the ball's centre, shifted by the sub-pixel part
				// of the corner, with size 0.4 of the drawn diameter and no fade.
				shadowX = (screenX - (int)screenX) + screenD / 2.0;
				shadowY = (screenY - (int)screenY) + screenD / 2.0;
				shadowH = 0.4 * screenD;
				shadowFade = 0.0;
				drawInHand = true;
			}
			else
			{
				// In a pocket, the shadow is the pocket circle given relative to the image corner.
				// The fade grows with depth: z of -100 gives min(0.5, 1)/4 = 0.125, and from -200
				// down it stays at 0.25.
				shadowH = table.toPixelLength(pocket.getRadius());
				shadowX = table.toPixelLength(pocket.getCenterX()) - screenX;
				shadowY = table.toPixelLength(pocket.getCenterY()) - screenY;
				shadowFade = Math.min( -position.getZComponent() / 200.0 , 1.0) / 4.0;
				drawInHand = false;
			}
		}
		
		// The fractional pixel offsets go to the sprite so the image itself can be drawn at an
		// integer position.
		BufferedImage image = sprite.render(axisU, axisV,
				screenD, screenX - (int)screenX, screenY - (int)screenY,
				table.getRedChannel(), table.getImageWidth(), table.getImageHeight(), roll,
				inPocket, drawInHand, shadowX, shadowY, shadowH, shadowFade);

		g.drawImage(image, (int)screenX, (int)screenY, table);

		// If ball is highlighted, draw the highlight
		if(highlighted && state != BallState.OUT_OF_PLAY)
		{
			// The marker is 80% of the ball and centred, so its offset is 0.1 of screenD in both x
			// and y; a 30-pixel ball gives a 24-pixel marker offset by 3.
			double moveScreenD = 0.8 * screenD;
			double moveScreenX = (screenD - moveScreenD) / 2.0;
			g.drawImage(table.getMoveBallImage(), (int)(screenX + moveScreenX), (int)(screenY + moveScreenX), (int)moveScreenD, (int)moveScreenD, table);
		}

		// Cached so addRepaintArea can report this area later.
		this.screenX = screenX;
		this.screenY = screenY;
		this.screenSize = screenD;
		drawn = true;
	}

	// -----------------------------------------------------
	// Placement
	// -----------------------------------------------------

	public final void shift(double x, double y)
	{
		// Changes only x and y; z, orientation, state and motion are kept, unlike placeAt.
		position.setXY(x, y);
		trail.setXY(x, y);
	}

	public final void placeAt(double x, double y)
	{
		position.setXYZ(x, y, 0.0);
		trail.setXY(x, y);

		// Resets the orientation to the starting pose, so the sprite starts from it after every
		// placement.
		axisU.setXYZ(0.0, 1.0, 0.0);
		axisV.setXYZ(1.0, 0.0, 0.0);

		// Leaves the ball at rest, with no pocket and all motion cleared.
		setOnTableStatic();
	}

	// ---------------------------------------------------------------------------------
	// State changes
	// ---------------------------------------------------------------------------------

	public final void setBeingPlaced()
	{
		state = BallState.BEING_PLACED;
		pocket = null;
		smashed = false;
		resetMotion();
	}

	private void setOnTableStatic()
	{
		state = BallState.ON_TABLE_STATIC;
		pocket = null;
		smashed = false;
		resetMotion();
	}

	public final void fallIntoPocket(Pocket pocket)
	{
		// Velocity is kept, so the ball carries its motion into updatePocket; pocketTicks and
		// smashed restart for the new pocket.
		state = BallState.POCKET_FALLING_IN;
		this.pocket = pocket;
		smashed = false;
		pocketTicks = 0;
	}

	public final void setOutOfPlay()
	{
		state = BallState.OUT_OF_PLAY;
		// Brings z back to the table plane and drops the pocket; drawBall then uses the fixed size
		// of 20.
		position.clearZ();
		pocket = null;
		smashed = false;
		resetMotion();
	}

	// ---------------------------------------------------------------------------------
	// State requests
	// ---------------------------------------------------------------------------------

	public final boolean isOnTable()
	{
		return state == BallState.ON_TABLE_MOVING || state == BallState.ON_TABLE_STATIC;
	}

	public final boolean isInPocket()
	{
		return state == BallState.POCKET_FALLING_IN || state == BallState.POCKET_IN_AIR || state == BallState.POCKET_ON_BOTTOM;
	}

	public final boolean isRestingOnTable()
	{
		// Counts a ball still falling in as resting, since updatePocket keeps its z at 0 in that
		// phase.
		return state == BallState.ON_TABLE_MOVING || state == BallState.ON_TABLE_STATIC || state == BallState.POCKET_FALLING_IN;
	}

	public final boolean isActiveOrPocketed()
	{
		return state == BallState.ON_TABLE_MOVING || state == BallState.POCKET_FALLING_IN || state == BallState.POCKET_IN_AIR || state == BallState.POCKET_ON_BOTTOM;
	}

	public final boolean isBeingPlaced()
	{
		return state == BallState.BEING_PLACED;
	}

	// ---------------------------------------------------------------------------------
	// Rolling and pocket dynamics
	// ---------------------------------------------------------------------------------

	public final void strike(Vector3 impact, double speed, double rolling, double spin)
	{
		// The direction runs from the ball's centre to the impact point. If the two coincide,
		// setMagnitude is skipped and the velocity stays zero.
		velocity.setXY(impact.getXComponent() - position.getXComponent(), impact.getYComponent() - position.getYComponent());

		if(velocity.getXComponent() != 0.0 || velocity.getYComponent() != 0.0)
		{
			velocity.setMagnitude(speed);
		}

		// For example, rolling 0.5 at speed 4 gives momentum 2; the z part of velocity is left
		// untouched.
		rollingMomentum = rolling * speed;
		sideSpin = spin;

		state = BallState.ON_TABLE_MOVING;
	}

	public final boolean updateRolling(double timeElapsed)
	{
		if(state == BallState.ON_TABLE_MOVING)
		{
			// Update position
			double deltaX = 4.0 * velocity.getXComponent();
			double deltaY = 4.0 * velocity.getYComponent();
			position.add(deltaX, deltaY, 0.0);

			// Example: velocity (1, 0) and momentum 0 give delta 4 and friction 0.168. The
			// velocity is scaled by 1 - 4×0.168/1500 ≈ 0.99955, and the momentum becomes 0.168 -
			// 0.9925×0.168 = 0.00126.
			double frictionAcceleration = 0.042 * TrigMath.hypot(deltaX, deltaY);
			double deltaMomentum = rollingMomentum - frictionAcceleration;

			// Reduce ball's velocity due to long-term frictional forces
			double frictionalDeceleration = 1500.0;
			velocity.scale((1.0 + 4.0 * deltaMomentum / frictionalDeceleration));
			rollingMomentum = frictionAcceleration + 0.9925 * deltaMomentum;

			// Roll ball
			double rollAngle = 4.0 * 1080.0 * rollingMomentum / (2.0 * radius * Math.PI);
			axisU.rotate(deltaY, deltaX, 0.0, rollAngle);
			axisV.rotate(deltaY, deltaX, 0.0, rollAngle);

			// Reduce ball's side spin due to long-term frictional forces
			if(sideSpin != 0.0)
			{
				sideSpin *= 0.998;

				double sideSpinAngle = -(4.0 * sideSpin);
				axisU.rotate(0.0, 0.0, 1.0, sideSpinAngle);
				axisV.rotate(0.0, 0.0, 1.0, sideSpinAngle);
			}

			// Apply momentarily linear deceleration
			velocity.scale(1.0 - 4.0 * timeElapsed);

			// Stop if momentum and velocity are zero
			boolean velocityIsZero = TrigMath.isWithinRadius(velocity.getXComponent(), velocity.getYComponent(), 0.01);
			// Once the ball has nearly stopped, negative momentum flips both velocity and
			// momentum, so back-spin sends it back the other way.
			if(rollingMomentum < 0.0 && velocityIsZero)
			{
				velocity.scale(-1.0);
				rollingMomentum = -rollingMomentum;
			}

			// The ball stops only when its momentum has also settled near the friction term;
			// setOnTableStatic then clears all motion.
			if(velocityIsZero && TrigMath.abs(rollingMomentum - frictionAcceleration) < 0.5)
			{
				setOnTableStatic();
			}
		}

		// True while the ball is still moving, so callers know to keep ticking it.
		return state == BallState.ON_TABLE_MOVING;
	}

	public final boolean updatePocket(BilliardTable table, SoundManager sounds, double elapsedTime, GameClientView main)
	{
		pocketTicks += 1;
		// Limit: after 1000 ticks the table, position and velocity are reported, and returning
		// true lets the ball leave the pocket.
		if(pocketTicks > 1000)
		{
			String info = table.getTableSpec().getQuarterImageName() + " " + position + " " + velocity;
			main.reportWarning("Ball spent too long in pocket. Info: " + info);
			return true;
		}

		boolean wasInBottom = state == BallState.POCKET_ON_BOTTOM;

		// Sink ball
		position.addMultipliedByFour(velocity);
		// Below z -200 the ball has reached the pocket bottom.
		boolean isInBottom = position.getZComponent() < -200.0;

		// The drop sound plays once, on the tick the bottom is first reached, and vertical motion
		// stops there.
		if(isInBottom && !wasInBottom)
		{
			velocity.clearZ();
			state = BallState.POCKET_ON_BOTTOM;
			sounds.playClip(SoundEffect.BALL_POCKET_DROP, 0.2, table.toNormalizedX(position.getXComponent()));
		}

		// checkCushionCollisions writes the impact into impact[0].
		double[] impact = new double[1];
		boolean col = table.checkCushionCollisions(this, 0.6, impact);
		if(col)
		{
			// Example: impact 0.8 with elapsedTime 1 gives 0.4, above the 0.32 threshold. The
			// smashed flag limits the sound to once per pocket.
			double impactSpeed = impact[0] / (2.0 * elapsedTime);
			if(impactSpeed > 0.32 && !smashed)
			{
				sounds.playClip(SoundEffect.BALL_POCKET_SMASH, impactSpeed, table.toNormalizedX(position.getXComponent()));
				smashed = true;
			}
		}

		if(isInBottom)
		{
			// On the bottom, the ball drifts slowly in the pocket's drift direction.
			velocity.add(4.0 * 0.001 * pocket.getDriftX(), 4.0 * 0.001 * pocket.getDriftY(), 0.0);
		}
		else if(pocket.penetrationDepth(this) < radius && state == BallState.POCKET_FALLING_IN)
		{
			// At the rim, velocity is damped and pulled toward the centre in proportion to the
			// offset over the radius: half a radius off in x adds 0.5 × 0.0132 = 0.0066. After
			// pushBallIntoPocket the velocity is zeroed and the pull is 100 times stronger.
			double safeFactor = 1.0;
			
			// Make sure ball is not escaping the pocket's horizontal wall
			if(!pocket.containsBall(this))
			{
				pocket.pushBallIntoPocket(this);
				velocity.setXY(0,0);
				safeFactor = 100.0;
			}
			
			velocity.scale(0.976);

			// Whisk it away!
			double whiskDirX = (pocket.getCenterX() - position.getXComponent()) / pocket.getRadius();
			double whiskDirY = (pocket.getCenterY() - position.getYComponent()) / pocket.getRadius();
			velocity.add(safeFactor * whiskDirX * 4.0 * 0.0033, safeFactor * whiskDirY * 4.0 * 0.0033, 0.0);

			// Keeps the ball on the table plane while it is at the rim.
			velocity.clearZ();
			position.clearZ();
		}
		else
		{
			// Past the rim, the ball falls: its z velocity drops by 0.4 each tick until z passes
			// -200.
			velocity.add(0.0, 0.0, -0.4);
			if(state != BallState.POCKET_IN_AIR)
			{
				state = BallState.POCKET_IN_AIR;
			}
		}

		if(state == BallState.POCKET_FALLING_IN && !pocket.containsBall(this))
		{
			throw new RuntimeException("Ball has escaped pocket!");
		}

		// Returns true once the pocket no longer overlaps the ball, ending the pocket phase.
		return !pocket.overlapsBall(this);
	}

	// ---------------------------------------------------------------------------------
	// Rolling collision dynamics
	// ---------------------------------------------------------------------------------

	public static boolean collide(Ball ball1, Ball ball2, double elapsedTime, double[] values)
	{
		// Returns true on contact. values[0] is written only when at least one ball was moving, so
		// callers pass an array of at least length 1.
		if(isTouching(ball1, ball2))
		{
			// Two touching balls that both stand still are simply stopped.
			if(ball1.velocity.getXComponent() == 0.0 && ball1.velocity.getYComponent() == 0.0
					&& ball2.velocity.getXComponent() == 0.0 && ball2.velocity.getYComponent() == 0.0)
			{
				ball1.setOnTableStatic();
				ball2.setOnTableStatic();
			}
			else
			{
				// Save velocities before collision effects
				double ball1InitialX = ball1.velocity.getXComponent();
				double ball1InitialY = ball1.velocity.getYComponent();
				double ball2InitialX = ball2.velocity.getXComponent();
				double ball2InitialY = ball2.velocity.getYComponent();

				// Establish relative velocity between ball1 and ball2
				double relativeVelocityX = ball1.velocity.getXComponent() - ball2.velocity.getXComponent();
				double relativeVelocityY = ball1.velocity.getYComponent() - ball2.velocity.getYComponent();
				double relativeVelocityMagnitude = TrigMath.hypot(relativeVelocityX, relativeVelocityY);

				// Establish direction vector between ball1 and ball2
				double directionX = relativeVelocityX / relativeVelocityMagnitude;
				double directionY = relativeVelocityY / relativeVelocityMagnitude;

				// Establish contact point
				double a = TrigMath.square(relativeVelocityX) + TrigMath.square(relativeVelocityY);
				double b = 2.0 * relativeVelocityX * (ball1.position.getXComponent() - ball2.position.getXComponent())
				         + 2.0    * relativeVelocityY * (ball1.position.getYComponent() - ball2.position.getYComponent());
				double c = TrigMath.square(ball1.position.getXComponent() - ball2.position.getXComponent())
				         + TrigMath.square(ball1.position.getYComponent() - ball2.position.getYComponent())
				         - 4.0  * TrigMath.square(ball1.radius);
				double t = TrigMath.solveQuadratic(a, b, c);
				double contactPointX = ball1.position.getXComponent() + t * relativeVelocityX;
				double contactPointY = ball1.position.getYComponent() + t * relativeVelocityY;

				// Estabish vector normal to contact point
				double n = TrigMath.hypot(ball2.position.getXComponent() - contactPointX, ball2.position.getYComponent() - contactPointY);
				double normalX = (ball2.position.getXComponent() - contactPointX) / n;
				double normalY = (ball2.position.getYComponent() - contactPointY) / n;
				double tangentX = normalY;
				double tangentY = -normalX;

				// Establish solution direction vectors
				double m, n1;
				// Solves direction = m·normal + n1·tangent. A negative coefficient means the
				// tangent faces the wrong way, so it is flipped and the system is solved again.
				m = (tangentX * directionY - tangentY * directionX) / (tangentX * normalY - normalX * tangentY);
				n1 = (directionX - normalX * m) / tangentX;
				if(m < -1e-10 || n1 < -1e-10)
				{
					tangentX = -normalY;
					tangentY = normalX;
					m = (tangentX * directionY - tangentY * directionX) / (tangentX * normalY - normalX * tangentY);
					n1 = (directionX - normalX * m) / tangentX;
				}

				// Fall back when the solution is degenerate
				if(Double.isInfinite(n1) || Double.isNaN(n1))
				{
					n1 = 1.0;
					m = 0.0;
				}
				else if(Double.isInfinite(m) || Double.isNaN(m))
				{
					m = 1.0;
					n1 = 0.0;
				}

				// Check that the result is valid
				if(m < -1e-10 || n1 < -1e-10)
				{
					String info = "Initial values: ball1 Pos: (" + ball1.position.getXComponent() + "," + ball1.position.getYComponent() + ") ball1 Vel: (" + ball1.velocity.getXComponent() + "," + ball1.velocity.getYComponent() + ") ball2 Pos: ("
							+ ball2.position.getXComponent() + "," + ball2.position.getYComponent() + ") ball2 Vel: (" + ball2.velocity.getXComponent() + "," + ball2.velocity.getYComponent() + ")";
					throw new RuntimeException("M or N is invalid: " + m + "," + n1 + " " + info);
				}

				// Multiply resolution vectors by the relative velocity to get the change in velocities
				double resolution1 = n1 / (n1 + m);
				double resolution2 = m / (n1 + m);
				// The impulse scales with both the relative speed and elapsedTime.
				double impulse = relativeVelocityMagnitude * elapsedTime;
				double ball1DeltaX = resolution1 * impulse * tangentX;
				double ball1DeltaY = resolution1 * impulse * tangentY;
				double ball2DeltaX = resolution2 * impulse * normalX;
				double ball2DeltaY = resolution2 * impulse * normalY;

				// Update ball velocities
				ball1.velocity.setXY(ball2.velocity.getXComponent() + ball1DeltaX, ball2.velocity.getYComponent() + ball1DeltaY);
				ball2.velocity.setXY(ball2.velocity.getXComponent() + ball2DeltaX, ball2.velocity.getYComponent() + ball2DeltaY);

				// Impact speed from ball1's change in velocity
				double impactSpeed = TrigMath.hypot(ball1InitialX - ball1.velocity.getXComponent(), ball1InitialY - ball1.velocity.getYComponent());
				values[0] = impactSpeed;

				// Apply slip factor
				applySlip(ball1, ball1InitialX, ball1InitialY);
				applySlip(ball2, ball2InitialX, ball2InitialY);

				// Dampen spin
				if(ball1.sideSpin != 0.0)
				{
					// Spin keeps the fraction 1 - impact²/speed²; speed 2 with impact 1 keeps
					// 0.75.
					dampSpin(ball1, ball1InitialX, ball1InitialY, impactSpeed);
				}
				if(ball2.sideSpin != 0.0)
				{
					dampSpin(ball2, ball2InitialX, ball2InitialY, impactSpeed);
				}

				ball1.state = BallState.ON_TABLE_MOVING;
				ball2.state = BallState.ON_TABLE_MOVING;
			}

			// For overlap correction, only one ball is pushed, chosen by whether ball1's x has a
			// fractional part below 0.5, and its trail moves with it.
			double distance = TrigMath.hypot(ball1.position.getXComponent() - ball2.position.getXComponent(), ball1.position.getYComponent() - ball2.position.getYComponent());
			if(distance < ball1.radius + ball2.radius + EPSILON)
			{
				// The ratio stretches the centre gap to r1 + r2 + EPSILON. With radii 10 and
				// distance 19, it is 20.001/19 - 1 ≈ 0.0527, a push of about 1.001.
				double ratio = (ball1.radius + ball2.radius + EPSILON) / distance - 1.0;
				double snapDeltaX = ratio * (ball1.position.getXComponent() - ball2.position.getXComponent());
				double snapDeltaY = ratio * (ball1.position.getYComponent() - ball2.position.getYComponent());
				if(ball1.position.getXComponent() - Math.floor(ball1.position.getXComponent()) < 0.5)
				{
					ball1.position.add(snapDeltaX, snapDeltaY, 0.0);
					ball1.trail.add(snapDeltaX, snapDeltaY, 0.0);
				}
				else
				{
					ball2.position.add(-snapDeltaX, -snapDeltaY, 0.0);
					ball2.trail.add(-snapDeltaX, -snapDeltaY, 0.0);
				}
			}

			// Any contact leaves both balls moving; updateRolling later decides when each one
			// stops.
			ball1.state = BallState.ON_TABLE_MOVING;
			ball2.state = BallState.ON_TABLE_MOVING;

			return true;
		}
		else
		{
			return false;
		}
	}

	private final static void applySlip(Ball ball, double initialVelX, double initialVelY)
	{
		// A ball at rest gets no slip and keeps its momentum, which also avoids dividing by zero.
		if(initialVelX == 0.0 && initialVelY == 0.0) return;

		double initialSpeed = TrigMath.hypot(initialVelX, initialVelY);
		// Adds the old velocity scaled by momentum over (3.4 × old speed), then clears the
		// momentum. An old velocity of (2, 0) with momentum 3.4 gives ratio 0.5 and adds (1, 0).
		double rollingRatio = ball.rollingMomentum / (slipFactor * initialSpeed);
		ball.setVelocity(ball.velocity.getXComponent() + initialVelX * rollingRatio, ball.velocity.getYComponent() + initialVelY * rollingRatio);

		ball.rollingMomentum = 0.0;
	}

	private final static void dampSpin(Ball ball, double velX, double velY, double impactSpeed)
	{
		double velMagSq = TrigMath.square(velX) + TrigMath.square(velY);
		double dMag = 1.0 - TrigMath.square(impactSpeed) / velMagSq;
		ball.sideSpin *= dMag;
	}

	public final static boolean isTouching(Ball ball1, Ball ball2)
	{
		// Uses twice ball1's radius as the contact distance, so both balls are treated as the same
		// size.
		return TrigMath.isWithinRadius(ball1.position.getXComponent() - ball2.position.getXComponent(), ball1.position.getYComponent() - ball2.position.getYComponent(), 2.0 * ball1.radius);
	}

	// ---------------------------------------------------------------------------------
	// Other getters and setters
	// ---------------------------------------------------------------------------------

	public final double getRadius()
	{
		return radius;
	}

	public final void setRadius(double radius)
	{
		this.radius = radius;
	}

	public final double getRollingMomentum()
	{
		return rollingMomentum;
	}

	public final void setRollingMomentum(double rollingMomentum)
	{
		this.rollingMomentum = rollingMomentum;
	}

	public final double getSideSpin()
	{
		return sideSpin;
	}

	public final void clearSideSpin()
	{
		this.sideSpin = 0.0;
	}

	public final Vector3 getPosition()
	{
		// Returns the live vector, so changing it moves the ball.
		return position;
	}

	public final double getX()
	{
		return position.getXComponent();
	}

	public final double getY()
	{
		return position.getYComponent();
	}

	public final Vector3 getVelocity()
	{
		// Returns the live vector; changes to it alter the ball's motion directly.
		return velocity;
	}

	/**
	 * Sets only x and y; z is left as it is.
	 */
	public final void setVelocity(double x, double y)
	{
		velocity.setXY(x, y);
	}

	public final BallType getType()
	{
		return type;
	}

	public final int getOrder()
	{
		return order;
	}

	public final int getNumber()
	{
		return number;
	}

	public final boolean isCueBall()
	{
		return type == BallType.CUE_BALL;
	}

	public final void setType(BallType type)
	{
		this.type = type;
	}

	public final void setHighlighted(boolean value)
	{
		highlighted = value;
	}

	public final boolean isHighlighted()
	{
		return highlighted;
	}

	public final Ball cloneAt(double x)
	{
		// The copy is a plain ball of radius 11 at y 14, with number 0 and order -1, put back in
		// the start pose by placeAt.
		Ball clone = new Ball(11.0, sprite.copy(), type, 0, -1);
		clone.placeAt(x, 14.0);
		return clone;
	}

	public static BufferedImage createIcon(BilliardTable table, int icon)
	{
		// Renders a new ball of radius 17 at diameter 34, in the start pose, with no shadow and no
		// offset.
		Ball ball = new Ball(17.0, icon, BallType.NONE);
		BufferedImage image = ball.sprite.render(
				new Vector3(0.0, 1.0, (byte) 0), new Vector3(1.0, 0.0, (byte) 0),
				34.0, 0.0, 0.0,
				table.getRedChannel(), table.getImageWidth(), table.getImageHeight(), true,
				false, false, 0.0, 0.0, 0.0, 0.0);
		return image;
	}

	public final boolean isMarked()
	{
		return marked;
	}

	public final void mark()
	{
		this.marked = true;
	}

	// -----------------------------------------------------
	// Internal methods
	// -----------------------------------------------------

	private void resetMotion()
	{
		// Also clears the spin vector and all z motion.
		velocity.setXYZ(0.0, 0.0, 0.0);
		spin.setXYZ(0.0, 0.0, 0.0);
		rollingMomentum = 0.0;
		sideSpin = 0.0;
	}

	// -----------------------------------------------------
	// Constants
	// -----------------------------------------------------

	public final static double EPSILON = 1.0E-3;
	/**
	 * EPSILON is the extra gap collide leaves between balls it pushes apart; slipFactor divides
	 * the momentum in applySlip.
	 */
	public final static double slipFactor;

	static
	{
		slipFactor = 3.4;
	}
}
