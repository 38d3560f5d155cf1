/*
 * Builds and refreshes one player's score row on the Swing event thread. The setters only record
 * values into fields, and updateValues later copies them onto the labels, button panels,
 * background and size, building the widgets first if needed; setShotTime is the one setter that
 * writes its label at once. Whether the concede, push-out and retake buttons exist is fixed in the
 * constructor by asking the client whether this player is the current one. Clicks come back
 * through actionPerformed, which sends a message keyed with the dashboard's turn token and clears
 * the matching pending flag. The mirrored flag reverses every column walk, so one sequence of
 * steps lays out either a left-facing or a right-facing row.
 */
package com.zalnevan.core.score;

import com.zalnevan.client.GameMessageManager;
import com.zalnevan.client.HyperlinkButton;
import com.zalnevan.client.MemberButton;
import com.zalnevan.engine.GameUtil;
import com.zalnevan.engine.GameView;
import com.zalnevan.engine.IconButton;
import com.zalnevan.engine.ImagePair;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import s.Message;
import s.MessageType;
import s.PlayerBasic;

/**
 * One player's row in the score area. The local seated player also gets hidden concede, push-out
 * and retake buttons plus an auto-play link. Mirrored panels lay every row out in reverse so two
 * rows can face each other. Widgets are built lazily on the first getPanel, updateValues or
 * setShotTime call.
 */
final class PlayerScorePanel implements ActionListener {
    private final GameView dashboard;
    private final GameMessageManager client;
    private final PlayerBasic player;
    /**
     * Fixed once from client.isCurrentPlayer; when false the three action buttons and their
     * wrapper panels stay null, so updateValues touches them only under this flag and the equals
     * checks in actionPerformed simply never match them.
     */
    private final boolean seated;
    private final boolean hidePhoto;
    private final boolean mirrored;
    /**
     * Null until buildPanel runs; getPanel, updateValues and setShotTime each build it on demand,
     * and building also creates every label those methods write to.
     */
    private JPanel panel2;
    private JLabel nameLabel;
    private JLabel statusLabel;
    private JLabel photoLabel;
    private JLabel shotTimeLabel;
    private boolean highlighted;
    /**
     * Seconds of shot time, with -1 meaning none; reset(true) puts it back to -1.
     */
    private int shotTime = -1;
    private String statusText;
    private BufferedImage photo;
    /**
     * The image last handed to photoLabel, compared with photo by reference so that a new icon is
     * made only when a different image object arrives.
     */
    private BufferedImage displayedPhoto;
    private boolean retakePending;
    private boolean concedePending;
    /**
     * Starts at "0"; a score containing "(" is shown as given, any other score is wrapped in
     * parentheses by updateValues.
     */
    private String score = "0";
    private JButton autoPlayButton;
    private JButton retakeButton;
    private JButton pushOutButton;
    private JButton concedeButton;
    private JPanel pushOutPanel;
    private JPanel retakePanel;
    private JPanel concedePanel;

    /**
     * Creates no widgets; because seated is computed only here, a player who becomes current later
     * keeps a row without action buttons.
     */
    public PlayerScorePanel(PlayerBasic player, GameView dashboard, GameMessageManager client, boolean mirrored, boolean hidePhoto) {
        this.player = player;
        this.dashboard = dashboard;
        this.seated = client.isCurrentPlayer(player);
        this.client = client;
        this.mirrored = mirrored;
        this.hidePhoto = hidePhoto;
    }

