/*
 * Builds a read-only detail card for one room, lobby, game or invite, as a two-column grid of
 * captions and values, plus a row of action buttons chosen by room kind and the player's
 * permissions. Rows are added only for the room kind, but every value label exists, so the fill-in
 * step at the constructor's end can set text without checking. Button presses either join through
 * RoomDialog.tryJoin, showing any returned alert through the controller, or open a confirmation
 * dialog whose DeleteRoomAction or DeclineInviteAction reads this panel's window and room fields.
 */
package com.zalnevan.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.zalnevan.engine.GameLogic;
import com.zalnevan.engine.GameUtil;
import s.Invite;
import s.Permission;
import s.RoomClient;

public final class RoomDetailPanel extends JPanel implements ActionListener {

	//--------------------------------------------------------------
	//		Serialization
	//--------------------------------------------------------------
	private static final long serialVersionUID = 18107L;
	
	//--------------------------------------------------------------
	//		Variables
	//--------------------------------------------------------------	
    protected final GameClientView window;
	/**
	 * Shows the alert text that join attempts return.
	 */
	private final RoomDialog controller;
	/**
	 * The room shown; the decline action casts it to Invite.
	 */
	protected final RoomClient room;
	
	/**
	 * Added only for games that are neither invites nor tournaments; a press joins as a player.
	 */
	private final JButton playButton;
	/**
	 * Always added; it is labelled accept, watch or join by room kind, and a press passes false
	 * for joining as player.
	 */
	private final JButton joinButton;
	private final JButton deleteButton;
	/**
	 * Listened to only for invites, which is what makes the Invite cast on press hold.
	 */
	private final JButton declineButton;
	
	private final JLabel nameLabel;
	private final JLabel ownerLabel;
	private final JLabel guestsLabel;
	/**
	 * Shown only for lobbies; games use gameOccupantsLabel instead.
	 */
	private final JLabel occupantsLabel;
	
	private final JLabel gameLabel;
	private final JLabel gameTypeLabel;
	private final JLabel statusLabel;
	private final JLabel timeLimitLabel;
	private final JLabel rankingLabel;
	/**
	 * Shown only for games that are not invites, though its text is set for every game.
	 */
	private final JLabel gameOccupantsLabel;
	private final JLabel requiredPlayersLabel;
	
