/*
 * Builds a confirmation card on a GridBagLayout with one column. The message sits centred in row
 * 0, and an optional detail line in the theme's highlight colour sits below it. The ok button
 * comes last. One constraints object is reused for every add, with its row and anchor changed
 * between adds.
 */
package com.zalnevan.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

import com.zalnevan.engine.GameUtil;

/**
 * Shows a message (and an optional second line) above an ok button. Ok passes to the listener, or
 * without one returns to the table card. With showInChat the message also goes to the chat panel.
 */
public final class MessagePanel extends GradientPanel implements ActionListener {
	private static final long serialVersionUID = 18107L;

	private final GameClientView context;
	private final DialogListener listener;

	public MessagePanel(final GameClientView context, final boolean showInChat, final String message, final String detail, final DialogListener listener) {
		super(false, true);

		// Must be constructed on the event dispatch thread, since it touches Swing components and
		// the view.
		GameUtil.assertEdt();
		applyEmptyBorder(10);

		this.context = context;
		this.listener = listener;
		if (showInChat) {
			context.logMessage(message);
		}

		setLayout(new GridBagLayout());
		final GridBagConstraints con = new GridBagConstraints();
		con.insets = new Insets(4, 2, 2, 2);
		con.gridx = 0;
		con.gridy = 0;
		con.anchor = GridBagConstraints.CENTER;
		add(new JLabel(message), con);

		if (detail != null) {
			final JLabel detailLabel = new JLabel(detail);
			detailLabel.setForeground(context.getCurrentTheme().getHighlight());
			con.gridy++;
			// GridBagLayout copies the constraints on add, so changing the anchor here leaves the
			// message label centred.
			con.anchor = GridBagConstraints.WEST;
			add(detailLabel, con);
		}

		final JButton okButton = new JButton("ok");
		okButton.addActionListener(this);
		// The button lands in row 1 without a detail line and row 2 with one.
		con.gridy++;
		// Weight 1 gives this last row all spare height, and SOUTHEAST pins the button to the
		// bottom-right corner.
		con.weighty = 1;
		con.anchor = GridBagConstraints.SOUTHEAST;
		add(okButton, con);
	}

	public final void actionPerformed(final ActionEvent ae) {
		try {
			if (listener != null) {
				listener.onConfirm();
			} else {
				context.showTableCard();
			}
		} catch (final Exception ex) {
			context.logMessage("An error occurred while processing the button request");
			context.reportError("Client error occurred during button press", ex, false);
		}
	}
}
