package com.zalnevan.client;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Panel whose preferred and minimum size are fixed. A size of 1 marks the side the layout
 * stretches.
 */
public class FixedSizePanel extends JPanel {
	private static final long serialVersionUID = 18107L;

	public FixedSizePanel(final int width, final int height) {
		super();
		setPreferredSize(new Dimension(width, height));
		setMinimumSize(new Dimension(width, height));
	}

	/** The caller revalidates. */
	public final void setHeight(final int height) {
		setPreferredSize(new Dimension(getPreferredSize().width, height));
		setMinimumSize(new Dimension(getMinimumSize().width, height));
	}
}