	//--------------------------------------------------------------
	//		RoomDetailPanel()
	//--------------------------------------------------------------
	/**
	 * Creates a room detail viewer for the provided room
	 * @param window a reference back to top level the GameClientView
	 * @param controller a reference back top the top level controller (for alert)
	 */
	public RoomDetailPanel(GameClientView window, RoomDialog controller, RoomClient room, String kindName) {
		super();

		GameUtil.assertEdt();
		
		this.window = window;
		this.controller = controller;
		this.room = room;
		
		// One constraints object is reused for every row: gridy advances per row, gridx 0 holds
		// the east-anchored caption and gridx 1 the west-anchored value.
		GridBagConstraints c = new GridBagConstraints();
		
		this.setLayout(new GridBagLayout());
		this.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(window.getCurrentTheme().getControlShadow()), "Selected " + kindName));
		
		// Captions get 15 on the left and values 15 on the right, so the pair sits inset from both
		// edges with 10 (5 plus 5) between the columns.
		Insets insetLabel    = new Insets(3, 15, 3, 5);
		Insets insetDivider  = new Insets(3, 5, 3, 15);
		Insets insetTotal	 = new Insets(8, 0, 0, 0);		
		
		JLabel roomNameLabel = new JLabel("Room name:");
		roomNameLabel.setForeground(window.getCurrentTheme().getPrimary1());
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		// Never reset for the field rows, so both columns share spare width.
		c.weightx = 1;
		c.insets = insetLabel;
		c.anchor = GridBagConstraints.EAST;
		this.add(roomNameLabel, c);

		nameLabel = new JLabel();
		c.gridx = 1;
		c.insets = insetDivider;
		c.anchor = GridBagConstraints.WEST;
		this.add(nameLabel, c);
		
		// Created even for lobbies so the fill-in code can set its text unconditionally; it is
		// placed in the grid only for games.
		ownerLabel = new JLabel();
		if (room.isGame()) {
			JLabel ownerCaption = new JLabel("Owner:");
			ownerCaption.setForeground(window.getCurrentTheme().getPrimary1());			
			c.gridy++;
			c.gridx = 0;
			c.insets = insetLabel;
			c.anchor = GridBagConstraints.EAST;
			this.add(ownerCaption, c);
			
			c.gridx = 1;
			c.insets = insetDivider;
			c.anchor = GridBagConstraints.WEST;
			this.add(ownerLabel, c);
		}
		
		// This local shadows the guestsLabel field, so the value label must be reached through
		// this.
		JLabel guestsLabel = new JLabel("Guests allowed:");
		guestsLabel.setForeground(window.getCurrentTheme().getPrimary1());
		c.gridy++;
		c.gridx = 0;
		c.insets = insetLabel;
		c.anchor = GridBagConstraints.EAST;
		this.add(guestsLabel, c);
		
		this.guestsLabel = new JLabel();
		c.gridx = 1;
		c.insets = insetDivider;
		c.anchor = GridBagConstraints.WEST;
		this.add(this.guestsLabel, c);

		this.occupantsLabel = new JLabel();
		if (!room.isGame()) {
			JLabel occupantsLabel  = new JLabel("Number occupants:");
			occupantsLabel.setForeground(window.getCurrentTheme().getPrimary1());			
			c.gridy++;
			c.gridx = 0;
			c.insets = insetLabel;
			c.anchor = GridBagConstraints.EAST;
			this.add(occupantsLabel, c);
			
			c.gridx = 1;
			c.insets = insetDivider;
			c.anchor = GridBagConstraints.WEST;
			this.add(this.occupantsLabel, c);
		}
				
		// Created up front for the same reason as ownerLabel; the non-game fill-in path never
		// touches them.
		gameLabel 			= new JLabel();
		gameTypeLabel 		= new JLabel();
		statusLabel			= new JLabel();
		timeLimitLabel		= new JLabel();
		rankingLabel		= new JLabel();
		gameOccupantsLabel 	= new JLabel();
		requiredPlayersLabel = new JLabel();    	
		if (room.isGame()) {			
			JLabel gameLabel = new JLabel("Game:");   
			gameLabel.setForeground(window.getCurrentTheme().getPrimary1());
			c.gridy++;
			c.gridx = 0;
			c.insets = insetLabel;
			c.anchor = GridBagConstraints.EAST;
			this.add(gameLabel, c);
			
			c.gridx = 1;
			c.insets = insetDivider;
			c.anchor = GridBagConstraints.WEST;
			this.add(this.gameLabel, c);
			
			JLabel gameTypeLabel = new JLabel("Game type:");  
			gameTypeLabel.setForeground(window.getCurrentTheme().getPrimary1());
			c.gridy++;
			c.gridx = 0;
			c.insets = insetLabel;
			c.anchor = GridBagConstraints.EAST;
			this.add(gameTypeLabel, c);
			
			c.gridx = 1;
			c.insets = insetDivider;
			c.anchor = GridBagConstraints.WEST;
			this.add(this.gameTypeLabel, c);
			
			JLabel statusLabel = new JLabel("Game status:");
			statusLabel.setForeground(window.getCurrentTheme().getPrimary1());
			c.gridy++;
			c.gridx = 0;
			c.insets = insetLabel;
			c.anchor = GridBagConstraints.EAST;
			this.add(statusLabel, c);
			
			c.gridx = 1;
			c.insets = insetDivider;
			c.anchor = GridBagConstraints.WEST;
			this.add(this.statusLabel, c);
			
			JLabel rankingLabel = new JLabel("Allowed ranking:");
			rankingLabel.setForeground(window.getCurrentTheme().getPrimary1());
			c.gridy++;
			c.gridx = 0;
			c.insets = insetLabel;
			c.anchor = GridBagConstraints.EAST;
			this.add(rankingLabel, c);
			
			c.gridx = 1;
			c.insets = insetDivider;
			c.anchor = GridBagConstraints.WEST;
			this.add(this.rankingLabel, c);
			
			JLabel timeLimitLabel = new JLabel("Time limit per shot:"); 
			timeLimitLabel.setForeground(window.getCurrentTheme().getPrimary1());
			c.gridy++;
			c.gridx = 0;
			c.insets = insetLabel;
			c.anchor = GridBagConstraints.EAST;
			this.add(timeLimitLabel, c);
			
			c.gridx = 1;
			c.insets = insetDivider;
			c.anchor = GridBagConstraints.WEST;		
			this.add(this.timeLimitLabel, c);
			
			// Invites skip the occupant count row.
			if (!(room instanceof Invite)) {
				JLabel gameOccupantsLabel = new JLabel("Number occupants:"); 
				gameOccupantsLabel.setForeground(window.getCurrentTheme().getPrimary1());
				c.gridy++;
				c.gridx = 0;
				c.insets = insetLabel;
				c.anchor = GridBagConstraints.EAST;
				this.add(gameOccupantsLabel, c);
				
				c.gridx = 1;
				c.insets = insetDivider;
				c.anchor = GridBagConstraints.WEST;
				this.add(this.gameOccupantsLabel, c);
			 }
			
			JLabel requiredPlayersLabel = new JLabel("Required players:"); 
			requiredPlayersLabel.setForeground(window.getCurrentTheme().getPrimary1());
			c.gridy++;
			c.gridx = 0;
			c.insets = insetLabel;
			c.anchor = GridBagConstraints.EAST;
			this.add(requiredPlayersLabel, c);
			
			c.gridx = 1;
			c.insets = insetDivider;
			c.anchor = GridBagConstraints.WEST;
			this.add(this.requiredPlayersLabel, c);
		}
		
		playButton = new JButton();
		declineButton = new JButton();
		deleteButton = new JButton();
		joinButton = new JButton();
		
		JPanel buttonPane = new JPanel();
		GridBagConstraints buttonC = new GridBagConstraints();
		buttonPane.setLayout(new GridBagLayout());

		buttonC.gridwidth = 1;
		buttonC.gridheight = 1;
		buttonC.gridx = 0;
		buttonC.gridy = 0;
		// The first button placed gets weight 1 with east anchor, so its cell absorbs spare width
		// and the buttons sit against the right edge; later buttons get weight 0.
		buttonC.weightx = 1;
		buttonC.anchor = GridBagConstraints.EAST;
		buttonC.insets = new Insets(2, 2, 2, 2);
		
		// Add the play button for a normal game
		if (!(room instanceof Invite) && room.isGame() && !room.isTournament()) {
			playButton.setText("play");
			playButton.setToolTipText("Join this game");
			playButton.addActionListener(this);
			buttonPane.add(playButton, buttonC);
			// Advancing here puts join in the next cell; without a play button, join takes cell 0
			// and the extra weight.
			buttonC.weightx = 0;
			buttonC.gridx++;
		}
		
		// Handle the join button, which might be an accept for an invite
		if (room instanceof Invite) {
			joinButton.setText("accept");
			joinButton.setToolTipText("Accept the invite");
		}
		else if (room.isGame()) {
			joinButton.setText("watch");
			joinButton.setToolTipText("Watch this game");
		}
		else {
			joinButton.setText("join");
			joinButton.setToolTipText("Join this room");
		}
		joinButton.addActionListener(this);
		buttonPane.add(joinButton, buttonC);
		// Join leaves gridx on its own cell, so decline and delete each advance it before adding.
		buttonC.weightx = 0;
		
		if (room instanceof Invite) {
			declineButton.setText("decline");
			declineButton.setToolTipText("Decline this invite");
			declineButton.addActionListener(this);
			buttonC.gridx++;
			buttonPane.add(declineButton, buttonC);
		}
		
		// && binds tighter than ||: CREATE_LOBBY alone shows delete for any room, while
		// DELETE_GAMES shows it only for games; a DELETE_GAMES-only player viewing a lobby gets
		// false || (true && false), so no button.
		if (window.getPlayer().getType().hasPermission(Permission.CREATE_LOBBY) || 
				window.getPlayer().getType().hasPermission(Permission.DELETE_GAMES) && room.isGame()) {
			deleteButton.setText("delete");
			deleteButton.setToolTipText("Delete the " + (room.isGame() ? "game" : "room"));
			deleteButton.addActionListener(this);			
			buttonC.gridx++;
			buttonPane.add(deleteButton, buttonC);
		}

		// The button row spans both columns on the row after the last field.
		c.gridx = 0;
		c.gridwidth = 2;
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = insetTotal;
		this.add(buttonPane, c);
		
		GameUtil.assertEdt();
		
		nameLabel.setText(room.getRoomName());
		// The ranking is appended in parentheses only for non-tournament games whose owner ranking
		// is nonzero; otherwise only the owner name is shown.
		if (room.isGame() && !room.isTournament() && room.getOwnersRanking() != 0) {
			ownerLabel.setText(room.getOwner() + " (" + room.getFormattedOwnersRanking() + ")");
		}
		else {
			ownerLabel.setText(room.getOwner());
		}
		this.guestsLabel.setText(room.allowsGuests() ? "yes" : "no");
		
		if (!room.isGame()) {
			occupantsLabel.setText(String.valueOf(room.getNumOccupants()));
		}
		else {
			String gameTypeCap;
			// Ranked is tested before tournament, so a room reporting both reads ranked; neither
			// gives friendly.
			if (room.isRanked()) {
				gameTypeCap = "ranked";
			}
			else if (room.isTournament()) {
				gameTypeCap = "tournament";
			}
			else {
				gameTypeCap = "friendly";
			}
			gameLabel.setText(room.getGameTitle());		
			gameTypeLabel.setText(gameTypeCap);
			statusLabel.setText(room.isWaitingForPlayers() ? "waiting" : "playing");
			// Zero means no limit; a limit of 30 becomes 30 seconds.
			timeLimitLabel.setText(room.getTimeLimit() == 0 ? "unlimited" : (room.getTimeLimit() + " seconds"));
			// Set for every game, though its row exists only for non-invites.
			gameOccupantsLabel.setText(String.valueOf(room.getNumOccupants()));
			requiredPlayersLabel.setText(String.valueOf(room.getDesiredNumPlayers()));
			GameLogic game = window.findGame(room.getGameTitle(), room.getRoomName()); 
			
			if (!room.isTournament()) {
				game.canReturnToLobby();
				// The int casts drop any fraction, so bounds of 1200.9 and 1800.2 show as 1200 to
				// 1800.
				rankingLabel.setText((int) room.getMinRanking() + " to " + (int) room.getMaxRanking());
			}
			else {
				// Tournaments show no ranking range.
				rankingLabel.setText("n/a");
			}
		}
	}
	
	/**
	 * Dispatches on which button fired; tryJoin returns alert text to show, or null when there is
	 * nothing to report.
	 */
	public final void actionPerformed(ActionEvent e) {
		
		try {
			if (e.getSource().equals(playButton)) {
				String alert = RoomDialog.tryJoin(window, room, true);
				if (alert != null) {
					controller.showMessage(alert);
				}
				return;
			}
			else if (e.getSource().equals(joinButton)) {		
				// A non-invite tournament game for which the player holds a playing invite must be
				// entered through the invite, so joining from the game entry is refused with a
				// message.
				if (room.isGame() && room.isTournament() && !(room instanceof Invite) && 
						window.getInviteManager().hasPlayingInvite(room.getRoomName())) {
					
					controller.showMessage("To play in this tournament game you must enter using the invite");
					return;
				}
				
				String alert = RoomDialog.tryJoin(window, room, false);
				if (alert != null) {
					controller.showMessage(alert);
				}
				return;
			}
			else if (e.getSource().equals(deleteButton)) {
				String extra = room.isGame() ? "Game will be abandoned. " : "";      			
				String message = "<html>Really delete \"" + room.getRoomName() + "\"?<br>" +
						extra + "All occupants will be bounced out to a lobby.</html>";
				// On confirm the action sends the delete message built from this panel's room;
				// cancel just returns to the room card.
				DeleteRoomAction action = new DeleteRoomAction(this);
				window.showDialog("Really delete room?", message, action);
			}
			else if (e.getSource().equals(declineButton)) {
				// Declining a tournament invite disqualifies, so it needs confirmation; other
				// invites are declined at once with a false response.
				if (room.isTournament()) {
					String message = "<html>Really decline tournament invite?<br>If you decline a tournament invite you will be disqualified from the tournament.</html>";
					DeclineInviteAction action = new DeclineInviteAction(this);
					window.showDialog("Decline tournament invite?", message, action);
				}
				else {
					window.getInviteManager().respondToInvite((Invite)room, false);
				}
			}
		}
		catch (Exception ex) {
			// Ordinary exceptions are logged and reported; the following clause catches the
			// remaining throwables and only logs them, and it must come second because a broader
			// catch placed first would make this one unreachable.
			window.logMessage("A problem occurred while processing button press");
			window.reportError("Problem with RoomDialog button", ex, false);
		}
		catch (Throwable t) {		
			window.logError("Problem with RoomDialog button", t);
		}
	}
}
