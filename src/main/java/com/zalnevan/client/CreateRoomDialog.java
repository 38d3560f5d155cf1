/*
 * Gradient panel asking the user to confirm or cancel room creation, with a title row, a
 * highlighted message row and two buttons laid out with one reused GridBagConstraints. Button
 * clicks come back through actionPerformed and are forwarded to a DialogListener.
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

public final class CreateRoomDialog extends GradientPanel implements ActionListener {
	private static final long serialVersionUID = 18107L;

	private final JButton confirmButton;
	private final JButton cancelButton;
	private final GameClientView context;
	private final DialogListener listener;

	/**
	 * @param listener
	 *            - callbacks run when the confirm or cancel button is pressed
	 */
	public CreateRoomDialog(
		final GameClientView context,
		final String title,
		final String message,
		final DialogListener listener
	) {
		super(false, true);

		GameUtil.assertEdt();
		applyEmptyBorder(10);

		this.context = context;
		this.listener = listener;
		final GridBagConstraints con = new GridBagConstraints();
		setLayout(new GridBagLayout());

		final JLabel titleLabel = new JLabel(title);

		// The constraints object is changed between add calls, so each later row inherits any
		// field not reset here, such as gridwidth 2 and weightx 1.
		con.insets = new Insets(4, 2, 2, 2);
		con.gridx = 0;
		con.gridy = 0;
		con.gridheight = 1;
		con.gridwidth = 2;
		con.weightx = 1;
		con.weighty = 0;
		con.anchor = GridBagConstraints.CENTER;
		add(titleLabel, con);

		final JLabel subLabel = new JLabel(message);
		subLabel.setForeground(context.getCurrentTheme().getHighlight());

		con.insets = new Insets(4, 2, 2, 2);
		con.gridy++;
		con.anchor = GridBagConstraints.WEST;
		add(subLabel, con);

		confirmButton = new JButton("confirm");
		confirmButton.setToolTipText("Create this room");
		confirmButton.addActionListener(this);

		con.gridx = 0;
		con.gridwidth = 1;
		con.gridy++;
		// weighty 1 gives the button row all spare height, so the SOUTHEAST anchor pins both
		// buttons to the bottom; confirm's weightx 1 takes the spare width and pushes it right
		// against cancel.
		con.weighty = 1;
		con.weightx = 1;
		con.fill = GridBagConstraints.NONE;
		con.anchor = GridBagConstraints.SOUTHEAST;
		add(confirmButton, con);

		cancelButton = new JButton("cancel");
		cancelButton.setToolTipText("Close dialog");
		cancelButton.addActionListener(this);

		con.gridx = 1;
		con.weightx = 0;
		add(cancelButton, con);
	}

	public final void actionPerformed(
		final ActionEvent ae
	) {
		try {
			// The event source picks the callback and events from any other source are ignored;
			// listener exceptions are logged and reported as non-fatal instead of escaping to the
			// caller.
			if (ae.getSource().equals(confirmButton)) {
				listener.onConfirm();
			} else if (ae.getSource().equals(cancelButton)) {
				listener.onCancel();
			}
		} catch (final Exception ex) {
			context.logMessage("An error occurred while processing the button request");
			context.reportError("Client error occurred during button press", ex, false);
		}
	}
}
