/*
 * Builds a fixed-size panel, shown inside a chat frame, that confirms a complaint about one player
 * and sends it. The constructor lays out an explanation, the player's name, a reason picker and
 * send/cancel buttons. When send is pressed, the action handler checks that the player appears as
 * a chat partner in the private chat panel or in the client's room chat area. It then joins both
 * HTML transcripts into one detail string and sends it with the chosen reason as a
 * COMPLAINT_ABOUT_USER message. Sending, cancelling and the no-comments case all end by switching
 * the chat frame back to its main card.
 */
package com.zalnevan.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import com.zalnevan.engine.GameUtil;
import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;
import s.PlayerBasic;

/**
 * Dialog for sending a complaint about a member's chat content to the Admin team
 */
public final class ComplaintDialog extends GradientPanel implements ActionListener {

   private static final long serialVersionUID = 18107L;
   
   /**
    * Order here is the order shown in the combo box; guests get all five entries, while other
    * players get four because "no reason" is filtered out in the constructor loop.
    */
   private static final String[] complaintReasons = new String[] {
       "no reason", "unprovoked offensive language",
       "unprovoked serious threat",
       "racist behaviour", "requires specific admin attention"
   };
   
   private final GameClientView client;
   private final PlayerChatFrame chatRoom;
   private final PlayerBasic player;
   
   private final JButton sendButton;
   private final JButton cancelButton;
   /**
    * Holds only the strings from complaintReasons, so the selected item's toString is sent
    * unchanged as the complaint reason.
    */
   private final JComboBox reasonBox;
   
   
   /**
    * Creates complaint dialog ready for use
    * 
    * @param theClient client view
    * @param theChatRoom the chat frame the dialog is shown in
    * @param thePlayer player being complained about
    */
   public ComplaintDialog(final GameClientView theClient, final PlayerChatFrame theChatRoom, 
         PlayerBasic thePlayer) {
      
      super(false, true);

      // The constructor creates and lays out Swing components, so it must run on the event
      // dispatch thread, which this call asserts.
      GameUtil.assertEdt();
      
      applyEmptyBorder(14);
      
      client = theClient;
      chatRoom = theChatRoom;
      player = thePlayer;
      
      // One constraints object is reused for every row, and GridBagLayout copies it on each add,
      // so any field not reset carries over to the next component (the wide insets set for the
      // scroll pane are reset further down for that reason).
      GridBagConstraints constraints = new GridBagConstraints();
      setLayout(new GridBagLayout());
      
      JLabel label = new JLabel("Send complaint about the chat content to the Admin team?");
      label.setForeground(client.getCurrentTheme().getPrimary1());
      
      constraints.insets = new Insets(4, 4, 4, 4);
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridheight = 1;
      // The grid has three columns: labels sit in column 0, values span columns 1 and 2, and the
      // send and cancel buttons take columns 1 and 2 on the last row.
      constraints.gridwidth = 3;
      constraints.weightx = 1;
      constraints.anchor = GridBagConstraints.WEST;
      
      add(label, constraints);
      
      String explanation = "This function sends the complete chat log for the main chat and the private chat with this member to the admin team who will process " 
         + "the complaint." 
         + "\n\n"
         + "After sending a complaint you will automatically ignore the user from now on." 
         + "\n\n"
         + "You should use this function when you see serious racial insults, threats and offensive unprovoked language (including serious profanities). Please use " 
         + "this complaint button rather than retaliating - saying that you were provoked is not a valid reason to break the rules." 
         + "\n\n"
         + "This should NOT be used for name calling, a user irritating you, a provoked response, or every single swear word. Remember you can also use the ignore user feature.";

      JTextArea area = new JTextArea("Are you sure you want to send a complaint?" + "\n\n" + explanation);
      area.setLineWrap(true);
      area.setWrapStyleWord(true);
      area.setEditable(false);
      
      JScrollPane scrollPane = new JScrollPane(area);
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      // Together with line wrapping, this forces the long explanation to wrap at the panel width
      // so only vertical scrolling is needed.
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      
      constraints.gridy++;
      // This is the only row with vertical weight, so the scroll pane absorbs all spare height
      // inside the fixed 400x415 panel; later rows reset weighty to 0.
      constraints.weighty = 1;
      constraints.weightx = 1;
      constraints.insets = new Insets(5, 20, 5, 20);
      constraints.fill = GridBagConstraints.BOTH;

      add(scrollPane, constraints);

      JLabel aboutLabel = new JLabel("Complaining about:");
      aboutLabel.setForeground(client.getCurrentTheme().getPrimary1());
       
      constraints.anchor = GridBagConstraints.WEST;
      constraints.insets = new Insets(4, 4, 4, 4);
      constraints.fill = GridBagConstraints.NONE;

      constraints.gridy++;
      constraints.weighty = 0;
      constraints.gridwidth = 1;
      constraints.weightx = 0;
      add(aboutLabel, constraints);

      JLabel aboutName = new JLabel(player.getName());
      constraints.gridx = 1;
      constraints.gridwidth = 2;
      constraints.weightx = 1;

      add(aboutName, constraints);

      JLabel reasonLabel = new JLabel("Complaint reason:");
      reasonLabel.setForeground(client.getCurrentTheme().getPrimary1());

      constraints.gridx = 0;
      constraints.gridy++;
      constraints.gridwidth = 1;
      constraints.weightx = 0;
      add(reasonLabel, constraints);
      
      reasonBox = new JComboBox();
      reasonBox.setToolTipText("Select the most appropriate reason");
      // The combo box selects its first added item by default, so there is always a selection by
      // the time send is pressed.
      for (int i = 0; i < complaintReasons.length; i++) {
         // registered players are not offered the "no reason" option
         if (!client.getPlayer().getType().isGuest() && complaintReasons[i].equals("no reason")) {
            continue;
         }
         reasonBox.addItem(complaintReasons[i]);
      }
      
      constraints.gridx = 1;
      constraints.gridwidth = 2;
      constraints.weightx = 1;
      add(reasonBox, constraints);
      
      sendButton = new JButton("send");
      sendButton.setToolTipText("Send the complaint");
      sendButton.addActionListener(this);
      
      constraints.gridx = 1;
      constraints.gridy++;
      constraints.gridwidth = 1;
      constraints.weightx = 1;
      constraints.anchor = GridBagConstraints.EAST;
      add(sendButton, constraints);
      
      cancelButton = new JButton("cancel");
      cancelButton.setToolTipText("Cancel complaint");
      cancelButton.addActionListener(this);
      
      constraints.gridx = 2;
      constraints.weightx = 0;
      constraints.gridwidth = 1;
      add(cancelButton, constraints);

      // Equal minimum, preferred and maximum sizes pin the panel to 400x415 whatever the layout
      // around it requests.
      setMinimumSize(
            new Dimension(400, 415));
      setPreferredSize(
            new Dimension(400, 415));
      setMaximumSize(
            new Dimension(400, 415));
   }
   
