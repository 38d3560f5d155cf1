/*
 * Builds a fixed-width form that shows online friends and lets the user search for a player by
 * name or ask for an online moderator. The friend list is exposed through getFriendList; this
 * class never adds players to it. Button clicks and Enter in the name field all go through
 * actionPerformed. A failed name check shows a message and keeps the form open. Any other case
 * sends a FIND_PLAYER message, opens an existing tab or just clears the field, then switches back
 * to the table view.
 */
package com.zalnevan.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import com.zalnevan.engine.GameUtil;

import s.Message;
import s.MessageType;
import s.PlayerBasic;
import s.PlayerType;

public final class FriendSearchPanel extends GradientPanel implements ActionListener, KeyListener {
	private static final long serialVersionUID = 18107L;
	private final GameClientView client;
	private final JTextField nameField;
	private final JButton findButton;
	private final JButton findModButton;
	private final JButton closeButton;
	private final JLabel statusLabel;
	private final PlayerList friendList;

	public FriendSearchPanel(final GameClientView client) {
		super(true, false);
		applyEmptyBorder(4);
		GameUtil.assertEdt();
		{
			this.client = client;
			nameField = new JTextField();
			findButton = new JButton("find");
			findModButton = new JButton("find mod");
			closeButton = new JButton("close");
			statusLabel = new JLabel();
			friendList = new PlayerList(client, "(none)", false, true);
		}
		GridBagConstraints c, c1;
		final GradientPanel formHolder;
		{
			formHolder = new GradientPanel(false, true);
			formHolder.applyEmptyBorder(14);
			// Width is pinned at 320 while height may range from 600 to 1200.
			formHolder.setMinimumSize(new Dimension(320, 600));
			formHolder.setPreferredSize(new Dimension(320, 1200));
			formHolder.setMaximumSize(new Dimension(320, 1200));
			formHolder.setLayout(new GridBagLayout());
			{
				{
					// One constraints object is reused for every row, so each block changes only
					// the fields that differ and the rest carry over from the row before, e.g.
					// anchor NORTH stays until the close button.
					c = new GridBagConstraints();
					c.insets = new Insets(4, 4, 0, 4);
					c.gridx = 0;
					c.gridy = 0;
					c.gridheight = 1;
					c.gridwidth = 3;
					c.weightx = 1;
					c.weighty = 0;
					c.fill = GridBagConstraints.HORIZONTAL;
					c.anchor = GridBagConstraints.NORTH;
				}
				final JLabel friendPrompt = new JLabel("You have the following friends online:");
				friendPrompt.setForeground(client.getCurrentTheme().getPrimary1());
				formHolder.add(friendPrompt, c);
			}
			{
				// Row 1 is the only row with weighty 1, so the friend list takes all spare height.
				final JScrollPane scrollPane = new JScrollPane(friendList);
				scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				c.fill = GridBagConstraints.BOTH;
				c.gridy++;
				c.insets = new Insets(4, 20, 0, 20);
				c.weighty = 1;
				formHolder.add(scrollPane, c);
			}
			{
				final JLabel prompt = new JLabel("Search for a particular player:");
				prompt.setForeground(client.getCurrentTheme().getPrimary1());
				c.fill = GridBagConstraints.HORIZONTAL;
				c.gridy++;
				c.insets = new Insets(10, 4, 0, 4);
				c.weighty = 0;
				formHolder.add(prompt, c);
			}
			{
				// Row 3 holds three cells: this label in column 0, the field in column 1 (the only
				// one with weightx 1), the find button in column 2.
				final JLabel namePrompt = new JLabel("Name:");
				namePrompt.setForeground(client.getCurrentTheme().getPrimary1());
				c.insets = new Insets(8, 4, 8, 0);
				c.gridwidth = 1;
				c.weightx = 0;
				c.gridy++;
				formHolder.add(namePrompt, c);
			}
			{
				// Enter in the field fires an ActionEvent that actionPerformed treats like the
				// find button; any key press hides the status message.
				nameField.addActionListener(this);
				nameField.addKeyListener(this);
				c.gridx++;
				c.weightx = 1;
				c.insets = new Insets(4, 4, 8, 4);
				formHolder.add(nameField, c);
			}
			{
				findButton.setToolTipText("Search for player");
				findButton.addActionListener(this);
				c.gridx++;
				c.weightx = 0;
				c.insets = new Insets(4, 0, 8, 4);
				formHolder.add(findButton, c);
			}
			{
				// Spans all three columns of row 4 and stays hidden until a name check fails.
				statusLabel.setForeground(errorColor);
				statusLabel.setVisible(false);
				c.gridx = 0;
				c.gridy++;
				c.gridwidth = 3;
				c.weightx = 1;
				formHolder.add(statusLabel, c);
			}
			{
				final JLabel findModPrompt = new JLabel("Find an online moderator or admin:");
				findModPrompt.setForeground(client.getCurrentTheme().getPrimary1());
				c.insets = new Insets(4, 4, 8, 0);
				c.gridwidth = 2;
				c.weightx = 0;
				c.gridx = 0;
				c.gridy++;
				formHolder.add(findModPrompt, c);
			}
			{
				findModButton.setToolTipText("Search for online moderator");
				findModButton.addActionListener(this);
				c.gridx = 2;
				c.weightx = 0;
				c.gridwidth = 1;
				c.insets = new Insets(4, 0, 8, 4);
				formHolder.add(findModButton, c);
			}
			{
				closeButton.setToolTipText("Back to game view");
				closeButton.addActionListener(this);
				// Fill NONE with anchor EAST keeps the close button at its natural size at the
				// right of the last row.
				c.fill = GridBagConstraints.NONE;
				c.gridy++;
				c.gridx = 0;
				c.weightx = 0;
				c.gridwidth = 3;
				c.insets = new Insets(4, 0, 8, 4);
				c.anchor = GridBagConstraints.EAST;
				formHolder.add(closeButton, c);
			}
		}
		setLayout(new GridBagLayout());
		{
			// Fill NONE keeps formHolder at its preferred size, centred in this panel.
			c1 = new GridBagConstraints();
			c1.fill = GridBagConstraints.NONE;
			c1.weightx = 1;
			c1.weighty = 1;
			add(formHolder, c1);
		}
	}

