/*
 * Immutable, serializable record of one shot: aim coordinates, power, top and side spin, and the
 * game time it was taken. All fields are set once in the constructor and read only through
 * getters.
 */
package s;

import java.io.Serializable;

public class ShotDetails implements Serializable
{
	private static final long serialVersionUID = 18107L;
	private final double xValue;
	private final double yValue;
	private final double power;
	private final double topSpin;
	private final double sideSpin;
	private final long gameTime;
	
	public ShotDetails(final double xValue, 
					   final double yValue, 
					   final double power, 
					   final double topSpin,
					   final double sideSpin, 
					   final long gameTime)
	{
		this.xValue = xValue;
		this.yValue = yValue;
		this.power = power;
		this.topSpin = topSpin;
		this.sideSpin = sideSpin;
		this.gameTime = gameTime;
	}
	
	public final double getXValue()
	{
		return this.xValue;
	}
	
	public final double getYValue()
	{
		return this.yValue;
	}	
	
	public final double getPower()
	{
		return this.power;
	}
	
	public final double getTopSpin()
	{
		return this.topSpin;
	}
	
	public final double getSideSpin()
	{
		return this.sideSpin;
	}
	
	public final long getGameTime()
	{
		return this.gameTime;
	}
	
	/**
	 * Lists power, spin and aim values in name order for logging. gameTime is left out, so two
	 * shots that differ only in timing print the same.
	 */
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("ShotDetails [");
		builder.append("power=");
		builder.append(this.power);
		builder.append(", sideSpin=");
		builder.append(this.sideSpin);
		builder.append(", topSpin=");
		builder.append(this.topSpin);
		builder.append(", xValue=");
		builder.append(this.xValue);
		builder.append(", yValue=");
		builder.append(this.yValue);
		builder.append("]");
		return builder.toString();		
	}
}
