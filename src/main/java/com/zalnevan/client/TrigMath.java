package com.zalnevan.client;

/**
 * Static maths helpers for the table. Angles passed to sin and cos and returned by angleDegrees
 * are in degrees; asin and atan2 give radians.
 */
public final class TrigMath
{
	private TrigMath()
	{
	}

	public static double square(double x)
	{
		return x * x;
	}

	public static double hypot(double x, double y)
	{
		return Math.sqrt(x * x + y * y);
	}

	public static double sqrt(double x)
	{
		return Math.sqrt(x);
	}

	public static double abs(double x)
	{
		return Math.abs(x);
	}

	public static double min(double a, double b)
	{
		return Math.min(a, b);
	}

	public static double max(double a, double b)
	{
		return Math.max(a, b);
	}

	public static double sin(double degrees)
	{
		return Math.sin(Math.toRadians(degrees));
	}

	public static double cos(double degrees)
	{
		return Math.cos(Math.toRadians(degrees));
	}

	public static double asin(double x)
	{
		return Math.asin(x);
	}

	public static double atan2(double y, double x)
	{
		return Math.atan2(y, x);
	}

	/** Angle of (x, y) in degrees, in [0, 360). */
	public static double angleDegrees(double x, double y)
	{
		final double angle = Math.toDegrees(Math.atan2(y, x));
		return angle < 0 ? angle + 360.0 : angle;
	}

	public static boolean isWithinRadius(double dx, double dy, double r)
	{
		return dx * dx + dy * dy < r * r;
	}

	/** The smaller root of a*t*t + b*t + c = 0. */
	public static double solveQuadratic(double a, double b, double c)
	{
		return -(b + Math.sqrt(b * b - 4.0 * a * c)) / (2.0 * a);
	}
}
