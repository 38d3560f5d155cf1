/*
 * Circular pocket with a fixed centre, radius and drift vector, used to test balls against it and
 * move them into it. The bounding box edges and squared radius are precomputed in the constructor
 * for containsBall.
 */
package com.zalnevan.client;

public final class Pocket
{
	private final double radius;
	private final double centerX;
	private final double centerY;
	private final double radiusSquared;
	private final double left;
	private final double right;
	private final double top;
	private final double bottom;
	private final double driftX;
	private final double driftY;

	public Pocket(double radius, double centerX, double centerY, double driftX, double driftY)
	{
		this.radius = radius;
		radiusSquared = TrigMath.square(radius);
		this.centerX = centerX;
		this.centerY = centerY;
		left = centerX - radius;
		right = centerX + radius;
		top = centerY - radius;
		bottom = centerY + radius;
		this.driftX = driftX;
		this.driftY = driftY;
	}

	public final double getDriftX()
	{
		return driftX;
	}

	public final double getDriftY()
	{
		return driftY;
	}

	public final double getRadius()
	{
		return radius;
	}

	public final double getCenterX()
	{
		return centerX;
	}

	public final double getCenterY()
	{
		return centerY;
	}

	/**
	 * Containment is strict, so a ball centre exactly on the rim counts as outside. Example:
	 * radius 2 at (0,0) with the ball at (1.5,1.5) passes the box, but 4.5 is not below 4.
	 */
	public final boolean containsBall(Ball b)
	{
		double x = b.getX();
		double y = b.getY();
		// cheap bounding box test before the exact circle test
		if (((x > right) || (x < left) || (y > bottom) || (y < top)) || !(TrigMath.square(centerX - x) + TrigMath.square(centerY - y) < radiusSquared))
			return false;
		else
			return true;
	}

	/**
	 * Compares squared distances and needs no square root. Example: radius 2, ball radius 1, ball
	 * at (2,2): 8 < 9, so true.
	 */
	public final boolean overlapsBall(Ball b)
	{
		double combinedRadius = radius + b.getRadius();
		if (TrigMath.square(centerX - b.getX()) + TrigMath.square(centerY - b.getY()) < TrigMath.square(combinedRadius))
			return true;
		else
			return false;
	}

	/**
	 * Positive when the ball centre is inside the rim and negative outside; radius 2 with the
	 * centre 0.5 away gives 1.5.
	 */
	public final double penetrationDepth(Ball b)
	{
		return radius - Math.sqrt(TrigMath.square(centerX - b.getX()) + TrigMath.square(centerY - b.getY()));
	}

	public final void pushBallIntoPocket(Ball b)
	{
		double dx = centerX - b.getX();
		double dy = centerY - b.getY();
		double distance;
		// Only balls beyond the rim are moved, to radius - 0.1 along the line to the centre.
		// Example: radius 2 at (0,0), ball at (3,4): distance 5, scale 0.38, new position (1.14,
		// 1.52).
		if ((distance = Math.sqrt(TrigMath.square(dx) + TrigMath.square(dy))) > radius)
		{
			double scale = (radius - 0.1D) / distance;
			b.shift(centerX - dx * scale, centerY - dy * scale);
		}
		if (!containsBall(b))
			throw new RuntimeException("forceBallToPocket, yet ball isn't in pocket");
		else
			return;
	}
}
