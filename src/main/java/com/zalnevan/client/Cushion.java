/*
 * Models a table's cushions as line segments plus corner points and bounces balls off them.
 * buildCushions turns a closed polygon of table coordinates into segment cushions and adds a
 * corner point wherever consecutive segments turn one way. Callers then test each ball against
 * each cushion with collideBall. A bounce replaces the ball's velocity with one mirrored about the
 * contact direction, bent by side spin and scaled by restitution. Each cushion counts its own
 * bounces until resetHitCount clears the count.
 */
package com.zalnevan.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Cushion {
	private final double x1;
	private final double y1;
	private final double x2;
	private final double y2;
	private final double maxX;
	private final double maxY;
	private final double minX;
	private final double minY;
	/**
	 * Segment ends shifted by depth along (sin angle, -cos angle); collideBall itself tests only
	 * against x1..y2.
	 */
	private final double innerX1;
	private final double innerY1;
	private final double innerX2;
	private final double innerY2;
	private final double innerDy;
	private final double innerDx;
	/**
	 * Direction of a segment, from angleDegrees of (x1 - x2, y1 - y2); bounce angles are measured
	 * against it, and corners take their arc ends from it.
	 */
	private final double angle;
	private final double startAngle;
	private final double endAngle;
	/**
	 * True for a corner point, whose startAngle..endAngle arc takes the place of a segment.
	 */
	private final boolean point;
	private int hitCount;

	private Cushion(final double x, final double y, final double x2, final double y2, final double depth) {
		point = false;
		x1 = x;
		y1 = y;
		this.x2 = x2;
		this.y2 = y2;
		maxX = Math.max(x1, x2);
		maxY = Math.max(y1, y2);
		minX = Math.min(x1, x2);
		minY = Math.min(y1, y2);
		angle = TrigMath.angleDegrees(x1 - x2, y1 - y2);
		innerX1 = x1 + depth * TrigMath.sin(angle);
		innerY1 = y1 - depth * TrigMath.cos(angle);
		innerX2 = x2 + depth * TrigMath.sin(angle);
		innerY2 = y2 - depth * TrigMath.cos(angle);
		innerDy = innerY2 - innerY1;
		innerDx = innerX1 - innerX2;
		startAngle = endAngle = 0.0;
	}

	// Corner point joining two cushions; deflects between the given angles
	private Cushion(final double x, final double y, final double startAngle, final double endAngle) {
		point = true;
		x1 = x;
		y1 = y;
		// All fields are final, so the segment-only ones must still be assigned; the chain sets
		// every one of them to 0.0.
		x2 = y2 = (minY = (minX = (maxY = (maxX = (innerDx = (innerDy = (innerY1 = (innerX1 = (innerY2 = (innerX2 =
				(angle = 0.0)))))))))));
		this.startAngle = startAngle;
		this.endAngle = endAngle;
	}

	/**
	 * Returns true when the ball bounced. In that case it writes the size of the velocity change
	 * to velocityChangeOut[0], so the array needs at least one element. It replaces the
	 * velocity, clears side spin and scales rolling momentum. On false the ball is left untouched.
	 */
	public final boolean collideBall(final Ball ball, final double restitution, final double[] velocityChangeOut) {
		if (point) {
			// Quick rejection: the corner must lie inside the ball's bounding square before the
			// exact distance is worked out.
			if (ball.getY() - ball.getRadius() > y1 || ball.getY() + ball.getRadius() < y1) {
				return false;
			}
			if (ball.getX() - ball.getRadius() > x1 || ball.getX() + ball.getRadius() < x1) {
				return false;
			}
			final double distance = Math.sqrt(TrigMath.square(ball.getX() - x1) + TrigMath.square(ball.getY() - y1));
			// Bounces only once the corner is strictly inside the ball's radius.
			if (distance < ball.getRadius()) {
				final double ballVelAngle = TrigMath.angleDegrees(ball.getVelocity().getXComponent(),
						ball.getVelocity().getYComponent());
				final double ballVel = ball.getVelocity().horizontalLengthSquared();
				// Coefficients of |p + t·v - corner|² = radius² in t, with p the ball centre and v
				// its velocity, used to step the ball along its path to where its edge meets the
				// corner.
				final double dt = TrigMath.solveQuadratic(ballVel,
						(2 * ball.getVelocity().getXComponent() * (ball.getX() - x1) + 2
								* ball.getVelocity().getYComponent()
								* (ball.getY() - y1)), (TrigMath.square(ball.getX() - x1) + TrigMath.square(ball.getY()
								- y1)) - TrigMath.square(ball.getRadius()));

				final double collisionX = ball.getX() + dt * ball.getVelocity().getXComponent();
				final double collisionY = ball.getY() + dt * ball.getVelocity().getYComponent();
				// Direction of the contact point seen from the corner, taken from the offset
				// turned a quarter turn.
				final double collisionAngle = TrigMath.angleDegrees(-(collisionY - y1), collisionX - x1);
				final double angle;
				// Clamps the contact direction to the corner's arc: a plain range when endAngle >
				// startAngle, otherwise one wrapping through 360/0. Example with start 270 and end
				// 0: 300 is kept, while 100 is 170 from 270 and 100 from 0, so it becomes 0.
				if (endAngle > startAngle) {
					if (collisionAngle > endAngle) {
						angle = endAngle;
					} else if (collisionAngle < startAngle) {
						angle = startAngle;
					} else {
						angle = collisionAngle;
					}
				} else {
					if (collisionAngle > startAngle && collisionAngle <= 360.0) {
						angle = collisionAngle;
					} else if (collisionAngle >= 0.0 && collisionAngle < endAngle) {
						angle = collisionAngle;
					} else if (TrigMath.abs(collisionAngle - startAngle) < TrigMath.abs(collisionAngle - endAngle)) {
						angle = startAngle;
					} else {
						angle = endAngle;
					}
				}
				double relativeAngle;
				if ((relativeAngle = ballVelAngle - angle) < 0.0) {
					relativeAngle += 360.0;
				}
				// A relative angle outside 0..180 gives no bounce, and the ball is left untouched.
				if (relativeAngle < 0.0 || relativeAngle > 180.0) {
					return false;
				}
				hitCount++;
				final double sideSpin = ball.getSideSpin();
				// Speed is the old speed times restitution, e.g. 10 with restitution 0.8 leaves 8
				// along the new direction.
				final double speed = Math.sqrt(ballVel) * restitution;
				final double newBallVelAngle = exitAngle(relativeAngle, sideSpin) + angle;
				final double newVelx = speed * TrigMath.cos(newBallVelAngle);
				final double newVely = speed * TrigMath.sin(newBallVelAngle);
				// Taken before setVelocity overwrites the old components.
				velocityChangeOut[0] = TrigMath.hypot(
						newVelx - ball.getVelocity().getXComponent(),
						newVely - ball.getVelocity().getYComponent());
				ball.setVelocity(newVelx, newVely);
				ball.clearSideSpin();
				// Folds the angle into 0..90, so 150 and 30 both scale rolling momentum by cos 30
				// times restitution.
				final double relativeAngle2 = relativeAngle < 90.0 ? relativeAngle : 180.0 - relativeAngle;
				ball.setRollingMomentum(ball.getRollingMomentum() * TrigMath.cos(relativeAngle2) * restitution);
				return true;
			}
			return false;
		}
		else {
			// Rejects balls whose bounding square misses the segment's bounding box.
			if (ball.getY() - ball.getRadius() > maxY || ball.getY() + ball.getRadius() < minY) {
				return false;
			}
			if (ball.getX() - ball.getRadius() > maxX || ball.getX() + ball.getRadius() < minX) {
				return false;
			}
			final double cushionLength = TrigMath.hypot(x2 - x1, y2 - y1);
			// Cross product of the two end offsets from the ball centre; its size is the segment
			// length times the centre's distance to the infinite line, so the test asks whether
			// that distance is at most the radius.
			final double area = (x1 - ball.getX()) * (y2 - ball.getY()) - (x2 - ball.getX()) * (y1 - ball.getY());
			boolean contact = TrigMath.square(ball.getRadius()) * TrigMath.square(cushionLength)
					- TrigMath.square(area) >= 0.0;
			if (contact) {
				// Coefficients for the parameters t where the circle meets the line p1 + t·(p2 -
				// p1); the earlier test keeps the discriminant from going negative in exact
				// arithmetic.
				final double a = TrigMath.square(x2 - x1) + TrigMath.square(y2 - y1);
				final double b = 2.0 * ((x2 - x1) * (x1 - ball.getX()) + (y2 - y1) * (y1 - ball.getY()));
				final double c = TrigMath.square(ball.getX()) + TrigMath.square(ball.getY()) + TrigMath.square(x1)
						+ TrigMath.square(y1) - 2 * (ball.getX() * x1 + ball.getY() * y1)
						- TrigMath.square(ball.getRadius());
				final double descrim = Math.sqrt(TrigMath.square(b) - a * 4.0 * c);
				final double dt1 = -(b + descrim) / (a * 2.0);
				final double dt2 = -(b - descrim) / (a * 2.0);
				final double collisionPoint1x = x1 + dt1 * (x2 - x1);
				final double collisionPoint1y = y1 + dt1 * (y2 - y1);
				final double collisionPoint2x = x1 + dt2 * (x2 - x1);
				final double collisionPoint2y = y1 + dt2 * (y2 - y1);
				// Contact counts only if one crossing point lies within the segment's bounding
				// box, that is between its ends.
				contact = (collisionPoint1x <= TrigMath.max(x1, x2) && collisionPoint1x >= TrigMath.min(x1, x2)
						&& collisionPoint1y <= TrigMath.max(y1, y2) && collisionPoint1y >= TrigMath.min(y1, y2))
						|| (collisionPoint2x <= TrigMath.max(x1, x2) && collisionPoint2x >= TrigMath.min(x1, x2)
								&& collisionPoint2y <= TrigMath.max(y1, y2) && collisionPoint2y >= TrigMath.min(y1, y2));
			}
			if (contact) {
				// Velocity direction relative to the segment, brought up by 360 once; only 0..180
				// leads to a bounce.
				double ballVelAngle = TrigMath.angleDegrees(ball.getVelocity().getXComponent(),
						ball.getVelocity().getYComponent()) - angle;
				if (ballVelAngle < 0.0) {
					ballVelAngle += 360.0;
				}
				if (ballVelAngle < 0.0 || ballVelAngle > 180.0) {
					return false;
				}
				hitCount++;
				final double sideSpin = ball.getSideSpin();
				final double newBallVelAngle = exitAngle(ballVelAngle, sideSpin) + angle;
				final double speed = Math.sqrt(TrigMath.square(ball.getVelocity().getXComponent())
						+ TrigMath.square(ball.getVelocity().getYComponent())) * restitution;
				final double newVelx = speed * TrigMath.cos(newBallVelAngle);
				final double newVely = speed * TrigMath.sin(newBallVelAngle);
				velocityChangeOut[0] = TrigMath.hypot(
						newVelx - ball.getVelocity().getXComponent(),
						newVely - ball.getVelocity().getYComponent());
				ball.setVelocity(newVelx, newVely);
				ball.clearSideSpin();
				final double relativeAngle = ballVelAngle < 90.0 ? ballVelAngle : 180.0 - ballVelAngle;
				ball.setRollingMomentum(ball.getRollingMomentum() * TrigMath.cos(relativeAngle) * restitution);
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns the exit direction relative to the contact direction. Without side spin it mirrors,
	 * so 60 becomes 300. With spin the angle is first folded below 90, flipping the spin's sign
	 * when folded, then shrunk by spin/4 of itself, unfolded and mirrored. Example: 60 with spin 1
	 * gives 45, then 315; 120 with spin 1 folds to 60 with spin -1, grows to 75, unfolds to 105
	 * and returns 255.
	 */
	private static double exitAngle(double relativeAngle, final double sideSpin) {
		if (sideSpin == 0.0) {
			relativeAngle = 360.0 - relativeAngle;
		} else {
			double spin = sideSpin;
			boolean reverse = false;
			if (relativeAngle > 90.0) {
				reverse = true;
				relativeAngle = 180.0 - relativeAngle;
				spin = -sideSpin;
			}
			double exitAngle = relativeAngle + -relativeAngle * spin / 4.0;
			if (reverse) {
				relativeAngle = 180.0 - exitAngle;
			} else {
				relativeAngle = exitAngle;
			}
			relativeAngle = 360.0 - relativeAngle;
		}
		return relativeAngle;
	}

	/**
	 * Takes flat x,y pairs, e.g. {0,0, 100,0, 100,50}, and joins each point to the next and the
	 * last back to the first, shifting every x by 30.0: (30,0)-(130,0), (130,0)-(130,50),
	 * (130,50)-(30,0). An odd count throws. Empty input returns a plain modifiable empty list.
	 * Otherwise corners come before segments in an unmodifiable list.
	 */
	public final static List buildCushions(final double[] points, final double depth) {
		final List result = new ArrayList();
		if (points.length == 0) {
			return result;
		}
		if (points.length % 2 == 1) {
			throw new IllegalArgumentException("Must be an even number of points (sent " + points.length + ")");
		}
		final List tableCushions = new ArrayList();
		final List corners = new ArrayList();
		for (int i = 0; i < points.length - 2; i += 2) {
			final double x1 = points[i];
			final double y1 = points[i + 1];
			final double x2 = points[i + 2];
			final double y2 = points[i + 3];
			tableCushions.add(new Cushion(x1 + 30.0, y1, x2 + 30.0, y2, depth));
		}
		final double x1 = points[points.length - 2];
		final double y1 = points[points.length - 1];
		final double x2 = points[0];
		final double y2 = points[1];
		tableCushions.add(new Cushion(x1 + 30.0, y1, x2 + 30.0, y2, depth));
		for (int i = 0; i < tableCushions.size() - 1; i++) {
			final Cushion left = (Cushion) tableCushions.get(i);
			final Cushion right = (Cushion) tableCushions.get(i + 1);
			final Cushion generatedCorner;
			if ((generatedCorner = createCorner(left, right)) != null) {
				corners.add(generatedCorner);
			}
		}
		final Cushion generatedCorner;
		if ((generatedCorner = createCorner((Cushion) tableCushions.get(tableCushions.size() - 1),
				(Cushion) tableCushions.get(0))) != null) {
			corners.add(generatedCorner);
		}
		result.addAll(corners);
		result.addAll(tableCushions);
		return Collections.unmodifiableList(result);
	}

	/**
	 * Turn from a to b, normalised to -180..180; only a positive turn gets a corner at a's end,
	 * with its arc from b.angle to a.angle. Example: a.angle 0 and b.angle 270 give -270,
	 * normalised to 90, so the corner gets start 270 and end 0.
	 */
	private static Cushion createCorner(final Cushion a, final Cushion b) {
		double angle = a.angle - b.angle;
		if (angle < -180.0) {
			angle += 360.0;
		} else if (angle > 180.0) {
			angle -= 360.0;
		}
		if (angle > 0.0) {
			return new Cushion(a.x2, a.y2, b.angle, a.angle);
		}
		return null;
	}

	/**
	 * Bounces since creation or since the last resetHitCount.
	 */
	public final int getHitCount() {
		return hitCount;
	}

	public final void resetHitCount() {
		hitCount = 0;
	}

	@Override
	public final String toString() {
		return "Cushion [x1=" + x1 + ", y1=" + y1 + ", x2=" + x2 + ", y2=" + y2 + ", point=" + point + "]";
	}
}
