package com.zalnevan.client;

/**
 * An integer rectangle of the table image to repaint, fed to Graphics.setClip.
 */
public final class ClipRect
{
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public ClipRect(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}
}
