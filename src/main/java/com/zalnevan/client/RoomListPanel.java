package com.zalnevan.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.zalnevan.engine.GameLogic;
import com.zalnevan.engine.GameUtil;
import s.Message;
import s.MessageType;
import s.Permission;
import s.RoomClient;

/**
 * The room list is on the left and the selected room's details are on the right. Modes are game
 * list, chat-room list or invite list.
 */
public final class RoomListPanel extends JPanel implements 
	ActionListener, ItemListener, MouseListener, ListSelectionListener {

	//--------------------------------------------------------------
	//		Serialization
	//--------------------------------------------------------------
	private static final long serialVersionUID = 18107L;
	
	//--------------------------------------------------------------
	//		Variables
	//--------------------------------------------------------------	
    protected final GameClientView window;
	private final RoomDialog controller;
	private List rooms;
	
	private final JButton createButton;
	private final JList roomList;
	private final DefaultListModel listModel;
	private final JComboBox filterCombo;
	
	private final JPanel detailPane;
	
	private final boolean gamePanel;
	private final boolean inviteMode;
	private final GameLogic game;
	private final String kindName;
	
	//--------------------------------------------------------------
	//		RoomListPanel()
	//--------------------------------------------------------------
	/**
	 * Creates a new room list for either game rooms or regular chat rooms
	 * @param controller the global controller that handles alerts
	 * @param gamePanel true to create a list for games, false to create for regular lobbies
	 * @param inviteMode true to create a list for tournament invites, false for a regular lobbies or games.
	 * @param game the underlying game for a game list, or null for a regular list
	 */
	public RoomListPanel(GameClientView window, RoomDialog controller, 
			boolean gamePanel, boolean inviteMode,
			GameLogic game) {
		super();
	
		GameUtil.assertEdt();
		
		this.window = window;
		this.controller = controller;
		
		this.gamePanel = gamePanel;
		this.game = game;
		
		// A game is required exactly when gamePanel is true; getGame and subscribeRoomList rely on
		// this.
		if (this.gamePanel && game == null) {
			throw new IllegalArgumentException("Game panel constructed without underlying game");
		}
		
		if (!this.gamePanel && game != null) {
			throw new IllegalArgumentException("Normal panel constructed with an underlying game");
		}		
		
		this.inviteMode = inviteMode;		
		// gamePanel wins over inviteMode. The name is used in titles and in the "Please select"
		// prompt.
		kindName = gamePanel ? "game" : (inviteMode ? "invite" : "chat room");
    	
        listModel = new DefaultListModel();
        roomList = new JList(listModel);
        roomList.addListSelectionListener(this);
        roomList.addMouseListener(this);
        roomList.setForeground(window.getCurrentTheme().getPrimary1());
        roomList.setSelectionForeground(window.getCurrentTheme().getBlack());        
        
 		JScrollPane roomListScroller = new JScrollPane(roomList);
 		roomListScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
 		roomListScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		filterCombo = new JComboBox();
		JPanel filterPane = new JPanel();
				
		filterPane.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;	
		c.insets = new Insets(4, 4, 4, 0);
		c.gridheight = 1;
		c.gridwidth = 1;
		
		createButton = new JButton("create");
		createButton.setToolTipText("Create a new " + (gamePanel ? "game" : "room"));
		createButton.addActionListener(this);
			
		// The combo strings must match those compared in filterRooms and set in refreshControls.
		if (gamePanel) {
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.weightx = 1;
			filterPane.add(createButton, c);
			
			c.gridx++;
			c.weightx = 0;
			
			JLabel filterLabel = new JLabel("Filter:");
			c.anchor = GridBagConstraints.EAST;
			filterPane.add(filterLabel, c);
			filterCombo.setToolTipText("Games shown below are filtered on this selection");
			filterCombo.addItem("Any");
			filterCombo.addItem("Ranked");
			filterCombo.addItem("Friendly");
			filterCombo.addItem("Tournament");
			filterCombo.addItemListener(this);
			
			c.gridwidth = 1;
			c.gridx++;
			filterPane.add(filterCombo, c);
			c.gridy++;		
		}
		else if (!inviteMode) {
			createButton.setVisible(false);
			c.gridwidth = 3;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			filterPane.add(createButton, c);
			c.gridy++;		
		}
		
		// The list spans all three columns so it sits under the create, label and combo row.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.gridx = 0;
		c.gridwidth = 3;
		filterPane.add(roomListScroller, c);

		detailPane = new JPanel();
		
 		// The list and the details split the width equally.
 		this.setLayout(new GridLayout(1, 2));
		this.add(filterPane);
		this.add(detailPane);
		
		// Starts in the "Please wait..." state with the prompt in the detail area.
		setRooms(null);
		showDetails(null);
	}
	
	/**
	 * Refreshes the controls based on the player's permissions
	 */
	protected final void refreshControls() {
		GameUtil.assertEdt();
		if (gamePanel) {
			if (window.getPlayer().getType().isGuest()) {
				// Setting the combo fires itemStateChanged, which refilters the list.
				filterCombo.setSelectedItem("Friendly");
			}
		}
		else if (!inviteMode && window.getPlayer().getType().hasPermission(Permission.CREATE_LOBBY)) {
			createButton.setVisible(true);
		}
	}
		
	public final void actionPerformed(ActionEvent e) {
		
		try {
			if (e.getSource().equals(createButton)) {			
				String gameClass = game != null ? game.getGameClass() : null; 
				window.showCreateDialog(gamePanel, gameClass);
			} 
		}
		catch (Exception ex) {
			window.logMessage("A problem occurred while processing button press");
			window.reportError("Problem with RoomDialog action", ex, false);
		}
		catch (Throwable t) {		
			window.logError("Problem with RoomDialog action", t);
		}		
	}
	
	/**
	 * Joins the currently selected room or displays an appropriate alert
	 * @param joinAsPlayer true if joining as a player, false to join as observer
	 */
	private void joinSelected(boolean joinAsPlayer) {

		GameUtil.assertEdt();

		RoomClient selectedRoom = (RoomClient)roomList.getSelectedValue();
		if (selectedRoom == null) {
			// Clicked outside an item
			return;
		}
		String alert = RoomDialog.tryJoin(window, selectedRoom, joinAsPlayer);
		if (alert != null) {
			controller.showMessage(alert);
		}
	}
	
	/**
	 * Sets the rooms to list, or shows a waiting message if null; may be called from any thread
	 * @param rooms the rooms to list, or null
	 */
    protected final void setRooms(List rooms) {    	
    	// Swing models must be touched on the event thread. RoomListUpdater calls back here on
    	// that thread, where the check passes.
    	if (!SwingUtilities.isEventDispatchThread()) {    		
			SwingUtilities.invokeLater(new RoomListUpdater(this, rooms));			
			return;    		
    	}
    	
    	if (rooms == null) {
    		// An empty list keeps filterRooms usable if the filter changes before any rooms
    		// arrive.
    		this.rooms = new ArrayList();
    		
    		GameUtil.assertEdt();
    	
    		this.listModel.removeAllElements();
    		setMessage("Please wait...");
    		return;
    	}
    	
    	this.rooms = rooms;
    	filterRooms(); 
    }
    
       
    /**
     * A throwaway single-item model shows the text, and the list is disabled so the text cannot be
     * chosen as a room.
     */
    private void setMessage(String message) {
    	GameUtil.assertEdt();
    	
    	roomList.setEnabled(false);
		DefaultListModel model = new DefaultListModel();
		model.addElement(message);
		roomList.setModel(model);
    }
    
    private final void filterRooms() {
    	GameUtil.assertEdt();
    	
    	// We will try to preserve any selected room
    	RoomClient selectedRoom = (RoomClient)roomList.getSelectedValue(); 
    	
		listModel.clear();
		
		Iterator i = rooms.iterator();
		while (i.hasNext()) {
			
			boolean include = false;
			RoomClient room = (RoomClient)i.next();
			
			if (gamePanel) {
				boolean isFriendly = !room.isTournament() && !room.isRanked();
				// "Ranked" excludes tournaments and "Friendly" means neither, so a ranked
				// tournament is listed only under Tournament and Any.
				if (filterCombo.getSelectedItem().equals("Any") ||
					(room.isRanked() && !room.isTournament() &&
							filterCombo.getSelectedItem().equals("Ranked")) ||
					(room.isTournament() && filterCombo.getSelectedItem().equals("Tournament")) ||
					(isFriendly && filterCombo.getSelectedItem().equals("Friendly"))) {
					
					include = true;
				}
			}
			else {
				include = true;
			}
			
			if (include) {
				listModel.addElement(room);
			}			
		}		

		// A restored selection fires valueChanged, which rebuilds the detail panel.
		roomList.setSelectedValue(selectedRoom, true);
		
		if (listModel.size() == 0) {		
			if (gamePanel && !filterCombo.getSelectedItem().equals("Any")) {
				// For example, the filter "Ranked" gives "No ranked games available".
				setMessage("No " + filterCombo.getSelectedItem().toString().toLowerCase() + " games available");
			}
			else {
				setMessage("None available");
			}			
		}
		else if (!roomList.getModel().equals(listModel)){
			GameUtil.assertEdt();			
			roomList.setModel(listModel);		
			roomList.setEnabled(true);
		}
		roomList.repaint();
    }
    
	/**
	 * Single clicks are handled by valueChanged. Only a double click joins.
	 */
	public final void mouseClicked(MouseEvent e) {
		try {
			if (e.getClickCount() != 2) {
				// Not double clicked
				return;
			}

			RoomClient selectedRoom = (RoomClient)roomList.getSelectedValue();
			if (selectedRoom == null) {
				// Clicked outside an item
				return;
			}
			
			// Tournament games in the game list are entered through their invite when one exists;
			// otherwise they can only be watched.
			if (!inviteMode && gamePanel && selectedRoom.isTournament()) {
				// Special check for tournament invites in which we only allow those with an invite back in
				if (window.getInviteManager().hasPlayingInvite(selectedRoom.getRoomName())) {
					controller.showMessage("To play in this tournament game you must enter using the invite");
					return;
				}
				
				joinSelected(false);
			}
			else {
				// Game lists join as a player. Chat rooms and invite lists join with false.
				joinSelected(gamePanel);
			}
		}
		catch (Exception ex) {
			window.reportError("Problem with mouseClicked", ex, false);
		}
	}
	
	public final void mousePressed(MouseEvent e) {}
	public final void mouseReleased(MouseEvent e) {}
	public final void mouseEntered(MouseEvent e) {}
	public final void mouseExited(MouseEvent e) {}
	
	public final void itemStateChanged(ItemEvent e) {

		try {
			controller.hideMessage();
			if (e.getSource().equals(filterCombo)) {
				filterRooms();				
			}
			repaint();
		}
		catch (Exception ex) {
			window.reportError("Problem with itemStateChanged", ex, false);
		}
	}
	
	public final void valueChanged(ListSelectionEvent e) {
		try {
			controller.hideMessage();
			RoomClient selectedRoom = (RoomClient)roomList.getSelectedValue();		
			showDetails(selectedRoom);
		}
		catch (Exception ex) {
			window.reportError("Problem with valueChanged", ex, false);
		}
	}
	
	/**
	 * Shows details for the given room
	 * @param room The room to show details for, or null if no room is selected
	 */
	private void showDetails(RoomClient room) {
		
		GameUtil.assertEdt();
		
		JPanel display;
		
		detailPane.removeAll();
		
		if (room != null) {
			// A new detail panel is built for each selection, so it reflects the room's state at
			// that moment.
			display = new RoomDetailPanel(window, controller, room, kindName);		
		}
		else {
			display = new JPanel();
			display.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(window.getCurrentTheme().getControlShadow()), "Selected " + kindName));			
			
			boolean vowel = false;
			// Only the first letter is tested, in lower case: "invite" gets "an", while "game" and
			// "chat room" get "a".
			switch (kindName.charAt(0)) {
				case 'a':
				case 'e':
				case 'i':
				case 'o':
				case 'u':
					vowel = true;
			}
			String article = vowel ? "an" : "a";
			
			JLabel message = new JLabel("<html>Please select " + article + " " + kindName + " " +
					"from the list<br> to view details</html>");			
			display.add(message);
		}
		
		GridBagConstraints c = new GridBagConstraints();
		detailPane.setLayout(new GridBagLayout());		
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		c.insets = new Insets(10, 10, 10, 10);

		detailPane.add(display, c);		
		// The layout must be recomputed after removeAll and add, or the old panel stays drawn.
		detailPane.revalidate();
		detailPane.repaint();
	}
	
	/**
	 * Registers the client's subscription on the server for updates to room lists
	 * using the current list mode
	 */
	public final void subscribeRoomList() {
		// Invite lists unsubscribe from room list updates. Game lists subscribe with the game's
		// description as the detail, while chat lists send none.
		if (!gamePanel) {
			// Check for invite mode
			if (!inviteMode) {				
				window.sendToNet(new Message.MessageBuilder(MessageType.SUBSCRIBE_ROOM_LIST).build(), true);
			}
			else {
				// Invite lists are not subscribed to room list updates
				window.sendToNet(new Message.MessageBuilder(MessageType.UNSUBSCRIBE_ROOM_LIST).build(), true);
			}
		}
		else {
			window.sendToNet(new Message.MessageBuilder(MessageType.SUBSCRIBE_ROOM_LIST).
					setDetail(game.getDescription()).
					build(), true);
		}
	}

	/**
	 * Get the game associated with this panel
	 * @return the game, or null if this is a normal lobby 
	 */
	public final GameLogic getGame() {
		return game;
	}
}
