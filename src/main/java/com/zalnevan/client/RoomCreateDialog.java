/*
 * Builds a form for creating either a game room or a chat lobby, chosen by gameMode, and turns the
 * entries into a create message. The constructor stacks rows on one GridBagLayout by incrementing
 * gridy, adds game rows only in game mode and adds permission- or guest-dependent rows only when
 * allowed. It then calls itemStateChanged(null) to fill the player-count and shot-time boxes for
 * the selected game. The create button either asks to confirm leaving a running game, with
 * LeaveGameHandler calling submit(true) on confirm, or calls submit directly. submit validates the
 * name, sends the message and switches the shown card through host when present, otherwise through
 * client.
 */
package com.zalnevan.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.zalnevan.engine.GameLogic;
import com.zalnevan.engine.GameUtil;
import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;
import s.Permission;
import s.PlayerBasic;
import s.RoomClient;

public final class RoomCreateDialog extends GradientPanel implements ActionListener, ItemListener, KeyListener {

	private static final long serialVersionUID = 18107L;
	
	/**
	 * Selectable point ranges as {min, max} pairs, listed in this order in rankRangeBox; submit
	 * reads the pair at the selected index, so index 0 gives 500 to 1000.
	 */
	private static final double[][] pointRanges = {
		{ 500, 1000 }, { 500, 700 }, { 550, 750 }, { 600, 800 },
		{ 650, 850 }, { 700, 900 }, { 750, 950 }, { 800, 1000 }
	};

	private final JTextField nameField;
	private final JComboBox gameTypeBox;
	private final JComboBox playerCountBox;
	private final JCheckBox rankedCheck;
	private final JLabel rankLabel;
	private final JComboBox rankRangeBox;
	private final JCheckBox privateCheck;
	private final JCheckBox guestsCheck;
	private final JComboBox shotTimeBox;
	private final JButton createButton;
	private final JButton cancelButton;
	private final JLabel errorLabel;

	/**
	 * Protected, like host, so LeaveGameHandler in the same package can choose which card to show
	 * on cancel.
	 */
	protected final GameClientView client;
	/**
	 * True builds the game-room form; false builds the lobby form with only the name, private and
	 * guest options.
	 */
	private final boolean gameMode;
	private final PlayerBasic opponent;
	
	/**
	 * When not null the dialog lives inside this frame, and each exit path returns to its main
	 * card instead of the client's room or table card.
	 */
	protected final PlayerChatFrame host;

