package com.zalnevan.client;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Represents a sprite which can be rotated as if it were spherical, to appear
 * that it is on the surface of a sphere, and its face rotates towards a
 * location in 3D space. The last rendered image is cached and only redrawn
 * when the render arguments change.
 */
public final class RotatingSprite
{
	private final int width, height;
	private final int[] pixels;
	private BufferedImage cachedImage;
	private final Vector3 lastTarget = new Vector3(), lastSource = new Vector3();
	private double lastScale;
	private boolean lastFlip, lastRoundEdge, lastFade;
	private double lastEdgeX, lastEdgeY, lastEdgeRadius, lastDarken;
	private final Vector3 lastOffset = new Vector3();
	private final Vector3 rotatedSource = new Vector3(),
			rotatedTarget = new Vector3(), center = new Vector3();
	
	/**
	 * Constructs a RotatingSprite instance using the Image argument, and
	 * interpreting frameNum as the offset multiplied by square size on the x
	 * axis. The height must equal the width in all frames of an animation, and
	 * 0 must be used for image files of a single frame.
	 */
	public RotatingSprite(BufferedImage sprite, int frameNum)
	{
		// Frames are square and laid side by side, so frame n starts at x = n * height. For
		// example, frame 2 of a 32 pixel strip starts at x = 64.
		height = width = sprite.getHeight();
		pixels = sprite.getRGB(frameNum * width, 0, width, height, null, 0,
				width);
	}

	/**
	 * Constructs an instance as the degenerate case of 1 pixel large, simply
	 * drawing a single color.
	 */
	public RotatingSprite(int color)
	{
		// A one-element array sends renderPixels down its single-color path.
		width = height = 1;
		pixels = new int[]
		{ color };
	}

