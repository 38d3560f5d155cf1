/*
 * Private chat window between the local user and one other player, with a column of action buttons
 * beside the chat. The content pane is a CardLayout: the main card holds the chat and buttons,
 * showTemporaryRoom swaps in a dialog panel (game creation, boot, complaint or friend removal),
 * and showMainCard switches back. Button visibility and labels come from the client's login state,
 * permissions, the stored relationship and controlsEnabled. refreshButtons recomputes them
 * whenever setControlsEnabled or setRelationship changes that state. After close sets the closed
 * flag, appends, clicks and refreshes do nothing, and focus events add or clear a title star for
 * unread chat.
 */
package com.zalnevan.client;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import com.zalnevan.engine.GameUtil;
import s.Invite;
import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;
import s.Permission;
import s.PlayerBasic;
import s.PlayerRelationship;

public final class PlayerChatFrame extends JFrame
    implements ActionListener, WindowFocusListener, WindowListener
{

    private static final long serialVersionUID = 18107L;
    /**
     * Index 0 is shown when the player is already a friend, index 1 otherwise; refreshButtons
     * makes the choice.
     */
    private static final String friendButtonLabels[] = {
        "remove friend", "add to friends"
    };
    /**
     * Index 0 is shown when the player is already ignored, index 1 otherwise.
     */
    private static final String ignoreButtonLabels[] = {
        "stop ignoring", "ignore user"
    };
    /**
     * Protected so RelationshipConfirmAction, in the same package, can send its relationship
     * request through the frame's client.
     */
    protected final GameClientView client;
    private final PlayerBasic player;
    private final GradientPanel temporaryRoomPanel;
    private final JPanel mainPanel;
    private final JPanel buttonPanel;
    private final ChatPanel chatPanel;
    private final JButton friendButton;
    private final JButton ignoreButton;
    private final JButton complaintButton;
    private final JButton bootButton;
    private final JButton inviteToPlayButton;
    private final JButton inviteToWatchButton;
    private final JButton playButton;
    private final MemberButton avatarPanel;
    /**
     * Assigned only in the constructor and setRelationship; button clicks send requests but leave
     * this unchanged, so labels switch only after setRelationship is called.
     */
    private PlayerRelationship.Type relationship;
    /**
     * Gates the play, boot and invite buttons and chat input, and is passed into the
     * PlayerRelationship objects built for button requests.
     */
    private boolean controlsEnabled;
    /**
     * Set once by close; afterwards refreshButtons, actionPerformed, appendMessage and
     * appendSystemMessage return at once.
     */
    private boolean closed;
    /**
     * Starts true, so messages arriving before the window first loses focus do not star the title.
     */
    private final AtomicBoolean windowFocused = new AtomicBoolean(true);

    /**
     * Must run on the event dispatch thread. allowGuestPm is forwarded to the ChatPanel;
     * showReportMessage enables the busy-staff notice when a non-staff user opens a chat with a
     * staff player.
     */
    public PlayerChatFrame(GameClientView client, PlayerBasic otherPlayer, PlayerRelationship.Type relationship, boolean allowGuestPm, boolean showReportMessage)
    {
        controlsEnabled = true;
        GameUtil.assertEdt();
        this.client = client;
        player = otherPlayer;
        this.relationship = relationship;
        // windowClosing also calls close(false), which notifies the client before disposing.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // client and player are assigned first because updateTitle reads both.
        updateTitle(false);
        addWindowListener(this);
        addWindowFocusListener(this);
        buttonPanel = new JPanel();
        friendButton = new JButton();
        friendButton.addActionListener(this);
        bootButton = new JButton("boot player");
        bootButton.setToolTipText("Boot the player off the server");
        bootButton.addActionListener(this);
        ignoreButton = new JButton();
        ignoreButton.addActionListener(this);
        complaintButton = new JButton("send complaint");
        complaintButton.setToolTipText("Send a complaint (for private or group chat)");
        complaintButton.addActionListener(this);
        inviteToPlayButton = new JButton("invite to play");
        inviteToPlayButton.setToolTipText("Invite player to join this game");
        inviteToPlayButton.addActionListener(this);
        inviteToWatchButton = new JButton("invite to watch");
        inviteToWatchButton.setToolTipText("Invite player to watch this game");
        inviteToWatchButton.addActionListener(this);
        playButton = new JButton("play");
        playButton.setToolTipText("Play a game versus " + otherPlayer.getName());
        playButton.addActionListener(this);
        avatarPanel = new MemberButton(otherPlayer, client.getGameManager(), 90, 120);
        mainPanel = new JPanel();
        // One constraints object is reused for every add; GridBagLayout copies the values when a
        // component is added, so each field is reset before the next add.
        GridBagConstraints c = new GridBagConstraints();
        mainPanel.setLayout(new GridBagLayout());
        chatPanel = new ChatPanel(client, "Type a message here and press enter to chat", otherPlayer, allowGuestPm, false);
        c.insets = new Insets(4, 4, 4, 4);
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 1.0D;
        c.weighty = 1.0D;
        c.fill = GridBagConstraints.BOTH;
        mainPanel.add(chatPanel, c);
        JPanel mainWindowPanel = new JPanel();
        mainWindowPanel.setLayout(new GridBagLayout());
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 1.0D;
        c.weighty = 1.0D;
        c.fill = GridBagConstraints.BOTH;
        mainWindowPanel.add(mainPanel, c);
        // The button column sits at gridx 1 with weightx 0, so extra width goes to the chat; fill
        // BOTH and weighty 1 carry over from the previous settings.
        c.gridx = 1;
        c.weightx = 0.0D;
        mainWindowPanel.add(buttonPanel, c);
        // Users who may boot get 50 more pixels of height for the extra boot button.
        if(client.getPlayer().getType().hasPermission(Permission.PERFORM_BOOT))
            setSize(400, 420);
        else
            setSize(400, 370);
        // These card names must match the strings in showMainCard and showTemporaryRoom;
        // CardLayout shows the first card added, so the chat appears first.
        getContentPane().setLayout(new CardLayout());
        getContentPane().add(mainWindowPanel, "MAIN_CARD");
        temporaryRoomPanel = new GradientPanel(true, false);
        temporaryRoomPanel.applyEmptyBorder(4);
        temporaryRoomPanel.setLayout(new GridBagLayout());
        getContentPane().add(temporaryRoomPanel, "TEMPORARY_ROOM_CARD");
        // Runs only after every button and the chat panel exist, since it adds them all to the
        // button panel.
        refreshButtons();
        appendSystemMessage("Chat in this window is private between you and " + otherPlayer.getName());
        if(showReportMessage && !client.getPlayer().getType().isStaff() && otherPlayer.getType().isStaff())
            appendSystemMessage("Please note staff can often be very busy. If possible please check the help for an answer to your question.");
    }

    /**
     * Builds "*Name (Description) - AppName" when newMessages is true and the same without the
     * star otherwise; windowGainedFocus calls it with false to clear the mark.
     */
    public final void updateTitle(boolean newMessages)
    {
        GameUtil.assertEdt();
        String s = "";
        if(newMessages)
            s = s + "*";
        setTitle(s + player.getName() + " (" + player.getType().getDescription() + ") - " + client.getAppName());
    }

    /**
     * Pushes the client's current theme into the chat panel; nothing else in this class restyles
     * it.
     */
    public final void updateChatStyle()
    {
        chatPanel.applyTheme(client.getCurrentTheme());
    }

    /**
     * Rebuilds the whole button column: removeAll, then every button is re-added in a fixed row
     * order with its visibility, enabled state and label recomputed, so repeated calls never stack
     * duplicates.
     */
    public final void refreshButtons()
    {
        if(closed)
            return;
        GameUtil.assertEdt();
        // Logged in means the local player has a name; without one, play, friend, ignore,
        // complaint and boot are unusable.
        boolean logged_in = client.getPlayer().getName() != null;
        buttonPanel.removeAll();
        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 0, 0, 4);
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 1.0D;
        c.weighty = 0.0D;
        // The buttons stack at the top at full column width.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        // Play needs a login, enabled controls and a login state that allows play.
        playButton.setEnabled(logged_in && controlsEnabled && client.getLoginState().canPlay());
        buttonPanel.add(playButton, c);
        // Friend is hidden unless the local account may hold relations and the other player is not
        // a guest; it is separately disabled when logged out.
        friendButton.setVisible(client.getPlayer().getType().hasPermission(Permission.HAVE_RELATIONS) && !player.getType().isGuest());
        friendButton.setEnabled(logged_in);
        c.gridy++;
        buttonPanel.add(friendButton, c);
        ignoreButton.setEnabled(logged_in);
        c.gridy++;
        buttonPanel.add(ignoreButton, c);
        c.gridy++;
        // Boot appears only for logged-in users with enabled controls and PERFORM_BOOT. Hidden
        // buttons keep their gridy slot but take no space, since GridBagLayout skips invisible
        // components.
        bootButton.setVisible(logged_in && controlsEnabled && client.getPlayer().getType().hasPermission(Permission.PERFORM_BOOT));
        buttonPanel.add(bootButton, c);
        c.gridy++;
        // Invite to play needs client.isOwnRoom() and invite to watch needs client.isGameFlag();
        // both also need enabled controls.
        inviteToPlayButton.setVisible(controlsEnabled && client.isOwnRoom());
        buttonPanel.add(inviteToPlayButton, c);
        c.gridy++;
        inviteToWatchButton.setVisible(controlsEnabled && client.isGameFlag());
        buttonPanel.add(inviteToWatchButton, c);
        c.gridy++;

        complaintButton.setEnabled(logged_in);
        buttonPanel.add(complaintButton, c);
        c.gridy++;
        // weighty 1 gives the avatar row all spare height, pinning it to the bottom.
        c.anchor = GridBagConstraints.SOUTH;
        c.insets = new Insets(5, 0, 5, 4);
        c.weighty = 1.0D;
        buttonPanel.add(avatarPanel, c);
        // Chat input follows controlsEnabled, so disabling controls also blocks typing.
        chatPanel.setInputEnabled(controlsEnabled);
        boolean isFriend = relationship == PlayerRelationship.Type.FRIEND;
        boolean isIgnore = relationship == PlayerRelationship.Type.IGNORE;
        // Labels and tooltips track the stored relationship; any other value, including null,
        // shows the add and ignore variants.
        friendButton.setText(((isFriend) ? friendButtonLabels[0] : friendButtonLabels[1]));
        friendButton.setToolTipText(((isFriend) ? "Remove from friend list" : "Add to friend list"));
        ignoreButton.setText(((isIgnore) ? ignoreButtonLabels[0] : ignoreButtonLabels[1]));
        ignoreButton.setToolTipText(((isIgnore) ? "Stop ignoring" : "Ignore messages and invites from user"));
        // validate is needed because components were removed and re-added; repaint then draws the
        // new state.
        getContentPane().validate();
        getContentPane().repaint();
    }

    public final Dimension getMinimumSize()
    {
        return new Dimension(200, 200);
    }

    public final Dimension getPreferredSize()
    {
        return new Dimension(400, 300);
    }

    /**
     * Dispatches on the event source, and each branch returns after its one action. Any exception
     * is caught, shown as a system line in the chat and passed to client.reportError.
     */
    public final void actionPerformed(ActionEvent actionevent)
    {
        if(closed)
            return;
        try
        {
            if(actionevent.getSource().equals(playButton))
            {
                // Play opens a game creation dialog against this player in the temporary card.
                showTemporaryRoom(new RoomCreateDialog(client, true, null, player, this));
                return;
            }
            if(actionevent.getSource().equals(friendButton))
            {
                // Removal goes through a confirmation card because, per its text, it also drops
                // shared game records; adding a friend sends RELATIONSHIP_PLUS at once.
                if(relationship == PlayerRelationship.Type.FRIEND)
                {
                    confirmRemoveFriend(player, false);
                    return;
                } else
                {
                    PlayerRelationship relation = new PlayerRelationship(player, PlayerRelationship.Type.FRIEND, controlsEnabled);
                    client.sendToNet((new MessageBuilder(MessageType.RELATIONSHIP_PLUS)).setRelationship(relation).build(), true);
                    return;
                }
            }
            if(actionevent.getSource().equals(ignoreButton))
            {
                // shouldIgnore is true when the player is already ignored, so the click means stop
                // ignoring.
                boolean shouldIgnore = relationship == PlayerRelationship.Type.IGNORE;
                PlayerRelationship relation = new PlayerRelationship(player, PlayerRelationship.Type.IGNORE, controlsEnabled);
                // Staff players are refused before any request is built or sent.
                if(player.getType().isStaff())
                {
                    appendSystemMessage(player.getType().getDescription() + "s can't be ignored");
                    return;
                }
                // The server path is used only when both accounts may hold relations.
                if(player.getType().hasPermission(Permission.HAVE_RELATIONS) && client.getPlayer().getType().hasPermission(Permission.HAVE_RELATIONS))
                {
                    // Ignoring a friend first requires confirming friend removal;
                    // RelationshipConfirmAction then sends the ignore request itself.
                    if(relationship == PlayerRelationship.Type.FRIEND)
                    {
                        confirmRemoveFriend(player, true);
                        return;
                    }
                    // Example: relationship IGNORE sends RELATIONSHIP_MINUS to stop ignoring; any
                    // other non-friend value sends RELATIONSHIP_PLUS.
                    client.sendToNet((new MessageBuilder(shouldIgnore ? MessageType.RELATIONSHIP_MINUS : MessageType.RELATIONSHIP_PLUS)).setRelationship(relation).build(), true);
                    return;
                }
                // players without relation support are ignored locally only
                if(shouldIgnore)
                    client.removeRelationship(relation);
                else
                    client.addRelationship(relation);
                return;
            }
            if(actionevent.getSource().equals(bootButton))
            {
                // Boot opens a moderation dialog in the temporary card.
                showTemporaryRoom(new ModerateDialog(client, this, player));
                return;
            }
            if(actionevent.getSource().equals(inviteToPlayButton) || actionevent.getSource().equals(inviteToWatchButton))
            {
                // Applies to both invite buttons: a player lacking
                // ENTER_TOURNAMENTS_AND_RANKED_GAMES cannot be invited while the current room is
                // ranked.
                if(!player.getType().hasPermission(Permission.ENTER_TOURNAMENTS_AND_RANKED_GAMES) && client.getCurrentRoom().isRanked())
                {
                    appendSystemMessage("You cannot invite " + player.getType().getDescription() + " to ranked games");
                    return;
                }
                // One INVITE message serves both buttons, and wantsToPlay tells play from watch.
                boolean wantsToPlay = actionevent.getSource().equals(inviteToPlayButton);
                Invite invite = new Invite(wantsToPlay, client.getPlayer(), client.getCurrentRoom());
                client.sendToNet((new MessageBuilder(MessageType.INVITE)).setPlayer(player).setInvite(invite).build(), true);
                return;
            }
            if(actionevent.getSource().equals(complaintButton))
            {
                // A zero timestamp skips the rate check. Example: a timestamp 90 seconds old gives
                // 90000 < 120000, so a non-staff user is refused; at 130 seconds the dialog opens.
                if(client.getTimestamp() != 0L)
                {
                    long t = GameUtil.getTimeMillis();
                    // 120000 is the two-minute window named in the message. Staff are exempt.
                    if(!client.getPlayer().getType().isStaff() && t - client.getTimestamp() < 120000L)
                    {
                        appendSystemMessage("You can only send 1 complaint every 2 minutes");
                        return;
                    }
                }
                showTemporaryRoom(new ComplaintDialog(client, this, player));
                return;
            }
        }
        catch(Exception ex)
        {
            appendSystemMessage("An error occurred while processing the button request");
            client.reportError("Client error occurred during button press", ex, false);
        }
    }

    public final void windowClosing(WindowEvent windowevent)
    {
        close(false);
    }

    public final void windowActivated(WindowEvent windowevent)
    {
    }

    public final void windowClosed(WindowEvent windowevent)
    {
    }

    public final void windowDeactivated(WindowEvent windowevent)
    {
    }

    public final void windowDeiconified(WindowEvent windowevent)
    {
    }

    public final void windowIconified(WindowEvent windowevent)
    {
    }

    public final void windowOpened(WindowEvent windowevent)
    {
    }

    public final void windowGainedFocus(WindowEvent windowevent)
    {
        // Regaining focus clears the unread star.
        windowFocused.set(true);
        updateTitle(false);
    }

    public final void windowLostFocus(WindowEvent windowevent)
    {
        windowFocused.set(false);
    }

    /**
     * Must run on the event dispatch thread. closed is set first so any event arriving while
     * hiding or disposing is ignored, and the client is told to drop this player before the frame
     * is disposed.
     */
    public final void close(boolean internaloperation)
    {
        GameUtil.assertEdt();
        closed = true;
        setVisible(false);
        client.removePlayer(player, internaloperation);
        dispose();
    }

    /**
     * flag is forwarded unchanged to ChatPanel.addMessage.
     */
    public final void appendMessage(Message m, boolean flag)
    {
        if(closed)
            return;
        chatPanel.addMessage(m, flag);
        // mark the title when a chat from this player arrives while unfocused
        if(!windowFocused.get() && player.equals(m.getPlayer()) && m.getType() == MessageType.CHAT_FROM)
            updateTitle(true);
    }

    /**
     * Wraps the text as a FREE_TEXT_COMMENT message; it goes straight to the chat panel and never
     * stars the title.
     */
    public final void appendSystemMessage(String s)
    {
        if(closed)
        {
            return;
        } else
        {
            Message msg = (new MessageBuilder(MessageType.FREE_TEXT_COMMENT)).setDetail(s).build();
            chatPanel.addMessage(msg, false);
            return;
        }
    }

    /**
     * Applied immediately by rebuilding the button column.
     */
    public final void setControlsEnabled(boolean enabled)
    {
        controlsEnabled = enabled;
        refreshButtons();
    }

    public final boolean getControlsEnabled()
    {
        return controlsEnabled;
    }

    public final boolean hasChatContent()
    {
        return chatPanel.hasSpoken();
    }

    /**
     * This is how relationship changes reach the buttons; labels and tooltips switch on the
     * rebuild.
     */
    public final void setRelationship(PlayerRelationship.Type type)
    {
        relationship = type;
        refreshButtons();
    }

    protected final ChatPanel getChatPanel()
    {
        return chatPanel;
    }

    public final void showMainCard()
    {
        GameUtil.assertEdt();
        // The cast holds because the constructor installs a CardLayout on the content pane.
        CardLayout cardlayout = (CardLayout)getContentPane().getLayout();
        cardlayout.show(getContentPane(), "MAIN_CARD");
    }

    public final void showTemporaryRoom(JPanel panel)
    {
        GameUtil.assertEdt();
        // Replaces any earlier temporary panel. NONE keeps the new one at its preferred size,
        // centred in the card.
        temporaryRoomPanel.removeAll();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        c.weightx = 1.0D;
        c.weighty = 1.0D;
        temporaryRoomPanel.add(panel, c);
        CardLayout cardlayout = (CardLayout)getContentPane().getLayout();
        cardlayout.show(getContentPane(), "TEMPORARY_ROOM_CARD");
        // Lays out and repaints both the card and the new panel so the panel is drawn right after
        // the switch.
        temporaryRoomPanel.doLayout();
        temporaryRoomPanel.repaint();
        panel.doLayout();
        panel.repaint();
    }

    /**
     * add_to_ignore decides what RelationshipConfirmAction sends on confirm: true sends an IGNORE
     * RELATIONSHIP_PLUS, false a FRIEND RELATIONSHIP_MINUS. Confirm and cancel both return to the
     * main card.
     */
    private void confirmRemoveFriend(PlayerBasic p, boolean add_to_ignore)
    {
        String message = "<html>If you proceed you will also remove any game records<br>between you and " + p.getName() + ".<br>Are you sure you wish to remove friend?</html>";
        DialogListener listener = new RelationshipConfirmAction(this, add_to_ignore, p);
        CreateRoomDialog dialog = new CreateRoomDialog(client, "Really remove friend?", message, listener);
        showTemporaryRoom(dialog);
    }
}