   /*
    * View has fired button event, so do handling here
    * 
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
   public final void actionPerformed(ActionEvent event) {
      
      if (event.getSource().equals(sendButton)) {

        // nothing written by the player in either chat window
        if (!chatRoom.getChatPanel().getChatPartners().contains(player.getName()) &&
        	!client.getChatArea().getChatPartners().contains(player.getName())) {
            chatRoom.appendSystemMessage(player.getName() + " has not made any comments");
            chatRoom.showMainCard();
            return;
         }
         // The room chat transcript comes first, then the private one, each under a heading; <br/>
         // tags are used because the transcripts are HTML.
         String chatLog = "Room Chat" + "<br/>\n"
           + client.getChatArea().getTranscriptHtml(player) + "<br/>\n"
           + "PM Window" + "<br/>\n"
           + chatRoom.getChatPanel().getTranscriptHtml(player);
         
         Message message = new MessageBuilder(MessageType.COMPLAINT_ABOUT_USER)
           .setPlayer(player)
           .setComplaintReason(reasonBox.getSelectedItem().toString())
           .setDetail(chatLog)
           .build();   
         // The client's timestamp is set to the send time immediately before the message goes out.
         long time = GameUtil.getTimeMillis();
         client.setTimestamp(time);
         client.sendToNet(message, true);
         
         // Returning to the main card is what closes this dialog after a successful send.
         chatRoom.showMainCard();
      }
      else if (event.getSource().equals(cancelButton)) {
         chatRoom.showMainCard();
      }
   }
}