	public final PlayerList getFriendList() {
		return friendList;
	}

	public final void actionPerformed(final ActionEvent action) {
		if (action.getSource().equals(findModButton)) {
			// Built with no player, unlike the name search below.
			client.sendToNet(new Message.MessageBuilder(MessageType.FIND_PLAYER).build(), true);
		} else if (action.getSource().equals(findButton) || action.getSource().equals(nameField)) {
			final String name = nameField.getText().trim();
			// Empty or invalid names return early, so the form stays open with the message instead
			// of reaching showTableCard.
			if (name.length() == 0) {
				statusLabel.setText("Please fill in a name");
				statusLabel.setVisible(true);
				return;
			}
			if (!GameUtil.isValidName(name)) {
				statusLabel.setText("The name '" + name + "' is invalid");
				statusLabel.setVisible(true);
				return;
			}
			// A name that already has a player frame just brings up its tab, with no server
			// request.
			if (client.getPlayerFrame(name) != null) {
				client.showTab(name);
			} else {
				client.sendToNet(new Message.MessageBuilder(MessageType.FIND_PLAYER).setPlayer(
						new PlayerBasic(name, PlayerType.UNKNOWN, (byte) 0)).build(), true);
			}
			nameField.setText("");
		} else if (action.getSource().equals(closeButton)) {
			// Close only clears the field; the switch back below is shared with the successful
			// searches.
			nameField.setText("");
		}
		client.showTableCard();
	}

	public final void keyPressed(final KeyEvent event) {
		statusLabel.setVisible(false);
	}

	public final void keyReleased(final KeyEvent event) {
	}

	public final void keyTyped(final KeyEvent event) {
	}
}