	/**
	 * Private constructor used by copy, given all arguments.
	 */
	private RotatingSprite(int width, int height, int[] pixels)
	{
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	/**
	 * Draws image data directly into the array backing the BufferedImage
	 * returned by the calling render method, by brute-force.
	 * 
	 * edgeX/Y and edgeRadius describe a circle which cuts off the sprite when
	 * roundEdge is set, with insideEdge choosing which side stays visible,
	 * while darken scales down the color channels of every drawn pixel.
	 */
	private void renderPixels(int[] imageData, double sourceAngle,
			double offsetAngleY, double imageAngleZ, double dispScale,
			int size, double imageOffset, double centerX, double centerY,
			int[] lookUp, int lookUpWidth, int lookUpHeight, boolean flip,
			boolean roundEdge, boolean insideEdge, double edgeX, double edgeY,
			double edgeRadius, double darken)
	{
		
		final double degreesToRadians = Math.PI / 180;
		final double inversePi = 0.3183098861837907;
		center.setXY(imageOffset + centerX, imageOffset + centerY);

		// For these operations, perspective is inverted, so shift
		double edgeIntervalRadius = (insideEdge) ? edgeRadius - 0.5 : edgeRadius + 0.5;

		int imageLength = pixels.length;
		int singleColor = pixels[0];
		double radius = dispScale / 2;
		// Pixels up to one pixel beyond the radius are kept so the antialiased rim can fade in.
		// Everything further out is cleared.
		double fillSquaredDistance = (radius + 1) * (radius + 1);

		double sineX = Math.sin(sourceAngle * degreesToRadians);
		double cosineX = Math.cos(sourceAngle * degreesToRadians);
		double sineZ = Math.sin(-imageAngleZ * degreesToRadians);
		double cosineZ = Math.cos(-imageAngleZ * degreesToRadians);
		double radianOffset = offsetAngleY * degreesToRadians;
		
		// Column lookup table, filled while rendering the first row
		int[] columns = new int[size];

		int imageIndex = 0;
		for (int rowsRemaining = 0; rowsRemaining < size; rowsRemaining++)
		{
			double currentRow = center.getYComponent() - rowsRemaining - 0.5;
			double distanceYSquared = currentRow * currentRow;
			// Maps the row onto the lookup table rows and clamps it. For example, with dispScale
			// 20 and lookUpHeight 10, row 10 gives 0, and row -10 gives 10, which clamps to 9.
			int currentRowActual = (int) (lookUpHeight * (0.5 - currentRow / dispScale));
			currentRowActual = (currentRowActual < 0) ? 0
					: (currentRowActual >= lookUpHeight) ? lookUpHeight - 1
							: currentRowActual;
			// Also need to iterate through the lookup table rows
			int currentColumnRow = currentRowActual * lookUpWidth;
			for(int columnsRemaining = 0; columnsRemaining < size; ++columnsRemaining)
			{
				double currentColumn = columnsRemaining - center.getXComponent() + 0.5;
				// Lookup columns depend only on the column, so they are filled on row 0 and
				// reused. This must run before any break in renderPixel, or later rows read zeros.
				if (rowsRemaining == 0)
				{
					int lookUpColumn = (int) (lookUpWidth * (currentColumn / dispScale + 0.5));
					lookUpColumn = (lookUpColumn < 0) ? 0 : (lookUpColumn >= lookUpWidth) ? lookUpWidth - 1 : lookUpColumn;
					columns[columnsRemaining] = lookUpColumn;
				}
				
				renderPixel:
				{
					double squaredDistance = currentColumn * currentColumn + distanceYSquared;
					if (squaredDistance > fillSquaredDistance)
					{
						// The cached image array is reused between renders, so every pixel must be
						// written on each pass or stale pixels from the last frame stay visible.
						imageData[imageIndex] = 0;
						break renderPixel;
					}
					if (roundEdge)
					{
						// Measured from pixel indices, not pixel centers like the sphere distance.
						double edgeDistance = TrigMath.square(rowsRemaining - edgeY)
								+ TrigMath.square(columnsRemaining - edgeX);
						boolean visible = insideEdge
								? edgeDistance > TrigMath.square(edgeIntervalRadius)
								: edgeDistance < TrigMath.square(edgeIntervalRadius);
						if (!visible)
						{
							imageData[imageIndex] = 0;
							break renderPixel;
						}
					}
					double distance = TrigMath.sqrt(squaredDistance);
					double edgeDepth = radius - distance;
					// Fade value for the contour pixels
					double normalizedC = 1 - (0.5 - edgeDepth);
					if (normalizedC < 0.15)
					{
						imageData[imageIndex] = 0;
						break renderPixel;
					}

					int pixelColor;
					if (imageLength == 1)
					{
						pixelColor = singleColor;
					}
					else
					{
						double deltaX = cosineZ * currentColumn - sineZ * currentRow;
						double deltaY = sineZ * currentColumn + cosineZ * currentRow;
						double centerDistance;
						if (distance == 0)
						{
							// A nonzero vector avoids dividing by a zero centerDistance at the
							// exact center.
							deltaX = 0.01;
							deltaY = 0.01;
							centerDistance = TrigMath.hypot(0.01, 0.01);
						}
						else if (distance > radius)
						{
							// Fringe pixels lie up to one pixel past the radius. Clamping keeps 1
							// - normalizedDistance² non-negative for the square root.
							centerDistance = radius;
						}
						else
						{
							centerDistance = distance;
						}
						double normalizedDistance = centerDistance / radius;
						double zDistance = Math.sqrt(1 - normalizedDistance * normalizedDistance);

						// Latitude and longitude of the surface point after rotation
						double verticalOffset = TrigMath.asin(zDistance * sineX
								+ deltaY * normalizedDistance * cosineX / centerDistance);
						double horizontal = TrigMath.atan2(deltaX * normalizedDistance,
								centerDistance * cosineX * zDistance - deltaY * sineX * normalizedDistance);
						// verticalOffset lies within ±π/2, mapping onto 0..height. The top pole
						// would round to height, so it is clamped.
						int imageY = (int) ((0.5 - verticalOffset * inversePi) * height + 0.5);
						imageY = (imageY > height - 1) ? height - 1 : imageY;
						// The texture width spans half a turn of longitude, so it repeats twice
						// around the sphere, with width / 2 shifting the seam. For example, with
						// width 32 and no offset, horizontal 0 maps to 32 + 16, which wraps to 16.
						int imageX = (int) (((radianOffset + horizontal) * 0.5 * inversePi + 0.5) * width * 2.0 + 0.5)
								+ width / 2;
						// Wrap around the horizontal axis of the texture
						while (imageX >= width)
						{
							imageX -= width;
						}
						while (imageX < 0)
						{
							imageX += width;
						}
						pixelColor = pixels[imageY * width + imageX];
					}
					
					if (flip)
					{
						int alpha;
						if (edgeDepth < 0.5)
						{
							if (roundEdge)
								alpha = (int) (edgeAlpha(rowsRemaining, columnsRemaining, edgeX, edgeY, edgeIntervalRadius, insideEdge) * 255.0 * normalizedC);
							else
								alpha = (int) (normalizedC * 255.0);
						}
						else if (roundEdge)
							alpha = (int) (edgeAlpha(rowsRemaining, columnsRemaining, edgeX, edgeY, edgeIntervalRadius, insideEdge) * 255.0);
						else
							alpha = 255;
						int blackBlend = lookUp[currentColumnRow + columns[columnsRemaining]];
						int originalRed = (pixelColor >> 16) & 255;
						int originalGreen = (pixelColor >> 8) & 255;
						int originalBlue = pixelColor & 255;
						int redBlend, greenBlend, blueBlend;
						
						// Values above 128 lighten towards white, the rest darken towards black
						if (blackBlend > 128)
						{
							int inverseBlend = 256 - blackBlend;
							int lighten = (blackBlend - 128) << 8;
							redBlend = originalRed * inverseBlend + lighten;
							greenBlend = originalGreen * inverseBlend + lighten;
							blueBlend = originalBlue * inverseBlend + lighten;
						}
						else
						{
							redBlend = originalRed * blackBlend;
							greenBlend = originalGreen * blackBlend;
							blueBlend = originalBlue * blackBlend;
						}
						// Channels are scaled by 128 here, so the shifts divide by 128 and place
						// each result. For example, red 200 with blend 128 gives 25600; shifted
						// left by 9 and masked, that is 200 in the red byte.
						imageData[imageIndex] = (alpha << 24) + ((redBlend << 9) & 16711680)
								+ ((greenBlend << 1) & 65280) + (blueBlend >> 7);
					}
					else if (normalizedC < 0.5 || edgeDepth < 0.5)
					{
						if (roundEdge)
						{
							imageData[imageIndex] = (int) (normalizedC * 255.0 * edgeAlpha(rowsRemaining, columnsRemaining, edgeX, edgeY, edgeIntervalRadius, insideEdge)) << 24
									| (pixelColor & 16777215);
						}
						else
						{
							imageData[imageIndex] = (int) (normalizedC * 255.0) << 24 | (pixelColor & 16777215);
						}
					}
					else if (roundEdge)
					{
						imageData[imageIndex] = (int) (edgeAlpha(
								rowsRemaining, columnsRemaining, edgeX,
								edgeY, edgeIntervalRadius, insideEdge) * 255.0) << 24
								| (pixelColor & 16777215);
					}
					else
					{
						imageData[imageIndex] = pixelColor;
					}
					// Applied after alpha is set, so only RGB is scaled. For example, darken 0.25
					// turns 200 into 150.
					if (darken != 0)
					{
						int drawnColor = imageData[imageIndex];
						double brightness = 1 - darken;
						int redDarkened = (int) (((drawnColor >> 16) & 255) * brightness);
						int greenDarkened = (int) (((drawnColor >> 8) & 255) * brightness);
						int blueDarkened = (int) ((drawnColor & 255) * brightness);
						imageData[imageIndex] = drawnColor & ~0x00ffffff | redDarkened << 16
								| greenDarkened << 8 | blueDarkened;
					}
				}
				++imageIndex;
			}
		}
	}

	/**
	 * Calculates an alpha value for a pixel to roughly approximate how much that pixel should be darkened
	 * along a draw-circle edge. The focusDist argument is specified such that the inner edge should always return
	 * 0 as focusDist increases.
	 */
	private static double edgeAlpha(double row, double column, double edgeX, double edgeY, double focusDist, boolean innerDraw)
	{
		focusDist = Math.sqrt(TrigMath.square(row - edgeY) + TrigMath.square(column - edgeX)) - focusDist;
		final double window = 0.5;
		if(focusDist > window) focusDist = 0.0;
		else if(focusDist < -window) focusDist = 1.0;
		else focusDist = 1.0 - (focusDist - (-window));
		return (innerDraw) ? 1.0 - focusDist : focusDist;
	}

	/**
	 * Returns the image to be drawn, re-rendering it only when any of the
	 * arguments differ from the previous call. The target argument is the
	 * vector to the facing of the sphere's surface from the center of the
	 * sphere.
	 * 
	 * The pixelScale argument corresponds to the pixel size. The lookupTable
	 * argument holds the shading applied when flip is set.
	 * 
	 * The fade and roundEdge parameters refer to regular effects used for draw
	 * circles.
	 */
	public final BufferedImage render(Vector3 source, Vector3 target, double pixelScale, double offsetX, double offsetY, int[] lookupTable, int lookupWidth, int lookupHeight, boolean flip, boolean roundEdge, boolean fade, double edgeX, double edgeY, double edgeRadius, double darken)
	{
		// The lookup table is not compared, so a change there alone returns the old image.
		if(cachedImage == null || pixelScale != lastScale || flip != lastFlip || offsetX != lastOffset.getXComponent() || offsetY != lastOffset.getYComponent() || !source.equals(lastSource) || !target.equals(lastTarget) || roundEdge != lastRoundEdge || fade != lastFade || edgeX != lastEdgeX || edgeY != lastEdgeY || edgeRadius != lastEdgeRadius || darken != lastDarken)
		{
			// For example, pixelScale 9.3 gives size 10 and imageOffset 5. A nonzero offset adds
			// one pixel so the shifted sphere still fits.
			int size = (int) Math.ceil(pixelScale);
			double imageOffset = size / 2.0;
			if(offsetX != 0 || offsetY != 0) ++size;
			// The image is reused when its size is unchanged, which is why renderPixels overwrites
			// every pixel.
			if(cachedImage == null || cachedImage.getWidth() != size || cachedImage.getHeight() != size)
			{
				cachedImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
			}
			double destinationAngleZ = 0.0;
			// Only a target along the z axis, with zero x and y, skips the z rotation.
			if (target.getXComponent() != 0 || target.getYComponent() != 0)
			{
				destinationAngleZ = TrigMath.angleDegrees(
						target.getXComponent(), target.getYComponent()) - 90;
			}
			
			// Rotate both vectors about the z axis before calculating angles
			rotatedSource.set(source);
			rotatedTarget.set(target);
			rotatedSource.rotate(0, 0, 1, -destinationAngleZ);
			rotatedTarget.rotate(0, 0, 1, -destinationAngleZ);
			double sourceAngleX = TrigMath.angleDegrees(rotatedTarget.getYComponent(), rotatedTarget.getZComponent());
			
			rotatedSource.rotate(1, 0, 0, -sourceAngleX);
			
			double sourceAngleZ = -TrigMath.angleDegrees(rotatedSource.getZComponent(), rotatedSource.getXComponent());
			renderPixels(((DataBufferInt) cachedImage.getRaster()
					.getDataBuffer()).getData(), sourceAngleX, sourceAngleZ,
					destinationAngleZ, pixelScale, size, imageOffset, offsetX,
					offsetY, lookupTable, lookupWidth, lookupHeight, flip,
					roundEdge, fade, edgeX, edgeY, edgeRadius, darken);
			
			lastSource.set(source);
			lastTarget.set(target);
			lastOffset.setXY(offsetX, offsetY);
			lastScale = pixelScale;
			lastFlip = flip;
			lastRoundEdge = roundEdge;
			lastFade = fade;
			lastEdgeX = edgeX;
			lastEdgeY = edgeY;
			lastEdgeRadius = edgeRadius;
			lastDarken = darken;
		}
		return cachedImage;
	}

	/**
	 * Creates a new RotatingSprite sharing the same pixel data, with its own
	 * render cache.
	 */
	public final RotatingSprite copy()
	{
		// The pixel array is shared, so instances must not write to it. Each copy caches its own
		// render arguments.
		return new RotatingSprite(width, height, pixels);
	}
}
