/*
 * Draws a white label at a table position, converting table units to pixels with
 * BilliardTable.toPixel, and stops drawing it once its time is up. The label's pixel size is
 * measured on the first visible draw and then used by addBounds to report the area to repaint.
 */
package com.zalnevan.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.List;

import com.zalnevan.engine.GameUtil;

/**
 * Text drawn at a table position for 2000 units of GameUtil.getTimeMillis() after it is created.
 */
public final class FloatingText {
	private final static Font FONT = new Font("Default", Font.PLAIN, 14);
	private final Vector3 position;
	private final String text;
	private final long createdAt;
	private boolean measured;
	private int textWidth;
	private int textHeight;
	private int descent;

	public FloatingText(final Vector3 position, final String text) {
		this.position = position;
		this.text = text;
		createdAt = GameUtil.getTimeMillis();
	}

	/**
	 * Draw the text on the canvas
	 */
	public final void draw(final Graphics graphics, final BilliardTable table) {
		if (GameUtil.getTimeMillis() - createdAt < 2000) {
			graphics.setFont(FONT);
			// Metrics need a Graphics, so the size is taken once, on the first visible draw, and
			// cached.
			if (!measured) {
				final FontMetrics metrics = graphics.getFontMetrics();
				textWidth = metrics.stringWidth(text);
				textHeight = metrics.getHeight();
				descent = metrics.getDescent();
				measured = true;
			}
			graphics.setColor(Color.white);
			graphics.drawString(text, table.toPixel(position.getXComponent()), table.toPixel(position.getYComponent()));
		}
	}

	/**
	 * Add a rectangular bounds to be repainted
	 */
	public final void addBounds(final List bounds, final BilliardTable table) {
		// Before the first draw the size is unknown, so no area is added. The rectangle runs from
		// the baseline up by the text height and down by the descent.
		if (!measured) {
			return;
		}
		bounds.add(new ClipRect(table.toPixel(position.getXComponent()), table.toPixel(position.getYComponent())
				- textHeight, textWidth, textHeight + descent));
	}
}
