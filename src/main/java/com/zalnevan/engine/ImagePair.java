/*
 * Keeps an icon with a grey copy made once in the constructor, so painting a disabled button needs
 * no conversion at paint time.
 */
package com.zalnevan.engine;

import java.awt.image.BufferedImage;

public final class ImagePair {

	private final BufferedImage source;
	private final BufferedImage grayscale;

	public ImagePair(BufferedImage source) {
		this.source = source;
		this.grayscale = toGrayscale(source);
	}

	/**
	 * Each pixel becomes the mean of red, green and blue with alpha kept: (200, 100, 0) gives 100
	 * in all three channels, with truncating integer division. The unsigned shift keeps alpha in 0
	 * to 255.
	 */
	private static BufferedImage toGrayscale(BufferedImage input) {
		BufferedImage result = new BufferedImage(input.getWidth(), input.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < input.getWidth(); x++) {
			for (int y = 0; y < input.getHeight(); y++) {
				int argb = input.getRGB(x, y);
				int a = argb >>> 24;
				int r = argb >> 16 & 0xFF;
				int g = argb >> 8 & 0xFF;
				int b = argb & 0xFF;
				int avg = (r + g + b) / 3;
				result.setRGB(x, y, a << 24 | avg << 16 | avg << 8 | avg);
			}
		}
		return result;
	}

	public final BufferedImage getSource() {
		return source;
	}

	public final BufferedImage getGrayscale() {
		return grayscale;
	}
}
