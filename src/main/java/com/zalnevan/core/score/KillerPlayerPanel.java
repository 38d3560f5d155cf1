/*
 * Holds one player's Killer score and the Swing row that shows it. KillerGame changes lives,
 * shots, pots, safe shots, safe hits and fouls through the add and lose methods. updateView then
 * repaints the row from that state and from the owning ScorePanel's isActiveOnly flag. setShotTime
 * refreshes only the timer label. For a local player in a non-private room the row also carries a
 * toggle that reads and writes the ScorePanel's auto-play flag.
 */
package com.zalnevan.core.score;

import com.zalnevan.client.GameMessageManager;
import com.zalnevan.client.HyperlinkButton;
import com.zalnevan.client.MemberButton;
import com.zalnevan.engine.GameUtil;
import com.zalnevan.engine.GameView;
import com.zalnevan.engine.SecureCounter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import s.PlayerBasic;

/**
 * One Killer scoreboard row: lives, shots, pots, safe shots and safe hits. The Swing row is built
 * lazily by whichever of getPanel, updateView or setShotTime is called first.
 */
public final class KillerPlayerPanel implements
		ActionListener {
	/**
	 * Background for a player who is out while the game is in its active phase.
	 */
	private static final Color dangerColour = new Color(100, 0, 0);

	private final PlayerBasic player;

	private final ScorePanel game;

	private final GameMessageManager table;

	/**
	 * Fixed at construction from the message manager, and it decides whether the auto-start toggle
	 * is built.
	 */
	private final boolean isLocal;

	// game related stats
	private boolean turnActive;
	// Set for every row when the start panel shows (ScorePanel.reset) and after a game
	// (setActiveOnly); cleared when that player clicks to start (ScorePanel.clearPlayer).
	private boolean waiting;

	// graphical components
	private int shotTime;
	private JPanel panel;
	private JLabel titleLabel;
	private JLabel statusLabel;
	private JLabel scoreLabel;
	private JButton autoButton;

	// game related stats
	private final SecureCounter lives;

	private int shots;

	private int pots;
	private int safeShots;
	private int safeHits;
	/**
	 * Each loseLife call also counts one foul.
	 */
	private int fouls;

	public KillerPlayerPanel(PlayerBasic player, ScorePanel game, GameMessageManager node) {
		this.player = player;
		this.game = game;
		this.table = node;
		lives = new SecureCounter();

		isLocal = node.isCurrentPlayer(player);
	}

	public final JPanel getPanel() {
		if (panel == null) {
			buildPanel();
		}
		return panel;
	}

	private void buildPanel() {
		// constraints for main panel
		GameUtil.assertEdt();
		panel = new JPanel();
		panel.setBackground(table.getCurrentTheme().getBlack());
		final GridBagConstraints constraints = new GridBagConstraints();
		panel.setLayout(new GridBagLayout());

		// create photo button
		final MemberButton photo = new MemberButton(player, table, 33, ScorePanel.getPanelHeight());
		constraints.gridwidth = 1;
		constraints.gridheight = 2;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weighty = 1.0;
		panel.add(photo, constraints);

		// add name label
		titleLabel = new JLabel(player.getName());
		titleLabel.setFont(GameView.mediumFont);
		titleLabel.setForeground(table.getCurrentTheme().getPrimary1());
		constraints.insets = new Insets(0, 4, 0, 0);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx++;
		constraints.weighty = 0.0;
		// weightx 1.0 gives the name column the spare width of the row.
		constraints.weightx = 1.0;
		constraints.gridheight = 1;
		panel.add(titleLabel, constraints);

		constraints.anchor = GridBagConstraints.SOUTHWEST;
		constraints.insets = new Insets(0, 4, 0, 4);

		// add status auto button
		constraints.gridy = 1;
		// The status line fills row 1 across columns 1 and 2.
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// statusPanel and parent are plain aliases for panel and this.
		final JPanel statusPanel = panel;
		final KillerPlayerPanel parent = this;

		final JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		buttonPanel.setLayout(new GridBagLayout());
		buttonConstraints.fill = GridBagConstraints.NONE;
		buttonConstraints.gridwidth = 1;
		buttonConstraints.gridheight = 1;
		buttonConstraints.weightx = 1.0;
		buttonConstraints.gridy = 0;
		buttonConstraints.anchor = GridBagConstraints.WEST;

		parent.statusLabel = new JLabel();
		parent.statusLabel.setFont(GameView.smallFont);
		buttonPanel.add(parent.statusLabel, buttonConstraints);

		// The toggle is added only for this client's own player, and only outside private rooms.
		if (parent.isLocal
				&& !parent.table.getRoom().isPrivate()) {
			buttonConstraints.gridx++;
			buttonConstraints.anchor = GridBagConstraints.EAST;
			parent.autoButton = HyperlinkButton.createStyled("", "Automatically start new games",
					GameView.smallFont, GameView.lightGray);

			// Building the local row always turns the ScorePanel's auto-play off and shows "off".
			parent.setAutoStart(false);
			parent.autoButton.addActionListener(parent);
			buttonPanel.add(parent.autoButton, buttonConstraints);
		}

		statusPanel.add(buttonPanel, constraints);

		// add shot label
		scoreLabel = new JLabel();
		scoreLabel.setFont(GameView.mediumFont);
		constraints.anchor = GridBagConstraints.NORTHEAST;
		constraints.insets = new Insets(0, 0, 0, 3);
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.weightx = 0.0;
		constraints.gridx++;
		constraints.fill = GridBagConstraints.NONE;
		panel.add(scoreLabel, constraints);
	}

	private void setAutoStart(boolean auto) {
		game.setAutoPlay(auto);
		if (auto) {
			autoButton.setText("auto");
		} else {
			autoButton.setText("off");
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// A failure in the toggle is logged and not rethrown, so the Swing event thread keeps
		// running.
		try {
			if (e.getSource().equals(autoButton)) {
				setAutoStart(!game.isAutoPlay());
			}
		} catch (Exception ex) {
			table.logException("Problem during killer score button press", ex);
		}
	}

	protected final void updateView() {
		GameUtil.assertEdt();

		if (panel == null) {
			buildPanel();
		}

		// Order of priority: the player on turn is highlighted first, then a player who is out
		// during active play, then the default colour.
		if (turnActive) {
			panel.setBackground(table.getCurrentTheme().getHighlight());
		} else if (!isAlive() && game.isActiveOnly()) {
			panel.setBackground(dangerColour);
		} else {
			// grey and alive : default
			panel.setBackground(table.getCurrentTheme().getBlack());
		}

		titleLabel.setForeground(table.getCurrentTheme().getPrimary1());

		// Outside active play the row shows whether the player has clicked to start.
		if (!game.isActiveOnly()) {
			if (waiting) {
				statusLabel.setText("waiting");
			} else {
				statusLabel.setText("clicked!");
			}
		} else {
			String status;
			// For example, 3 lives shows "3 lives", 1 shows "1 life" and 0 shows "killed!".
			if (lives.getValue() == 0) {
				status = "killed!";
			} else if (lives.getValue() == 1) {
				status = "1 life";
			} else {
				status = lives.getValue() + " lives";
			}
			statusLabel.setText(status);
		}

		// The countdown shows only on the row whose turn it is.
		if (turnActive && shotTime != -1) {
			scoreLabel.setText(GameView.formatTime(shotTime));
		} else {
			scoreLabel.setText(null);
		}

		// Sizes are set again on every refresh. The height comes from ScorePanel.getPanelHeight.
		panel.setMinimumSize(new Dimension(120, ScorePanel.getPanelHeight()));
		panel.setPreferredSize(new Dimension(190, ScorePanel.getPanelHeight()));
	}

	/**
	 * Lives and waiting are not reset here. Lives are set separately through setLives.
	 */
	public final void reset() {
		turnActive = false;

		shots = 0;
		pots = 0;
		safeShots = 0;
		safeHits = 0;
		fouls = 0;
	}

	public final void setLives(int lives) {
		this.lives.setValue(lives);
	}

	public final int getLives() {
		return lives.getValue();
	}

	public final void addLife() {
		lives.add(1);
	}

	public final void loseLife() {
		// Any life loss is also recorded as a foul, so fouls equals the number of loseLife calls
		// since reset.
		lives.decrement();
		fouls++;
	}

	public final void addShot() {
		shots++;
	}

	public final void addPot() {
		pots++;
	}

	public final void addSafeShot() {
		safeShots++;
	}

	public final void addSafeHit() {
		safeHits++;
	}

	public final String getSummary() {
		return formatSummary(false);
	}

	public final String formatSummary(boolean detailed) {
		final String shotSummary = "potted " + pots + " of " + shots;
		final String safetySummary = "safe " + safeHits + " of " + safeShots;
		final String livesSummary = lives.getValue() == 1 ? "1 life" : lives.getValue() + " lives";
		String scoreSummary;
		// Detailed form, used in the win message, for example "(2 lives, potted 5 of 9, safe 1 of
		// 3)". In the other form only a player who is out gets the full stats. A player still in
		// gets just the count, for example "(2)".
		if (detailed) {
			scoreSummary = livesSummary + ", " + shotSummary + ", " + safetySummary;
		} else if (lives.getValue() == 0) {
			// For example, a player who is out with 2 pots in 5 shots and 1 safe hit from 2 safe
			// shots gives "(killed! potted 2 of 5, safe 1 of 2)".
			scoreSummary = "killed! " + shotSummary + ", " + safetySummary;
		} else {
			scoreSummary = String.valueOf(lives.getValue());
		}

		return "(" + scoreSummary + ")";
	}

	public final boolean isAlive() {
		return lives.getValue() > 0;
	}

	public final int getPots() {
		return pots;
	}

	public final int getShots() {
		return shots;
	}

	public final int getSafeShots() {
		return safeShots;
	}

	public final int getSafeHits() {
		return safeHits;
	}

	public final int getFouls() {
		return fouls;
	}

	public final boolean isWaiting() {
		return waiting;
	}

	/**
	 * Clearing the flag also sets turnActive, so a player who has clicked to start is highlighted
	 * until setTurn(false).
	 */
	public final void setWaiting(boolean waiting) {
		this.waiting = waiting;
		if (!waiting) {
			turnActive = true;
		}
	}

	public final void clearShotTime() {
		// The label keeps its text until the next updateView or setShotTime.
		shotTime = -1;
	}

	public final void setShotTime(int time) {
		GameUtil.assertEdt();
		if (panel == null) {
			buildPanel();
		}
		// The time is stored so a later updateView can redraw it.
		shotTime = time;
		if (turnActive && time != -1) {
			scoreLabel.setText(GameView.formatTime(time));
		} else {
			scoreLabel.setText(null);
		}
	}

	public final void setTurn(boolean turn) {
		turnActive = turn;
	}

	public final boolean isLocal() {
		return isLocal;
	}

	public final PlayerBasic getPlayer() {
		return player;
	}

	/**
	 * Removes and returns one row, so repeated calls never pick the same row twice. For example,
	 * size 4 and nextDouble 0.99 give index 3. An empty list makes remove throw
	 * IndexOutOfBoundsException.
	 */
	public static KillerPlayerPanel pickRandom(List playerGUIs, Random rand) {
		return (KillerPlayerPanel) playerGUIs.remove((int)(rand.nextDouble() * playerGUIs
				.size()));
	}
}
