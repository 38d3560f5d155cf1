/*
 * Drives the practice-room header: a room row with chat-room and quick-match links, a status row
 * with play and watch links, then one icon button per practice game followed by appearance and
 * rack buttons. Widgets are built lazily, and init, onShow, setNotice and setStatus all go through
 * the inherited update. updateValues recomputes visibility, enabled state, tooltips and status
 * text from the client's room state on each call, keeping only the notice and alert strings of its
 * own. Clicks reach actionPerformed, which sends requests through the client; switching practice
 * game or pressing appearance sets busy, after which this instance ignores every further click.
 */
package com.zalnevan.core.score;

import com.zalnevan.client.GameMessageManager;
import com.zalnevan.client.HyperlinkButton;
import com.zalnevan.engine.GameLogic;
import com.zalnevan.engine.GameUtil;
import com.zalnevan.engine.GameView;
import com.zalnevan.engine.IconButton;
import com.zalnevan.engine.ImagePair;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import s.Message;
import s.MessageType;
import s.RoomClient;

public final class PracticeDashboard extends GameView implements ActionListener {
    /**
     * Entry i pairs with practice game i and practice icon i; updateValues and actionPerformed
     * rely on this index pairing, so the lists must keep the same order.
     */
    private final List practiceButtons = new ArrayList();
    /**
     * The notice is appended after the title, while alert replaces the whole status text.
     */
    private String notice = null;
    private String alert;
    private JLabel roomLabel;
    private JLabel statusLabel;
    private JButton quickMatchButton;
    private JButton returnToChatButton;
    private JButton watchButton;
    private JButton playButton;
    private JButton rackButton;
    private JButton appearanceButton;
    private boolean busy;
    /**
     * Field initializers run after super returns, so this takes the inherited host as it stands
     * once the GameView constructor has finished.
     */
    private final GameMessageManager client = host;

    public PracticeDashboard(GameMessageManager client) {
        super(client);
    }

    /**
     * Builds the panel on first call and returns the same one afterwards.
     */
    @Override
    public final JPanel getPanel() {
        if (panel == null)
            buildPanel();

        return panel;
    }

    /**
     * Column 0 holds the room row over the status row with spare width; icons follow in later
     * columns at height two, centred.
     */
    private void buildPanel() {
        GameUtil.assertEdt();
        panel = new JPanel();
        GridBagConstraints constraints0 = new GridBagConstraints();
        panel.setLayout(new GridBagLayout());
        constraints0.gridx = 0;
        constraints0.gridy = 0;
        constraints0.weightx = 1.0;
        constraints0.weighty = 1.0;
        constraints0.gridheight = 1;
        constraints0.gridwidth = 1;
        constraints0.fill = GridBagConstraints.HORIZONTAL;
        constraints0.anchor = GridBagConstraints.CENTER;
        constraints0.insets = new Insets(0, 5, 0, 10);
        panel.add(buildRoomPanel(), constraints0);
        constraints0.gridy++;
        panel.add(buildStatusPanel(), constraints0);
        constraints0.insets = new Insets(0, 0, 0, 5);
        constraints0.weightx = 0.0;
        constraints0.gridy = 0;
        constraints0.gridheight = 2;
        // This step and the one at the top of the loop put the first practice button in column 2,
        // leaving column 1 empty; with three games they take columns 2 to 4, appearance 5 and rack
        // 6.
        constraints0.gridx++;
        constraints0.fill = GridBagConstraints.NONE;
        constraints0.anchor = GridBagConstraints.CENTER;

        // Icon i is fetched by index, so the icon list needs at least as many entries as there are
        // practice games.
        for (int i = 0; i < client.getPracticeGames().size(); i++) {
            ImagePair image = (ImagePair) client.getIcons().getPracticeGameIcons().get(i);
            client.getGameRegistry();
            IconButton v = new IconButton(image);
            v.addActionListener(this);
            constraints0.gridx++;
            constraints0.anchor = GridBagConstraints.CENTER;
            panel.add(v, constraints0);
            practiceButtons.add(v);
        }

        ImagePair image = client.getIcons().getAppearanceIcon();
        client.getGameRegistry();
        appearanceButton = new IconButton(image);
        appearanceButton.setEnabled(true);
        appearanceButton.addActionListener(this);
        appearanceButton.setToolTipText("Change table appearance");
        constraints0.insets = new Insets(0, 0, 0, 5);
        constraints0.gridx++;
        panel.add(appearanceButton, constraints0);
        ImagePair image2 = client.getIcons().getRackIcon();
        client.getGameRegistry();
        rackButton = new IconButton(image2);
        rackButton.setEnabled(true);
        rackButton.addActionListener(this);
        rackButton.setToolTipText("Rack balls (press multiple times for different layouts)");
        constraints0.gridx++;
        panel.add(rackButton, constraints0);
    }

