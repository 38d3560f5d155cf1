/*
 * Fixed 42 by 42 Swing button that paints itself as a rounded rectangle. The fill is the
 * GradientPanel gradient while enabled or selected, and black otherwise. The border turns red
 * while selected or pressed. The ImagePair icon is centred, in colour when enabled or selected and
 * grey otherwise. The button listens to its own mouse events only to show a hand cursor while
 * hovered.
 */
package com.zalnevan.engine;

import com.zalnevan.client.GradientPanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JButton;

public final class IconButton extends JButton implements MouseListener {

	private static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	private static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

	private static final long serialVersionUID = 18107L;

	private static final int arc = 10;
	private static final Color borderColor = new Color(175, 175, 175);
	private static final Color pressedColor = Color.RED;
	private static final Color disabledColor = Color.BLACK;
	private final Dimension size;
	private final ImagePair icons;

	public IconButton(ImagePair icons) {
		this.icons = icons;
		// The same Dimension serves as minimum, preferred and maximum size, so layouts keep the
		// button at 42 by 42.
		this.size = new Dimension(42, 42);
		setBorder(BorderFactory.createEmptyBorder());
		// With content filling off, the look and feel paints no background of its own under the
		// rounded shape.
		setContentAreaFilled(false);
		addMouseListener(this);
	}

	@Override
	protected final void paintComponent(Graphics g) {
		int width = getWidth();
		int height = getHeight();

		Graphics2D g2d = (Graphics2D) g;
		// Hints are saved and restored at the end because Swing passes the same Graphics on to
		// paint other components.
		RenderingHints oldHints = g2d.getRenderingHints();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		if (isEnabled() || isSelected()) {
			g2d.setPaint(new GradientPaint(0, 0, GradientPanel.gradientStartColor, 0, height, GradientPanel.gradientEndColor));
		} else {
			g2d.setColor(disabledColor);
		}
		g.fillRoundRect(0, 0, width, height, arc, arc);

		// Border
		if (isSelected() || model.isPressed()) {
			g.setColor(pressedColor);
		} else {
			g.setColor(borderColor);
		}
		// Width and height minus one keep the one-pixel outline inside the component's bounds.
		g2d.drawRoundRect(0, 0, width - 1, height - 1, arc, arc);

		BufferedImage image;
		if (isEnabled() || isSelected()) {
			image = icons.getSource();
		} else {
			image = icons.getGrayscale();
		}
		// Centres the image; one wider or taller than the button gets negative offsets and is
		// clipped on both sides.
		int x = (width - image.getWidth()) / 2;
		int y = (height - image.getHeight()) / 2;
		g2d.drawImage(image, x, y, null);

		g2d.setRenderingHints(oldHints);
	}

	@Override
	public final Dimension getMinimumSize() {
		return size;
	}

	@Override
	public final Dimension getPreferredSize() {
		return getMinimumSize();
	}

	@Override
	public final Dimension getMaximumSize() {
		return getMinimumSize();
	}

	public final void mouseEntered(MouseEvent e) {
		setCursor(handCursor);
	}

	public final void mouseExited(MouseEvent e) {
		setCursor(defaultCursor);
	}

	public final void mouseClicked(MouseEvent e) {
	}

	public final void mousePressed(MouseEvent e) {
	}

	public final void mouseReleased(MouseEvent e) {
	}
}
