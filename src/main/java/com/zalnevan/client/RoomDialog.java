package com.zalnevan.client;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.zalnevan.engine.GameLogic;
import com.zalnevan.engine.GameUtil;
import s.Invite;
import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;
import s.RoomClient;

/**
 * Container for several lists of game rooms and associated buttons
 * <ol>
 * <li>All chat rooms</li>
 * <li>Rooms split up by game type</li>
 * <li>Invites</li>
 * </ol>
 */
public final class RoomDialog extends GradientPanel implements ActionListener, ChangeListener {

   private static final long serialVersionUID = 18107L;
   
   private static Font tabFont = new Font("Default", Font.BOLD, 12);
   
   private GameClientView client;
   
   // the tabs which show various room type lists
   private final JTabbedPane tabs;
   private final RoomListPanel chatPanel;
   /**
    * Keyed by game class, which is also each game tab's label, so showTab can find a game tab by
    * its label.
    */
   private final Map roomPanels = new ConcurrentHashMap();
   private final RoomListPanel invitesPanel;
   
   // a label which can show a message in the dialog
   private final JLabel messageLabel;
   
   private final JButton closeButton;
   


   public RoomDialog(GameClientView theClient) {
      super(true, false);
      
      GameUtil.assertEdt();
      client = theClient;
      
      applyEmptyBorder(14);
      
      tabs = new JTabbedPane();
      tabs.setFont(tabFont);
      
      // The flag pairs passed here, for each game below and for invites are what tell the three
      // panel kinds apart.
      chatPanel = new RoomListPanel(client, this, false, false, null);
      tabs.addTab("Chat", null, chatPanel, "View all chat rooms");
      
      // One tab per game, in the order the client lists them, placed between the fixed Chat and
      // Invites tabs.
      List list = client.getGameList();
      Iterator i = list.iterator();
      while (i.hasNext()) {
        GameLogic game = (GameLogic) i.next();
        RoomListPanel panel = new RoomListPanel(client, this, true, false, game);
        tabs.addTab(game.getGameClass(), null, panel, "View all " + game.getGameClass().toLowerCase() + " games");
        roomPanels.put(game.getGameClass(), panel);
      }
      
      invitesPanel = new RoomListPanel(client, this, false, true, null);
      tabs.addTab("Invites", null, invitesPanel, "View your invites");
      
      // Fixed at 1000x600 in all three size hints. The outer layout below centres it without fill,
      // so extra window space surrounds it rather than stretching it.
      GradientPanel displayPanel = new GradientPanel(false, true);
      displayPanel.setMinimumSize(new Dimension(1000, 600));
      displayPanel.setPreferredSize(new Dimension(1000, 600));
      displayPanel.setMaximumSize(new Dimension(1000, 600));
      displayPanel.setLayout(new GridBagLayout());
      
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.insets = new Insets(4, 4, 0, 4);
      
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridheight = 1;
      constraints.gridwidth = 2;
      constraints.weightx = 1;
      constraints.weighty = 1;
      constraints.fill = GridBagConstraints.BOTH;
      
      // The tabs span both columns of the first row and take all spare space. The message label
      // and close button share the second row.
      displayPanel.add(tabs, constraints);
      
      messageLabel = new JLabel();
      messageLabel.setForeground(errorColor);
      messageLabel.setVisible(false);
      
      constraints.gridy++;
      constraints.insets = new Insets(4, 8, 4, 4);
      constraints.weighty = 0;
      constraints.weightx = 1;
      constraints.gridwidth = 1;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.NONE;
      
      displayPanel.add(messageLabel, constraints);
      
      closeButton = new JButton("close");
      closeButton.setToolTipText("Back to game view");
      closeButton.addActionListener(this);
      
      constraints.insets = new Insets(4, 4, 4, 8);
      constraints.gridx = 1;
      constraints.weighty = 0;
      constraints.weightx = 0;
      constraints.anchor = GridBagConstraints.EAST;
      constraints.fill = GridBagConstraints.NONE;
      
      displayPanel.add(closeButton, constraints);
      
      setLayout(new GridBagLayout());
      
      constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.weightx = 1;
      constraints.weighty = 1;
      
      add(displayPanel, constraints);
      
      // Registered only after every tab is added. Adding the first tab selects it and fires a
      // change event, which would otherwise subscribe a room list during construction.
      tabs.addChangeListener(this);
      
      // Fill the invites tab with the invites already held.
      showInvites(client.getInviteManager());
   }
   
   /**
    * Reloads the data of all panels
    */
   public final void refresh() {
      // force a reload
      chatPanel.refreshControls();
      invitesPanel.refreshControls();
      Iterator i = roomPanels.values().iterator();
      while (i.hasNext()) {
         RoomListPanel panel = (RoomListPanel) i.next();
         panel.refreshControls();
      }
   }
   