    /**
     * The room name takes the spare width on the left, with the chat-room and quick-match links at
     * the right; the quick-match tooltip uses the game type as it is when this runs.
     */
    private JPanel buildRoomPanel() {
        JPanel roomPanel = new JPanel();
        GridBagConstraints constraints1 = new GridBagConstraints();
        roomPanel.setLayout(new GridBagLayout());
        roomLabel = new JLabel();
        roomLabel.setForeground(client.getCurrentTheme().getPrimary1());
        roomLabel.setFont(titleFont);
        constraints1.gridx = 0;
        constraints1.gridy = 0;
        constraints1.weightx = 1.0;
        constraints1.gridheight = 1;
        constraints1.gridwidth = 1;
        constraints1.anchor = GridBagConstraints.WEST;
        roomPanel.add(roomLabel, constraints1);
        returnToChatButton = HyperlinkButton.create("chat room", "Return to chat room", titleFont);
        returnToChatButton.addActionListener(this);
        constraints1.weightx = 0.0;
        constraints1.gridx++;
        constraints1.anchor = GridBagConstraints.EAST;
        roomPanel.add(returnToChatButton, constraints1);
        quickMatchButton = HyperlinkButton.create("quick match",
                "Play a quick match of " + client.getCurrentType().toLowerCase() + " versus a random opponent", titleFont);
        quickMatchButton.addActionListener(this);
        constraints1.weightx = 0.0;
        constraints1.gridx++;
        constraints1.anchor = GridBagConstraints.EAST;
        roomPanel.add(quickMatchButton, constraints1);
        return roomPanel;
    }

    /**
     * Same shape as the room row: status text on the left with spare width, then the play and
     * watch links.
     */
    private JPanel buildStatusPanel() {
        JPanel statusPanel = new JPanel();
        GridBagConstraints constraints2 = new GridBagConstraints();
        statusPanel.setLayout(new GridBagLayout());
        statusLabel = new JLabel();
        statusLabel.setFont(smallBoldFont);
        constraints2.gridx = 0;
        constraints2.gridy = 0;
        constraints2.weightx = 1.0;
        constraints2.gridheight = 1;
        constraints2.gridwidth = 1;
        constraints2.anchor = GridBagConstraints.WEST;
        statusPanel.add(statusLabel, constraints2);
        playButton = HyperlinkButton.create("play", "Stop watching and join game as a player", smallBoldFont);
        playButton.addActionListener(this);
        constraints2.weightx = 0.0;
        constraints2.gridx++;
        constraints2.anchor = GridBagConstraints.EAST;
        statusPanel.add(playButton, constraints2);
        watchButton = HyperlinkButton.create("watch", "Stop competing and watch next game", smallBoldFont);
        watchButton.addActionListener(this);
        constraints2.weightx = 0.0;
        constraints2.gridx++;
        constraints2.anchor = GridBagConstraints.EAST;
        statusPanel.add(watchButton, constraints2);
        return statusPanel;
    }

    /**
     * Both showing and initialising simply refresh through update.
     */
    @Override
    public final void onShow() {
        update();
    }

    @Override
    public final void init() {
        update();
    }

    /**
     * No countdown is shown on this dashboard.
     */
    @Override
    public final void applyCountdown(int count) {
    }

    /**
     * A null status removes the suffix from the title.
     */
    public final void setNotice(String status) {
        notice = status;
        update();
    }

    /**
     * Skips the refresh when no alert is set and null is passed; otherwise stores the status,
     * where null clears an earlier alert.
     */
    @Override
    public final void setStatus(String status) {
        if (alert == null && status == null)
            return;

        alert = status;
        update();
    }