    /**
     * Columns are filled in a fixed order: the seated-only concede, push-out and retake buttons,
     * then one text column holding the name row over the status row, then the member button and
     * the photo.
     */
    private void buildPanel() {
        GameUtil.assertEdt();
        panel2 = new JPanel();

        // The minimum width starts at 285 here; updateValues widens it for each visible action
        // button.
        panel2.setMinimumSize(new Dimension(285, GameView.getPanelHeight()));
        panel2.setPreferredSize(new Dimension(360, GameView.getPanelHeight()));
        panel2.setBackground(client.getCurrentTheme().getBlack());
        GridBagConstraints constraints0 = new GridBagConstraints();

        panel2.setLayout(new GridBagLayout());
        constraints0.gridy = 0;
        constraints0.weightx = 0;
        constraints0.weighty = 1.0;
        // A height of two rows makes each action button span both the name row and the status row.
        constraints0.gridheight = 2;
        constraints0.gridwidth = 1;

        // Example: a seated mirrored row puts concede in column 7, push out in 6, retake in 5,
        // text in 4, member button in 3 and photo in 2, while an unmirrored seated row uses 0 to 5
        // in the reverse order; empty columns take no width in GridBagLayout, so starting at 7
        // only sets the direction.
        if (mirrored)
            constraints0.gridx = 7;
        else
            constraints0.gridx = 0;

        constraints0.fill = GridBagConstraints.VERTICAL;

        if (seated) {
            ImagePair image = client.getIcons().getConcedeIcon();
            client.getGameRegistry();
            concedeButton = new IconButton(image);
            concedeButton.setToolTipText("Concede game");
            concedePanel = wrapButton(concedeButton);
            panel2.add(concedePanel, constraints0);

            if (mirrored)
                constraints0.gridx--;
            else
                constraints0.gridx++;

            ImagePair image2 = client.getIcons().getPushOutIcon();
            client.getGameRegistry();
            pushOutButton = new IconButton(image2);
            pushOutButton.setToolTipText("Call a push out");
            pushOutPanel = wrapButton(pushOutButton);
            panel2.add(pushOutPanel, constraints0);

            if (mirrored)
                constraints0.gridx--;
            else
                constraints0.gridx++;

            ImagePair image3 = client.getIcons().getRetakeIcon();
            client.getGameRegistry();
            retakeButton = new IconButton(image3);
            retakeButton.setToolTipText("Put opponent back in play");
            retakePanel = wrapButton(retakeButton);
            panel2.add(retakePanel, constraints0);

            if (mirrored)
                constraints0.gridx--;
            else
                constraints0.gridx++;
        }

        // gridx is left one past the last action button, or at the start column for an unseated
        // row; row 0 with height 1 and weightx 1.0 lets the text column take the spare width.
        constraints0.gridy = 0;
        constraints0.weightx = 1.0;
        constraints0.gridheight = 1;
        constraints0.fill = GridBagConstraints.HORIZONTAL;
        constraints0.insets = new Insets(0, 5, 0, 5);
        constraints0.anchor = GridBagConstraints.NORTH;
        panel2.add(createNameTimePanel(), constraints0);
        // The status panel goes in row 1 of the same column, under the name and time.
        constraints0.gridy++;
        panel2.add(createStatusPanel(), constraints0);

        // buildMemberButton continues from the column these constraints now hold, so it has to run
        // after the text column is placed.
        buildMemberButton(constraints0);
    }

    /**
     * The name label is given text right away from the current score, so the row reads correctly
     * before the first updateValues; with score 3 an unmirrored row reads "(3) Name" and a
     * mirrored row "Name (3)".
     */
    private JPanel createNameTimePanel() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        GridBagConstraints constraints1 = new GridBagConstraints();
        panel.setLayout(new GridBagLayout());
        shotTimeLabel = new JLabel();
        shotTimeLabel.setFont(GameView.titleFontAlias);
        constraints1.fill = GridBagConstraints.NONE;
        // The shot time goes at the outer edge and the name is pushed towards the member button.
        // Unmirrored puts it in column 0 and the name in 1, anchored right; mirrored is the reverse.
        constraints1.gridx = mirrored ? 1 : 0;
        constraints1.gridwidth = 1;
        constraints1.gridheight = 1;
        constraints1.weightx = 0;

        if (mirrored)
            constraints1.anchor = GridBagConstraints.NORTHEAST;
        else
            constraints1.anchor = GridBagConstraints.NORTHWEST;

        panel.add(shotTimeLabel, constraints1);
        nameLabel = new JLabel();

        if (player == null)
            nameLabel.setText("<left>");
        else if (mirrored)
            nameLabel.setText(player.getName() + " (" + score + ")");
        else
            nameLabel.setText("(" + score + ") " + player.getName());

        nameLabel.setFont(GameView.titleFontAlias);
        nameLabel.setForeground(client.getCurrentTheme().getPrimary1());
        // The name column takes the spare width, and its anchor pushes the text to the inner side,
        // next to the member button.
        constraints1.weightx = 1.0;

        if (mirrored) {
            constraints1.gridx--;
            constraints1.anchor = GridBagConstraints.NORTHWEST;
        } else {
            constraints1.gridx++;
            constraints1.anchor = GridBagConstraints.NORTHEAST;
        }