   /**
    * Choose which tab to show when room dialog first opens
    * 
    * @param tabName tab display name (i.e. matches label on tab when displayed)
    */
   public final void showTab(String tabName) {
      
      RoomListPanel panel;
      
      // These literals must match the fixed tab labels added in the constructor. A game whose
      // class name is "Chat" or "Invites" would be unreachable by name here.
      if ("Chat".equals(tabName)) {
         panel = chatPanel;
      }
      else if ("Invites".equals(tabName)) {
         panel = invitesPanel;
      }
      else {
         panel = (RoomListPanel) roomPanels.get(tabName);
      }
      
      // An unknown label fails loudly rather than leaving no tab selected.
      if (panel == null) {
         throw new RuntimeException("Unable to find initial panel for " + tabName);
      }
      
      tabs.setSelectedComponent(panel);
      // Called even when the tab was already selected, because then no change event fires to
      // subscribe it.
      panel.subscribeRoomList();
   }
   
   /**
    * We have received a list of rooms - which need to be assigned to the correct lists
    */
   public final void handleMessage(Message message) {
      
      // Only one list shows rooms at a time: every panel not receiving rooms is cleared with null.
      boolean gameList = message.getType() == MessageType.GAME_LIST;
      
      // A resizable copy of the received array.
      List messRooms = new ArrayList(Arrays.asList(message.getRoomList()));
      
      if (gameList) {
         chatPanel.setRooms(null);
         Iterator i = roomPanels.values().iterator();
         while (i.hasNext()) {
            RoomListPanel panel = (RoomListPanel) i.next();
            // Panels are matched by game description here, while roomPanels is keyed by game
            // class; the message detail carries the description.
            if (panel.getGame().getDescription().equals(message.getDetail())) {
              panel.setRooms(messRooms);
            }
            else {
              panel.setRooms(null);
            }
         }
      }
      else {
         // Any message type other than GAME_LIST is treated as a chat room list.
         chatPanel.setRooms(messRooms);
         Iterator i = roomPanels.values().iterator();
         while (i.hasNext()) {
            RoomListPanel panel = (RoomListPanel) i.next();
            panel.setRooms(null);   
         }
      }
   }

   /**
    * We have received a list of invites - which need to be assigned to the correct lists
    */
   public final void showInvites(InviteList invites) {
      // Invites come from the invite manager, not from room list messages, so handleMessage never
      // touches this panel.
      invitesPanel.setRooms(invites.getInvites());
   }
   
   // join a room => check they really want to leave a game in progress, and for invites,
   // accept the invite
   // returns non-null error message if join is not allowed, null otherwise
   protected static String tryJoin(GameClientView client, RoomClient room, boolean playing) {

      GameUtil.assertEdt();
      
      // check you can join a tournament
      boolean invite = room instanceof Invite;
      // For an invite, whether the player sits down comes from the invite itself and overrides the
      // caller's flag.
      if (invite) {
         playing = ((Invite) room).isPlaying();
      }

      // Watching a tournament is allowed; only playing needs an invite.
      if (room.isTournament() && !invite && playing) {
         return "This is a tournament game - you can only play if invited";
      }

      if (client.getPlayer().getType().isGuest() && !room.allowsGuests()) {
         return "Guests are not allowed in " + room.getRoomName();
      }

      // While a game is in progress, the join is deferred to LeaveGameCommand and runs only if the
      // player confirms. Null is returned because nothing was refused.
      if (client.canPlayNow()) {
         // confirm they are happy to leave the table in progress
         LeaveGameCommand command = new LeaveGameCommand(client, room, invite, playing);
         client.showDialog("Really leave game?", client.getLeaveGameMessage(), command);
         return null;
      }
      
      // autoAccept is set only when the client is offline or the invite is automated.
      boolean autoAccept = false;
      if (!client.getGameManager().isCurrentGameActive()) {
         autoAccept = true;
      }
      else if (invite && ((Invite) room).isAutomated()) {
         autoAccept = true;
      }

      // otherwise go ahead and join room
      sendJoin(client, room, invite, playing, autoAccept);
      return null;
   }
   
   // send message asking to join room
   protected static void sendJoin(GameClientView client, RoomClient room, boolean invite, 
         boolean playing, boolean autoAccept) { 
      
      // Joins sent from here never ask for the start-game click.
      client.sendMessage(
            new MessageBuilder(MessageType.JOIN_ROOM)
               .setConfirmedLeaveGame(autoAccept)
               .setRoomName(room.getRoomName())
               .setPlaying(playing)
               .setSendStartGameClick(false)
               .build());
      
      // The invite is accepted only after the join request has been sent.
      if (invite) {
        client.getInviteManager().respondToInvite((Invite) room, true);
      }
      client.showTableCard();
   }
   
   // show a message in the dialog
   public final void showMessage(String message) {
      messageLabel.setText(message);
      messageLabel.setVisible(true);
   }
   public final void hideMessage() {
      messageLabel.setVisible(false);
   }
   
   /**
    * Runs on every tab switch, so a tab's room list is subscribed only when that tab is shown.
    * Errors are reported instead of being thrown out of the Swing listener.
    */
   public final void stateChanged(ChangeEvent event) {
      try {   
         hideMessage();
         // Every tab added in the constructor is a RoomListPanel, so this cast holds.
         RoomListPanel activePanel = (RoomListPanel) tabs.getSelectedComponent();
         activePanel.subscribeRoomList();
      }
      catch (Exception e) {
         client.reportError("Problem during state change on room dialog", e, false);
      }
   }

   public final void actionPerformed(ActionEvent event) {
      // Only the close button registers this listener.
      if (event.getSource().equals(closeButton)) {
         hideMessage();
         client.showTableCard();
      }
   }
}