    /**
     * roomLabel is reset to the plain room name on each call before the game-room branch may
     * append a suffix.
     */
    @Override
    protected final void updateValues() {
        GameUtil.assertEdt();

        if (panel == null)
            buildPanel();

        RoomClient room = client.getRoom();
        roomLabel.setText(room.getRoomName());
        roomLabel.setForeground(client.getCurrentTheme().getPrimary1());
        // Every link is hidden while unseated, moving or in a tournament room; quick match shows
        // only outside a game room, and inside one chat room always shows while canMoveRoom picks
        // watch or play; for example, seated in a game room with canMoveRoom true shows chat room
        // and watch.
        quickMatchButton.setVisible(!room.isGame() && client.isRoomSeated() && !client.isMovingRoom() && !room.isTournament());
        returnToChatButton.setVisible(room.isGame() && client.isRoomSeated() && !client.isMovingRoom() && !room.isTournament());
        watchButton.setVisible(room.isGame() && client.canMoveRoom() && client.isRoomSeated() && !client.isMovingRoom() && !room.isTournament());
        playButton.setVisible(room.isGame() && !client.canMoveRoom() && client.isRoomSeated() && !client.isMovingRoom() && !room.isTournament());

        for (int i = 0; i < client.getPracticeGames().size(); i++) {
            GameLogic game = (GameLogic) client.getPracticeGames().get(i);
            JButton c = (JButton) practiceButtons.get(i);

            // The active game's button is selected and disabled so it cannot be picked again; the
            // others are enabled only outside a game room and while not moving.
            if (game.getGameClass().equals(client.getCurrentTitle())) {
                c.setSelected(true);
                c.setEnabled(false);
                c.setToolTipText(game.getGameClass().toLowerCase() + " (active)");
            } else {
                if (!room.isGame() && !client.isMovingRoom()) {
                    c.setEnabled(true);
                    c.setToolTipText("Change practice game to " + game.getGameClass().toLowerCase());
                } else {
                    c.setEnabled(false);
                    c.setToolTipText("Change practice game unavailable unless in chat room");
                }
            }
        }

        String result;

        // Branches in order: moving shows a wait message, unseated or a non-game room shows the
        // title with any notice, and a game room shows a waiting, invite or watching message, or
        // the tournament text.
        if (client.isMovingRoom())
            statusLabel.setText("Please wait...");
        else if (!client.isRoomSeated()) {
            result = client.getCurrentTitle();

            if (notice != null)
                result += ": " + notice;

            statusLabel.setText(result);
        } else if (room.isGame()) {
            if (!room.isTournament()) {
                roomLabel.setText(room.getRoomName() + (client.canMoveRoom() ? " (waiting)" : " (watching)"));

                if (client.canMoveRoom()) {
                    // Example: a private, busy room wanting 4 players gives "You must invite more
                    // players", and with 2 wanted gives "You must invite an opponent".
                    boolean invite = room.isPrivate() && client.isRoomBusy();

                    if (invite) {
                        if (room.getDesiredNumPlayers() == 2)
                            result = "You must invite an opponent";
                        else
                            result = "You must invite more players";
                    } else {
                        if (room.getDesiredNumPlayers() == 2)
                            result = "You are waiting for an opponent";
                        else
                            result = "You are waiting for more players";
                    }
                } else
                    result = "You are waiting to watch a game";

                statusLabel.setText(result);
            } else
                statusLabel.setText("Tournament game room");
        } else {
            result = client.getCurrentTitle();

            if (notice != null)
                result += ": " + notice;

            statusLabel.setText(result);
        }

        // Checked last, so an alert replaces whichever text the branches above set.
        if (alert != null)
            statusLabel.setText(alert);
    }

    /**
     * Once busy is set, every click is dropped here before any work.
     */
    public final void actionPerformed(ActionEvent event) {
        if (busy)
            return;

        try {
            for (int i = 0; i < practiceButtons.size(); i++) {
                // A click on the active game's button fails this test; since no other source
                // matches it afterwards, it does nothing.
                if (event.getSource().equals(practiceButtons.get(i)) && !((GameLogic) client.getPracticeGames().get(i)).getGameClass().equals(client.getCurrentTitle())) {
                    client.sendPracticeChange((GameLogic) client.getPracticeGames().get(i));
                    ((JButton) practiceButtons.get(i)).setSelected(true);
                    // Marks the button selected and sets busy before returning, so the other
                    // checks are skipped.
                    busy = true;
                    return;
                }
            }

            if (event.getSource().equals(rackButton)) {
                // The rack request is keyed with the current turn token and does not set busy, so
                // rack can be pressed again.
                Message message = new Message.MessageBuilder(MessageType.CLIENT_INITIATED_PRESS_START_GAME_PRACTICE).setKey(turnToken.get()).build();
                client.enqueueMessage(message, true);
                return;
            }

            if (event.getSource().equals(appearanceButton)) {
                // Ending the current game also sets busy, blocking further clicks.
                client.endCurrentGame();
                busy = true;
            } else if (event.getSource().equals(quickMatchButton))
                client.quickPlay();
            else if (event.getSource().equals(returnToChatButton))
                client.sendBounce();
            else if (event.getSource().equals(watchButton))
                client.sendJoinRoom(false);
            else if (event.getSource().equals(playButton))
                client.sendJoinRoom(true);
        } catch (Exception exception) {
            client.logThrowable("Problem during button click", exception);
        }
    }

    /**
     * Throws NoSuchMethodError, an Error rather than an Exception, so a caller catching Exception
     * does not catch it.
     */
    @Override
    public final void reset() {
        throw new NoSuchMethodError("PracticeDashboard can not reset game");
    }
}