	/**
	 * Must run on the event dispatch thread. A non-null game preselects that game type; a non-null
	 * opponent adds an opponent row, preselects private and drops player counts of 1 or less.
	 */
	public RoomCreateDialog(final GameClientView client, final boolean gameMode, final String game, final PlayerBasic opponent, final PlayerChatFrame host) {
		super(false, true);
				
		GameUtil.assertEdt();

		this.applyEmptyBorder(10);
		this.client = client;
		this.gameMode = gameMode;
		this.opponent = opponent;

		this.host = host;
		final boolean guest = client.getPlayer().getType().isGuest();
		// the guest option is only offered when neither side is a guest
		final boolean allowGuests = !(opponent != null && opponent.getType().isGuest() || guest);
		// Guests see the suggested name as a plain label, yet submit still validates and sends the
		// field's text, which holds that same default.
		final boolean canSetName = !guest;
		
		final String defaultName = client.getRoomTitle(gameMode);
		
		// set up
		final GridBagConstraints c = new GridBagConstraints();
		this.setLayout(new GridBagLayout());
		JLabel label;
		
		// name
		label = new JLabel("Name:");
		label.setForeground(client.getCurrentTheme().getPrimary1());
		c.insets = new Insets(4, 2, 2, 2);
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.EAST;
		this.add(label, c);
		// The document caps typing at 20 characters, the same upper limit submit checks; the lower
		// limit of 6 is only checked on submit.
		this.nameField = new JTextField(16);
		this.nameField.setDocument(new MaxLengthDocument(20));
		this.nameField.setText(defaultName);
		// The key listener lets any key press clear the error text left by a failed submit.
		this.nameField.addKeyListener(this);
		this.nameField.setEditable(canSetName);
		
		c.gridx = 1;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		if (canSetName) this.add(this.nameField, c);
		else this.add(new JLabel(defaultName), c);
		
		// error label
		this.errorLabel = new JLabel();
		// Hidden until submit finds a bad name; itemStateChanged hides it again on any change. It
		// spans all three columns of its own row.
		this.errorLabel.setVisible(false);
		this.errorLabel.setForeground(errorColor);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.SOUTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.add(this.errorLabel, c);

		if (opponent != null) {
			label = new JLabel("Opponent:");
			label.setForeground(client.getCurrentTheme().getPrimary1());
			c.insets = new Insets(6, 2, 2, 2);
			c.gridx = 0;
			c.gridy++;
			c.gridwidth = 1;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			this.add(label, c);
			
			label = new JLabel(opponent.getName());
			c.gridx = 1;
			c.gridwidth = 2;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			this.add(label, c);
		}
		
		// Created in both modes so the fields are never null, but added to the panel only in game
		// mode, and the rank controls only for non-guests.
		this.gameTypeBox = new JComboBox();
		this.playerCountBox = new JComboBox();
		this.rankedCheck = new JCheckBox("ranked");
		this.rankLabel = new JLabel("Allowed rank:");
		this.rankRangeBox = new JComboBox();
		
		// game stuff
		if (gameMode) {
			// game type
			label = new JLabel("Game:");
			label.setForeground(client.getCurrentTheme().getPrimary1());
			c.gridx = 0;
			c.gridwidth = 1;
			c.gridy++;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			this.add(label, c);
			
			this.gameTypeBox.setToolTipText("The type of game");
			// Items are game class names in the same order as client.getGameList(). itemStateChanged
			// and submit look up the GameLogic by selected index, so both orders must match.
			for (final GameLogic gl : (List<GameLogic>) client.getGameList()) this.gameTypeBox.addItem(gl.getGameClass());
			// A class name not in the box leaves the selection unchanged, so the first game stays
			// selected.
			if (game != null) this.gameTypeBox.setSelectedItem(game);
			else this.gameTypeBox.setSelectedItem(client.getGameManager().getCurrentType());
			// The listener is attached only after the preselection because itemStateChanged reads
			// shotTimeBox, which is not yet assigned at this point.
			this.gameTypeBox.addItemListener(this);
			c.gridx = 1;
			c.gridwidth = 2;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			this.add(this.gameTypeBox, c);
			
			// number of players
			label = new JLabel("Players:");
			label.setForeground(client.getCurrentTheme().getPrimary1());
			c.gridx = 0;
			c.gridwidth = 1;
			c.gridy++;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			this.add(label, c);
			
			// Left empty here; itemStateChanged fills it from the selected game's player limits.
			this.playerCountBox.setToolTipText("The number of players for this game");
			c.gridx = 1;
			c.gridwidth = 2;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			this.add(this.playerCountBox, c);
			
			if (!guest) {
				// ranked if allowed
				this.rankedCheck.setToolTipText("Whether to play for ranking points");
				// Ranked starts ticked, so after itemStateChanged(null) the rank range shows and
				// the guest box hides; for guests it stays unticked, which keeps submit's ranked
				// flag false.
				this.rankedCheck.setSelected(true);
				this.rankedCheck.addItemListener(this);
				c.gridx = 1;
				c.gridwidth = 2;
				c.gridy++;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				this.add(this.rankedCheck, c);
				
				// required rank range, only if ranked
				this.rankLabel.setForeground(client.getCurrentTheme().getPrimary1());
				c.gridx = 0;
				c.gridwidth = 1;
				c.gridy++;
				c.anchor = GridBagConstraints.EAST;
				this.add(this.rankLabel, c);
				
				this.rankRangeBox.setToolTipText("Allow only members with the selected points to join the game");
				// Each item reads like "500 to 1000", the casts dropping the fraction of the
				// doubles; item i matches pointRanges[i].
				for (int i = 0; i < RoomCreateDialog.pointRanges.length; i++) {
					this.rankRangeBox.addItem("" + (int) RoomCreateDialog.pointRanges[i][0] + " to " + (int) RoomCreateDialog.pointRanges[i][1]);
				}
				this.rankRangeBox.addItemListener(this);
				c.gridx = 1;
				c.gridwidth = 2;
				c.fill = GridBagConstraints.HORIZONTAL;
				this.add(this.rankRangeBox, c);
			}
		}
		
		// private room check
		this.privateCheck = new JCheckBox("private");
		if (client.getPlayer().getType().hasPermission(Permission.CREATE_PRIVATE_GAMES)) {
			this.privateCheck.setToolTipText("Only allow invited players to join the room");
			// Preselected when the room is created for a specific opponent.
			this.privateCheck.setSelected(opponent != null);
			c.gridx = 1;
			c.gridwidth = 2;
			c.gridy++;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			this.add(this.privateCheck, c);
		}
		
		// Always created so both branches of submit can read it. A checkbox never added to the
		// panel stays unselected, so a lobby then allows no guests.
		this.guestsCheck = new JCheckBox("allow guests");
		if (allowGuests) {
			this.guestsCheck.setToolTipText("Whether to allow guests in the room");
			c.gridx = 1;
			c.gridwidth = 2;
			c.gridy++;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			this.add(this.guestsCheck, c);
		}
		
		// Created in both modes; in lobby mode it stays empty and unplaced, and only the game
		// branch of submit reads it.
		this.shotTimeBox = new JComboBox();
		
		// shot time limit
		if (gameMode) {
			label = new JLabel("Shot time limit (s):");
			label.setForeground(client.getCurrentTheme().getPrimary1());
			c.gridx = 0;
			c.gridwidth = 1;
			c.gridy++;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.NONE;
			this.add(label, c);
			
			this.shotTimeBox.setToolTipText("The maximum time permitted per shot");
			c.gridx = 1;
			c.gridwidth = 2;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			this.add(this.shotTimeBox, c);
		}

		// buttons
		this.createButton = new JButton("create");
		this.createButton.setToolTipText("Create this " + (gameMode ? "game " : "") + "room");
		this.createButton.addActionListener(this);
		c.gridx = 1;
		c.gridwidth = 1;
		c.gridy++;
		// weighty 1 lets this last row take the spare height, pushing both buttons to the bottom.
		c.weighty = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.SOUTHEAST;
		this.add(this.createButton, c);
		
		this.cancelButton = new JButton("cancel");
		this.cancelButton.setToolTipText("Close dialog");
		this.cancelButton.addActionListener(this);
		c.gridx = 2;
		// Zero weight keeps the cancel column narrow so the create column takes the spare width.
		c.weightx = 0;
		this.add(this.cancelButton, c);
		
		// A null event is treated as a game-type change: it fills player counts and shot times and
		// sets the rank and guest visibility before the panel is shown.
		this.itemStateChanged(null);
	}

