package com.zalnevan.client;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import com.zalnevan.engine.GameView;
import s.GameSessionDetails;
import s.Message.MessageBuilder;
import s.MessageType;

/**
 * Start panel shown over the table before a game when auto play is off. The start button sends
 * the dashboard's turn token and removes the panel; without a press the game starts when the
 * countdown shown by updateCountdown runs out.
 */
public final class NewGamePanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	public static final Dimension PANEL_SIZE = new Dimension(300, 130);

	private final GameMessageManager host;
	private final JLabel countdownLabel = new JLabel(" ", SwingConstants.CENTER);
	private final JButton startButton = new JButton("Start game");

	public NewGamePanel(final GameMessageManager host, final GameSessionDetails details) {
		this.host = host;
		setLayout(new GridLayout(3, 1));
		final JLabel titleLabel = new JLabel(details.getGameTitle(), SwingConstants.CENTER);
		titleLabel.setFont(GameView.mediumFont);
		add(titleLabel);
		add(countdownLabel);
		startButton.addActionListener(this);
		add(startButton);
	}

	public final void updateCountdown(final int seconds) {
		countdownLabel.setText("Starts automatically in " + GameView.formatTime(seconds));
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		host.enqueueMessage(new MessageBuilder(MessageType.CLIENT_INITIATED_PRESS_START_GAME).setKey(host.getDashboard().getTurnToken()).build(), true);
		host.hideGamePanel();
	}
}
