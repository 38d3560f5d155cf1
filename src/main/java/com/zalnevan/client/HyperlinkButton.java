/*
 * Provides buttons that switch to a hand cursor while the pointer is over them. The styled
 * factories strip the border and content fill and make the button non-opaque, so only the coloured
 * caption shows like a link; create defaults that colour to GameUtil.highlightColor. createPlain
 * keeps the normal button look. Every instance listens to its own mouse events, and only enter and
 * exit act.
 */
package com.zalnevan.client;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import com.zalnevan.engine.GameUtil;

public final class HyperlinkButton extends JButton implements MouseListener {
	private static final long serialVersionUID = 18107L;
	/**
	 * Both cursors are shared by all instances.
	 */
	private final static Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
	private final static Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);

	public final static HyperlinkButton create(final String caption, final String tip, final Font font) {
		return createStyled(caption, tip, font, GameUtil.highlightColor);
	}

	public final static HyperlinkButton createStyled(final String caption, final String tip, final Font font,
			final Color foreground) {
		final HyperlinkButton button = new HyperlinkButton(true);
		button.setText(caption);
		button.setOpaque(false);
		button.setFont(font);
		button.setForeground(foreground);
		button.setToolTipText(tip);
		return button;
	}

	public final static HyperlinkButton createPlain(final String caption) {
		final HyperlinkButton button = new HyperlinkButton(false);
		button.setText(caption);
		return button;
	}

	/**
	 * Private so instances come only from the factories; style decides whether the link look is
	 * applied.
	 */
	private HyperlinkButton(final boolean style) {
		super();
		GameUtil.assertEdt();
		if (style) {
			setBorder(BorderFactory.createEmptyBorder());
			setContentAreaFilled(false);
		}
		addMouseListener(this);
	}

	public final void mouseEntered(final MouseEvent event) {
		setCursor(HAND_CURSOR);
	}

	public final void mouseExited(final MouseEvent event) {
		setCursor(DEFAULT_CURSOR);
	}

	public final void mouseClicked(final MouseEvent event) {
	}

	public final void mousePressed(final MouseEvent event) {
	}

	public final void mouseReleased(final MouseEvent event) {
	}
}