	/** @see ActionListener#actionPerformed(ActionEvent)  */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		try {
			// In game mode, when client.canPlayNow() is true, creating first asks to leave the
			// game and submit runs only from LeaveGameHandler on confirm; otherwise submit gets
			// the inverse of isConfirmExit().
			if (e.getSource().equals(this.createButton)) {
				
				// check in game
				if (gameMode && this.client.canPlayNow()) {
					
					// yes or no
					final DialogListener d = new LeaveGameHandler(this);
					
					final String q = "Really leave game?";
					
					// With a host the question is shown as a temporary view in that frame rather
					// than as a client dialog.
					if (this.host != null) {
						// ask inside the host frame
						final CreateRoomDialog c = new CreateRoomDialog(this.client, q, this.client.getLeaveGameMessage(), d);
						this.host.showTemporaryRoom(c);
					} else {
						// alert
						this.client.showDialog(q, this.client.getLeaveGameMessage(), d);
					}
				} else {
					
					// create
					this.submit(!this.client.isConfirmExit());
					
				}
				
			} else if (e.getSource().equals(this.cancelButton)) {
				
				// Cancel sends nothing and just switches the view back.
				if (host != null) {
					// return to main view
					this.host.showMainCard();
				} else {
					// close
					this.client.showRoomCard();
				}
				
			}
		} catch (final Exception x) {
			// Any exception from the button work is logged and reported here instead of
			// propagating to the event dispatch thread.
			this.client.logMessage("An error occurred while processing the button request");
			this.client.reportError("Client error occurred during button press", x, false);
		}
	}
	
	/**
	 * Validates the name, then sends the create message and closes. An invalid name shows the
	 * error and returns without sending or closing. confirmedLeaveGame is passed on as the
	 * confirmed-leave-game flag.
	 */
	protected final void submit(final boolean confirmedLeaveGame) {
			
			// check name
			final String name = this.nameField.getText().trim();
			// Checks run on the trimmed name and stop at the first failure: length under 6, length
			// over 20, then each character. For example "Pool room!" passes both lengths and fails
			// at the '!'.
			String error = null;
			
			// too short
			if (name.length() < 6) error = "Name must be at least 6 characters";
			else if (name.length() > 20) error = "Name must be at most 20 characters";
			else {
				// names must be alphanumeric, space, underscore, apostrophe or dot
				for (final char c : name.toCharArray()) {
					// Character.isLetterOrDigit accepts any Unicode letter or digit, not only
					// ASCII.
					if (!(Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '\'' || c == '.')) {
						error = "Name must be alphanumeric or _ ' .";
						break;
					}
				}
			}
			
			// On error the message is shown and nothing is sent; the dialog stays open so the name
			// can be corrected.
			if (error != null) {
				this.errorLabel.setText(error);
				this.errorLabel.setVisible(true);
				return;
			}
			
			// if game
			if (gameMode) {
				
				boolean ranked = false;
				
				// ranked option
				if (this.rankedCheck != null) {
					// Ranked needs both a rankable game and a ticked box; the box is only hidden
					// for unrankable games and may still be ticked, so the game check is what
					// keeps such rooms unranked.
					ranked = ((GameLogic) this.client.getGameList().get(this.gameTypeBox.getSelectedIndex())).canBeRanked()
							&& this.rankedCheck.isSelected();
				}
				
				// required rank
				double min = 500;
				// Unranked rooms use 500 to 1000, the same as row 0 of pointRanges.
				double max = 1000;
				if (this.rankRangeBox != null && ranked) {
					final int selected = this.rankRangeBox.getSelectedIndex();
					min = pointRanges[selected][0];
					max = pointRanges[selected][1];
				}
				
				// create room
				boolean isPrivate = false;
				if (privateCheck != null) isPrivate = this.privateCheck.isSelected();
				// An unranked room allows guests when the allow-guests box is ticked, or when the box
				// was not offered because a guest takes part.
				final boolean allowGuests = !ranked && (this.guestsCheck.getParent() == null || this.guestsCheck.isSelected());
				// The shot time and player count are parsed back from the decimal strings
				// itemStateChanged put into their boxes.
				final int shotTime = Integer.parseInt(shotTimeBox.getSelectedItem().toString());
				final RoomClient room = new RoomClient(name, null, isPrivate, allowGuests, ranked, false, shotTime, 0, min, max, Integer.parseInt(this.playerCountBox.getSelectedItem().toString()), 0.0, this.gameTypeBox.getSelectedItem().toString());
				// The opponent, possibly null, travels with the room in the same message.
				this.client.sendMessage(
						new MessageBuilder(MessageType.CREATE_JOIN_GAME)
						.setRoom(room)
						.setConfirmedLeaveGame(confirmedLeaveGame)
						.setPlayer(this.opponent)
						.build()
				);
				
			} else {
				
				// A guest creator never allows guests in a lobby; for anyone else the box value is
				// used, and a box never offered stays unselected, so guests are then refused.
				boolean guestsAllowed = false;
				if (!this.client.getPlayer().getType().isGuest()) guestsAllowed = this.guestsCheck.isSelected();
				
				final RoomClient room = new RoomClient(name, null, this.privateCheck.isSelected(), guestsAllowed);
				final Message m = new MessageBuilder(MessageType.CREATE_LOBBY).setRoom(room).build();
				this.client.sendToNet(m, true);
			}
			
			// Reached only after a message was sent; the view returns to the host's main card or
			// the client's table card.
			if (this.host != null) this.host.showMainCard();
			else this.client.showTableCard();
	}

	/** @see ItemListener#itemStateChanged(ItemEvent)  */
	@Override
	public final void itemStateChanged(final ItemEvent e) {
		try {
			// Only game mode has widgets to refresh; in every mode the error label is hidden and
			// the layout revalidated.
			if (gameMode) {
				// A null event comes from the constructor and is handled like a game-type change;
				// rankRangeBox events skip straight to hiding the error.
				if (e == null || e.getSource().equals(this.gameTypeBox) || e.getSource().equals(this.rankedCheck)) {
					// Looks the game up by selected index, relying on the box holding the game
					// list in the same order.
					final GameLogic selectedGame = (GameLogic) this.client.getGameList().get(this.gameTypeBox.getSelectedIndex());

					if (e == null || e.getSource().equals(this.gameTypeBox)) {
						
						// refresh player counts
						this.playerCountBox.removeAllItems();
						for (int i = selectedGame.getMinPlayers(); i <= selectedGame.getMaxPlayers(); i++) {
							// With an opponent set, counts of 1 or less are skipped; a game
							// allowing 1 to 4 players then offers 2, 3 and 4.
							if (opponent != null && i <= 1) continue;
							this.playerCountBox.addItem("" + i);
						}
						
						// set shot time options
						this.shotTimeBox.removeAllItems();
						for (final int time : selectedGame.getTimeLimitOptions()) {
							// add to list
							this.shotTimeBox.addItem("" + time);
						}
						
						// set default
						this.shotTimeBox.setSelectedItem("" + selectedGame.getDefaultTimeLimit());
						
					}
					
					// Guests have no rank controls on the panel, so their visibility is left
					// alone.
					if (!client.getPlayer().getType().isGuest()) {

						// Hiding the ranked box for unrankable games keeps its ticked state; the
						// rank rows below follow that state alone.
						this.rankedCheck.setVisible(selectedGame.canBeRanked());
						
						final boolean showRankLabel;
						if (this.rankedCheck.isSelected()) {
							showRankLabel = true;
						} else {
							showRankLabel = false;
						}
						this.rankLabel.setVisible(showRankLabel);
						final boolean showRankRange;
						if (this.rankedCheck.isSelected()) {
							showRankRange = true;
						} else {
							showRankRange = false;
						}
						this.rankRangeBox.setVisible(showRankRange);
						// Guests are offered only while ranked is unticked, matching submit, where
						// a ranked room never allows guests.
						this.guestsCheck.setVisible(!this.rankedCheck.isSelected());
					}
				}
			}
			this.errorLabel.setVisible(false);
			// Re-lays out the panel so the changed visibility and list contents take effect.
			this.validate();
		} catch (final Exception x) {
			this.client.logMessage("An error occurred altering the panel");
			this.client.reportError("Client error occurred during button item state change", x, false);
		}
	}

	/** @see KeyListener#keyPressed(KeyEvent) */
	@Override
	public final void keyPressed(final KeyEvent e) {
		// Clears only the text; the label stays visible but empty until the next item change hides
		// it.
		this.errorLabel.setText("");
	}

	/** @see KeyListener#keyReleased(KeyEvent) */
	@Override
	public final void keyReleased(final KeyEvent e) {}

	/** @see KeyListener#keyTyped(KeyEvent) */
	@Override
	public final void keyTyped(final KeyEvent e) {}
}
