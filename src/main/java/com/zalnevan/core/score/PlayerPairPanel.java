/*
 * Builds the scoreboard view for a two-player match. A title block with the room name and a
 * subtitle sits beside a left and a right PlayerScorePanel, with an optional RankScorePanel timer
 * between them. The Swing panel is built lazily on the event dispatch thread by getPanel or
 * updateValues, and updateValues re-reads the room name and refreshes every child panel. Most
 * setters forward the same call to both sides. The concede and retake flags go only to the first
 * seated side.
 */
package com.zalnevan.core.score;

import com.zalnevan.client.GameMessageManager;
import com.zalnevan.engine.GameUtil;
import com.zalnevan.engine.GameView;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;

import s.PlayerBasic;

public final class PlayerPairPanel extends GameView {
	// component fields
	private final String title;
	/**
	 * When this is null the subtitle falls back to title, and a non-null value replaces it.
	 */
	private String statusText;

	// player panels
	private final PlayerScorePanel leftPlayer, rightPlayer;

	// timer panel
	private final RankScorePanel timerPanel;

	// graphical components
	private JLabel nameLabel;
	private JLabel subtitleLabel;

	public PlayerPairPanel(GameMessageManager table, String title, PlayerBasic left,
						   PlayerBasic right, boolean partisan, boolean showTimer) {
		super(table);
		this.title = title;

		// The fourth argument is false for the left side and true for the right side.
		this.leftPlayer = new PlayerScorePanel(left, this, table, false, partisan);
		this.rightPlayer = new PlayerScorePanel(right, this, table, true, partisan);

		// Without a timer the field stays null, and applyGameTimer then throws.
		if (showTimer) {
			timerPanel = new RankScorePanel(this, table);
		} else {
			timerPanel = null;
		}
	}

	@Override
	public final JPanel getPanel() {
		if (panel == null) {
			buildPanel();
		}
		return panel;
	}

	private void buildPanel() {
		GameUtil.assertEdt();

		panel = new JPanel();
		final GridBagConstraints constraints = new GridBagConstraints();
		panel.setLayout(new GridBagLayout());

		final JPanel namePanel = new JPanel();
		final GridBagConstraints gbc = new GridBagConstraints();
		namePanel.setLayout(new GridBagLayout());

		// The room name is read again on each updateValues, so a rename shows on the next refresh.
		nameLabel = new JLabel(host.getRoom().getRoomName());
		nameLabel.setForeground(host.getCurrentTheme().getPrimary1());
		nameLabel.setFont(titleFont);
		gbc.gridx = gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		namePanel.add(nameLabel, gbc);

		subtitleLabel = new JLabel(title);
		subtitleLabel.setFont(smallBoldFont);
		gbc.gridy++;
		namePanel.add(subtitleLabel, gbc);
		// The title block is fixed at 200 by 42 for both minimum and preferred size.
		namePanel.setMinimumSize(new Dimension(200, 42));
		namePanel.setPreferredSize(new Dimension(200, 42));

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 5, 0, 10);
		panel.add(namePanel, constraints);

		constraints.gridy = 0;
		constraints.weightx = 0.0;
		// Column order is title block, left player, timer if present, then right player.
		constraints.gridx++;
		constraints.insets = new Insets(0, 0, 0, 5);
		constraints.anchor = GridBagConstraints.EAST;
		panel.add(leftPlayer.getPanel(), constraints);

		if (timerPanel != null) {
			constraints.gridx++;
			panel.add(timerPanel.getPanel(), constraints);
		}

		constraints.gridx++;
		panel.add(rightPlayer.getPanel(), constraints);
	}

	@Override
	public final void onShow() {
		update();
	}

	@Override
	public final void init() {
		update();
	}

	@Override
	public final void setStatus(String status) {
		// A null status repeated while already null does not trigger an update. Any other value,
		// even one unchanged, does.
		if (statusText == null && status == null) {
			return;
		}
		statusText = status;
		update();
	}

	@Override
	public final void updateValues() {
		GameUtil.assertEdt();

		if (panel == null) {
			buildPanel();
		}
		nameLabel.setText(host.getRoom().getRoomName());
		nameLabel.setForeground(host.getCurrentTheme().getPrimary1());
		if (statusText != null) {
			subtitleLabel.setText(statusText);
		} else {
			subtitleLabel.setText(title);
		}
		// Both sides refresh after the title, and then the timer if there is one.
		leftPlayer.updateValues();
		rightPlayer.updateValues();
		if (timerPanel != null) {
			timerPanel.refresh();
		}
	}

	public final void setPlayerInfo(boolean leftHighlighted, String left, boolean rightHighlighted,
									String right) {
		leftPlayer.setStatus(leftHighlighted, left);
		rightPlayer.setStatus(rightHighlighted, right);
	}

	public final void setPlayerText(String left, String right) {
		leftPlayer.setScore(left);
		rightPlayer.setScore(right);
	}

	public final void setScores(int left, int right) {
		leftPlayer.setScore(String.valueOf(left));
		rightPlayer.setScore(String.valueOf(right));
	}

	@Override
	public final void applyCountdown(int shotTimeRemaining) {
		leftPlayer.setShotTime(shotTimeRemaining);
		rightPlayer.setShotTime(shotTimeRemaining);
	}

	@Override
	public final void reset() {
		// This does the same reset as setAutoStart(true) and also clears both photos.
		leftPlayer.reset(true);
		rightPlayer.reset(true);
		leftPlayer.setPhoto(null);
		rightPlayer.setPhoto(null);
	}

	public final void setConcedePending(boolean pending) {
		// Only the first side whose isSeated() returns true is changed. If the left side matches, the
		// right side is left alone.
		if (leftPlayer.isSeated()) {
			leftPlayer.setConcedePending(pending);
		} else if (rightPlayer.isSeated()) {
			rightPlayer.setConcedePending(pending);
		}
	}

	/**
	 * Follows the same first-seated-side rule as setConcedePending.
	 */
	public final void setRetakePending(boolean pending) {
		if (leftPlayer.isSeated()) {
			leftPlayer.setRetakePending(pending);
		} else if (rightPlayer.isSeated()) {
			rightPlayer.setRetakePending(pending);
		}
	}

	/**
	 * The auto flag is passed straight to each side's reset.
	 */
	public final void setAutoStart(boolean auto) {
		leftPlayer.reset(auto);
		rightPlayer.reset(auto);
	}

	public final void setLeftAvatar(BufferedImage image) {
		leftPlayer.setPhoto(image);
	}

	public final void setRightAvatar(BufferedImage image) {
		rightPlayer.setPhoto(image);
	}

	@Override
	public final void applyGameTimer(int frameSeconds, int powerPlaySeconds) {
		// The message names a different method than this one.
		if (timerPanel == null) {
			throw new RuntimeException("setGameTimerWithNewValues called but timer panel is null");
		}
		timerPanel.setTimes(frameSeconds, powerPlaySeconds);
	}
}