        panel.add(nameLabel, constraints1);
        return panel;
    }

    /**
     * The status label sits in column 1 unmirrored or column 0 mirrored, anchored inward, leaving
     * the other column for the auto-play link at the outer edge.
     */
    private JPanel createStatusPanel() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        GridBagConstraints constraints2 = new GridBagConstraints();
        panel.setLayout(new GridBagLayout());
        constraints2.fill = GridBagConstraints.NONE;
        constraints2.gridx = mirrored ? 0 : 1;
        constraints2.gridwidth = 1;
        constraints2.gridheight = 1;
        constraints2.weightx = 1.0;

        if (mirrored)
            constraints2.anchor = GridBagConstraints.WEST;
        else
            constraints2.anchor = GridBagConstraints.EAST;

        statusLabel = new JLabel();
        statusLabel.setFont(GameView.smallFont);
        panel.add(statusLabel, constraints2);

        // Auto play is offered to the local player outside tournament rooms
        if (seated && !client.getRoom().isTournament()) {
            // Steps to the outer column, 0 unmirrored or 1 mirrored, and anchors the link to that
            // edge.
            if (mirrored) {
                constraints2.gridx++;
                constraints2.anchor = GridBagConstraints.EAST;
            } else {
                constraints2.gridx--;
                constraints2.anchor = GridBagConstraints.WEST;
            }

            autoPlayButton = HyperlinkButton.createStyled("", "Automatically start new games", GameView.smallFont, GameView.lightGray);
            // This also tells the dashboard to turn auto play off, so building a seated row
            // outside a tournament room resets the dashboard's auto-play state.
            setAutoPlay(false);
            autoPlayButton.addActionListener(this);
            panel.add(autoPlayButton, constraints2);
        }

        return panel;
    }

    /**
     * Steps one column past the text column for the member button and one more for the photo; both
     * span the two rows and use no inset for the button.
     */
    private void buildMemberButton(GridBagConstraints constraints0) {
        MemberButton memberButton = new MemberButton(player, client, 33, GameView.getPanelHeight());

        constraints0.gridy = 0;
        constraints0.fill = GridBagConstraints.NONE;
        constraints0.weightx = 0;
        constraints0.gridheight = 2;
        constraints0.insets = new Insets(0, 0, 0, 0);

        if (mirrored)
            constraints0.gridx--;
        else
            constraints0.gridx++;

        panel2.add(memberButton, constraints0);
        photoLabel = new JLabel();
        // The centre anchor applies only to the photo, since the member button has already been
        // added.
        constraints0.anchor = GridBagConstraints.CENTER;

        if (mirrored)
            constraints0.gridx--;
        else
            constraints0.gridx++;

        constraints0.insets = new Insets(0, 5, 0, 5);
        panel2.add(photoLabel, constraints0);

        // With hidePhoto the photo is shown only while the row is highlighted. updateValues
        // reapplies this and also hides the photo when there is none.
        if (hidePhoto)
            photoLabel.setVisible(highlighted);
    }

    /**
     * The wrapper starts hidden and is what updateValues shows or hides, so the button's own
     * visibility is never changed; this panel is registered as the button's listener here.
     */
    private JPanel wrapButton(JButton button) {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setVisible(false);
        GridBagConstraints constraints0 = new GridBagConstraints();
        panel.setLayout(new GridBagLayout());
        button.addActionListener(this);
        constraints0.gridheight = 1;
        constraints0.gridwidth = 1;
        constraints0.insets = new Insets(0, 0, 0, 0);
        panel.add(button, constraints0);
        return panel;
    }

    /**
     * Builds on first use but does not call updateValues, so status, shot time and photo stay
     * blank until that runs.
     */
    protected final JPanel getPanel() {
        if (panel2 == null)
            buildPanel();
        return panel2;
    }

    /**
     * Only stores the reference; updateValues compares it with displayedPhoto by identity, and a
     * null image clears the icon and hides the label.
     */
    public final void setPhoto(BufferedImage image) {
        photo = image;
    }

    /**
     * Pushes all stored state (flags, score, status, shot time, photo) onto the widgets. The setters
     * only record values, so this must run after them for changes to appear.
     */
    protected final void updateValues() {
        GameUtil.assertEdt();

        if (panel2 == null)
            buildPanel();

        // Theme colours are read again on every call, so a theme change shows at the next refresh.
        if (highlighted)
            panel2.setBackground(client.getCurrentTheme().getHighlight());
        else
            panel2.setBackground(client.getCurrentTheme().getBlack());

        nameLabel.setForeground(client.getCurrentTheme().getPrimary1());
        // extra counts visible action buttons and widens the minimum size below.
        int extra = 0;

        if (seated) {
            concedePanel.setVisible(concedePending);
            // The push-out panel is hidden on every refresh, whatever the flags hold.
            pushOutPanel.setVisible(false);
            retakePanel.setVisible(retakePending);

            // Each visible action button widens the minimum size by one default height. If
            // getPanelHeight() returned 30, both pending would give 285 + 2 × 30 = 345.
            if (concedePending)
                extra++;

            if (retakePending)
                extra++;
        }

        // Example: score "5" gives "(5) Name" unmirrored and "Name (5)" mirrored; score "5 (2)"
        // already holds "(" so it gives "5 (2) Name" or "Name 5 (2)"; a null player gives "<left>"
        // whatever the score.
        String result = player == null ? "<left>" : (score.indexOf("(") == -1 ? (mirrored ? player.getName() + " (" + score + ")" : "(" + score + ") " + player.getName()) : (mirrored ? player.getName() + " " + score : score + " " + player.getName()));
        nameLabel.setText(result);
        nameLabel.setToolTipText(result);
        statusLabel.setText(statusText);

        // -1 means no shot time, and the time is shown only while the row is highlighted.
        if (highlighted && shotTime != -1)
            shotTimeLabel.setText(GameView.formatTime(shotTime));
        else
            shotTimeLabel.setText(null);

        // Reference comparison: a new ImageIcon is built only when a different image object was
        // set, so an unchanged photo is not rewrapped on every refresh.
        if (displayedPhoto != photo) {
            displayedPhoto = photo;

            if (displayedPhoto == null)
                photoLabel.setIcon(null);
            else
                photoLabel.setIcon(new ImageIcon(displayedPhoto));
        }

        // The label shows only when there is an image and, with hidePhoto, only while the row is
        // highlighted.
        photoLabel.setVisible(displayedPhoto != null && (!hidePhoto || highlighted));
        // Only the minimum width grows with the action buttons; the preferred width stays 360.
        panel2.setMinimumSize(new Dimension(285 + extra * GameView.getPanelHeight(), GameView.getPanelHeight()));
        panel2.setPreferredSize(new Dimension(360, GameView.getPanelHeight()));
    }

    /**
     * The dashboard holds the auto-play state and the link text only echoes the value passed;
     * autoPlayButton must exist, which holds only for seated rows outside tournament rooms, and
     * the callers are createStatusPanel and that button's own click.
     */
    private void setAutoPlay(boolean active) {
        dashboard.setAutoPlay(active);

        if (active)
            autoPlayButton.setText("auto play: on");
        else
            autoPlayButton.setText("auto play: off");
    }

    /**
     * Takes effect on the next updateValues.
     */
    public final void setConcedePending(boolean pending) {
        concedePending = pending;
    }

    public final void setRetakePending(boolean pending) {
        retakePending = pending;
    }

    /**
     * Clears both pending flags, and the shot time only when asked; widgets change only at the
     * next updateValues, or setShotTime for the time.
     */
    public final void reset(boolean clearShotTime) {
        concedePending = false;
        retakePending = false;

        if (clearShotTime)
            shotTime = -1;
    }

    /**
     * Unlike the other setters, this updates the label at once, using whatever highlight flag the
     * last setStatus supplied.
     */
    public final void setShotTime(int shotTime) {
        GameUtil.assertEdt();

        if (panel2 == null)
            buildPanel();

        this.shotTime = shotTime;

        if (highlighted && shotTime != -1)
            shotTimeLabel.setText(GameView.formatTime(shotTime));
        else
            shotTimeLabel.setText(null);
    }

    /**
     * Both values wait for updateValues; the highlight flag also decides the background, whether
     * setShotTime shows a time, and photo visibility under hidePhoto, and a null message leaves
     * the status label blank.
     */
    public final void setStatus(boolean highlighted, String statusMessage) {
        this.highlighted = highlighted;
        statusText = statusMessage;
    }

    /**
     * Rejecting null here keeps the indexOf call in updateValues from failing; an empty score has
     * no "(" and so shows as "() Name" unmirrored.
     */
    public final void setScore(String newScore) {
        if (newScore == null)
            throw new IllegalArgumentException("Score cannot be set to null");

        score = newScore;
    }

    public final boolean isSeated() {
        return seated;
    }

    /**
     * Each action message carries the dashboard's current turn token as its key and is enqueued
     * with true; the pending flag is cleared at once, but the button panel stays on screen until
     * the next updateValues, and any exception is logged rather than rethrown.
     */
    public final void actionPerformed(ActionEvent event) {
        try {
            Object src = event.getSource();

            if (src.equals(retakeButton)) {
                Message message = new Message.MessageBuilder(MessageType.CLIENT_INITIATED_PRESS_RETAKE).setKey(dashboard.getTurnToken()).build();
                client.enqueueMessage(message, true);
                retakePending = false;
            } else if (src.equals(concedeButton)) {
                // The home-player-wins value is the inverse of whether it is this client's turn:
                // isMyTurn true sends false, and false sends true.
                boolean me = client.isMyTurn();
                Message message = new Message.MessageBuilder(MessageType.CLIENT_INITIATED_PRESS_CONCEDE).setKey(dashboard.getTurnToken()).setHomePlayerWins(!me).build();
                client.enqueueMessage(message, true);
                concedePending = false;
            } else if (src.equals(pushOutButton)) {
                Message message = new Message.MessageBuilder(MessageType.CLIENT_INITIATED_PRESS_PUSH_OUT).setKey(dashboard.getTurnToken()).build();
                // A push out has no pending flag to clear.
                client.enqueueMessage(message, true);
            } else if (src.equals(autoPlayButton))
                setAutoPlay(!dashboard.isAutoPlay());
        } catch (Exception exception) {
            client.logException("Problem during player score button press", exception);
        }
    }
}
