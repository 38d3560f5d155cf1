/*
 * Three-component double vector. The setters, arithmetic, setMagnitude and rotate change this
 * instance in place, and no method returns a new vector. Constructors leave unset components at 0;
 * setXY and horizontalLengthSquared work on x and y only and leave z as it is.
 */
package com.zalnevan.client;

public final class Vector3
{
	private double xComponent;
	private double yComponent;
	private double zComponent;

	public Vector3()
	{
	}

	public Vector3(Vector3 v3)
	{
		xComponent = v3.xComponent;
		yComponent = v3.yComponent;
		zComponent = v3.zComponent;
	}

	public Vector3(double x, double y)
	{
		xComponent = x;
		yComponent = y;
	}

	public final double getXComponent()
	{
		return xComponent;
	}

	public final double getYComponent()
	{
		return yComponent;
	}

	public final double getZComponent()
	{
		return zComponent;
	}

	public final String toString()
	{
		return (new StringBuilder("(")).append(xComponent).append(",").append(yComponent).append(",").append(zComponent).append(")").toString();
	}

	/**
	 * Rescales all three components by target over current length. Example: (3, 4, 0) set to 10
	 * gives factor 2 and (6, 8, 0). A zero vector throws.
	 */
	public final void setMagnitude(double magnitude)
	{
		double magnitudeCurrent;
		if ((magnitudeCurrent = Math.sqrt(xComponent * xComponent + yComponent * yComponent + zComponent * zComponent)) == 0.0D)
			throw new RuntimeException("Unable to set magnitude, current magnitude is zero");
		double factor = magnitude / magnitudeCurrent;
		xComponent = xComponent * factor;
		yComponent = yComponent * factor;
		zComponent = zComponent * factor;
	}

	public final double horizontalLengthSquared()
	{
		return xComponent * xComponent + yComponent * yComponent;
	}

	// Rotates this vector by angle degrees about the axis (x, y, z)
	public final void rotate(double x, double y, double z, double angle)
	{
		// The axis need not be unit length: the matrix divides by its squared length c and uses
		// sqrt(c). An axis with c below 1e-9 leaves the vector unchanged.
		double xx = x * x;
		double yy = y * y;
		double zz = z * z;
		double c;
		if ((c = xx + yy + zz) < 1.0E-9D)
			return;
		double csqrt = Math.sqrt(c);
		// Converts degrees to radians. Example: (1, 0, 0) about (0, 0, 1) by 90 gives (0, 1, 0), a
		// right-handed turn.
		double cos = Math.cos(angle * 0.017453292519943295D);
		double s = Math.sin(angle * 0.017453292519943295D);
		double oneMinusCos = 1.0D - cos;
		double nx = xComponent * ((xx + (yy + zz) * cos) / c) + yComponent * ((x * y * oneMinusCos - z * csqrt * s) / c) + zComponent * ((x * z * oneMinusCos + y * csqrt * s) / c);
		double ny = xComponent * ((x * y * oneMinusCos + z * csqrt * s) / c) + yComponent * ((yy + (xx + zz) * cos) / c) + zComponent * ((y * z * oneMinusCos - x * csqrt * s) / c);
		double nz = xComponent * ((x * z * oneMinusCos - y * csqrt * s) / c) + yComponent * ((y * z * oneMinusCos + x * csqrt * s) / c) + zComponent * ((zz + (xx + yy) * cos) / c);
		xComponent = nx;
		yComponent = ny;
		zComponent = nz;
	}

	public final void set(Vector3 v3)
	{
		xComponent = v3.xComponent;
		yComponent = v3.yComponent;
		zComponent = v3.zComponent;
	}

	public final void setXY(double x, double y)
	{
		xComponent = x;
		yComponent = y;
	}

	public final void clearZ()
	{
		zComponent = 0.0D;
	}

	public final void add(double x, double y, double z)
	{
		xComponent += x;
		yComponent += y;
		zComponent += z;
	}

	public final void scale(double value)
	{
		xComponent *= value;
		yComponent *= value;
		zComponent *= value;
	}

	public final void addMultipliedByFour(Vector3 v3)
	{
		xComponent += v3.xComponent * 4D;
		yComponent += v3.yComponent * 4D;
		zComponent += v3.zComponent * 4D;
	}

	public final void setXYZ(double x, double y, double z)
	{
		xComponent = x;
		yComponent = y;
		zComponent = z;
	}

	public final boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		if (this == obj)
			return true;
		if (getClass() != obj.getClass())
			return false;
		Vector3 vector3 = (Vector3)obj;
		// Exact double comparison, so values differing only by rounding are unequal.
		return xComponent == vector3.xComponent && yComponent == vector3.yComponent && zComponent == vector3.zComponent;
	}

	public final int hashCode()
	{
		// Truncated sum of the components; equal vectors give equal sums, so this agrees with
		// equals. Example: (1.5, 2.5, 0) hashes to 4.
		return (int)(xComponent + yComponent + zComponent);
	}

	// The byte parameter only distinguishes this (y, z) constructor from the (x, y) one
	public Vector3(double y, double z, byte tag)
	{
		xComponent = 0.0D;
		yComponent = y;
		zComponent = z;
	}
}
