package com.zalnevan.client;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import com.zalnevan.client.theme.AbstractTheme;
import com.zalnevan.engine.GameUtil;
import com.zalnevan.engine.ProfanityFilter;
import s.Message;
import s.MessageType;
import s.PlayerBasic;

/**
 * Contains chat UI elements.
 * 
 * @see JPanel
 * @see ActionListener
 * @see FocusListener
 */
public final class ChatPanel extends JPanel implements ActionListener, FocusListener {

	private static final long serialVersionUID = 18107;
	protected static final Color DEFAULT_BACKGROUND_COLOR = new Color(60, 72, 70);
	/**
	 * Smoothed gap between sends, in the same units as the 10000 limit. It starts at 10000, so a
	 * first message is never rejected for rate.
	 */
	private double averageLatency = 10000;
	private int repeatCount;
	private long lastSendTime;
	/**
	 * Last message sent from this panel.
	 */
	private String lastMessage;
	/**
	 * Whether a message has been received with the spoken flag set.
	 */
	private boolean spoken;
	/**
	 * Current client reference
	 */
	private final GameClientView client;
	/**
	 * Underlying messagePane reference
	 */
	private final MessagePane messagePane;
	/**
	 * Text field to facilitate message writing from local client.
	 */
	private final JTextField inputField;
	/**
	 * Who gets this message?
	 */
	private final PlayerBasic recipient;
	/**
	 * Does the filter mask e-mail addresses too?
	 */
	private final boolean blockEmails;
	/**
	 * Are the guests permitted to PM one-on-one?
	 */
	private final boolean allowGuestPm;
	/**
	 * Whether the input field has been focused and its initial text cleared.
	 */
	private final AtomicBoolean focused = new AtomicBoolean();
		
	/**
	 * Main constructor - intitialises chat component panel elements and
	 * container population.
	 * 
	 * @param client reference to local client
	 * @param messageText initial content of the input field
	 * @param recipient the recipient of any messages sent through the instance
	 * @param allowGuestPm whether guests may start a private chat here
	 * @param blockEmails whether e-mail addresses are masked too
	 */
	public ChatPanel(GameClientView client, String messageText, PlayerBasic recipient, 
			boolean allowGuestPm, boolean blockEmails) {
		GameUtil.assertEdt();
		this.client = client;
		this.recipient = recipient;
		this.allowGuestPm = allowGuestPm;
		this.blockEmails = blockEmails;
		
		messagePane = new MessagePane(client);
		
		JScrollPane scrollPane = new JScrollPane(messagePane);
		scrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		inputField = new JTextField(40);
		inputField.setDocument(new MaxLengthDocument(180));
		inputField.addActionListener(this);
		inputField.addFocusListener(this);
		// Stays disabled until setInputEnabled(true).
		inputField.setEnabled(false);
		// The initial text is a prompt, and the first focus clears it.
		inputField.setText(messageText);

		messagePane.applyTheme(client.getCurrentTheme());
		inputField.setForeground(client.getCurrentTheme().getSecondary3());
		
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(new GridBagLayout());
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(4, 4, 0, 4);
		gbc.anchor = GridBagConstraints.CENTER;
				
		// gridy is incremented before each add, so row 0 stays empty, the scroll pane sits in row
		// 1 and the input in row 2.
		gbc.gridy++;
		gbc.weightx = 1;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(scrollPane, gbc);
		
		gbc.gridy++;
		gbc.weighty = 0.0;
		add(inputField, gbc);
	}

	/**
	 * Apply appropriate GUI theme to the local instance.
	 * 
	 * @param theme object
	 */
	public final void applyTheme(AbstractTheme theme) {
		GameUtil.assertEdt();
		if (focused.get()) {
			inputField.setForeground(theme.getSecondary2());
		}
		else {
			inputField.setForeground(theme.getSecondary3());
		}
		messagePane.applyTheme(theme);
	}
	
	/**
	 * @return the smallText variable
	 */
	public final boolean isSmallText() {
		return messagePane.isSmallText();
	}
	
	/**
	 * @param smallText boolean
	 */
	public final void setSmallText(boolean smallText) {
		messagePane.setSmallText(smallText);
	}
	
	/**
	 * @param inputEnabled boolean
	 */
	public final void setInputEnabled(boolean inputEnabled) {
		GameUtil.assertEdt();
		inputField.setEnabled(inputEnabled);
	}
	
	/**
	 * @param message
	 * @param spoken
	 * @see MessagePane#addMessage(Message)
	 */
	public final void addMessage(Message message, boolean spoken) {
		messagePane.addMessage(message);
		if (spoken) {
			this.spoken = true;
		}
	}

	/**
	 * @return the chatPartners
	 * @see MessagePane#getChatPartners()
	 */
	public final List getChatPartners() {
		return messagePane.getChatPartners();
	}

	/**
	 * @param player object
	 * @return the transcriptHtml
	 * @see MessagePane#getTranscriptHtml(PlayerBasic)
	 */
	public final String getTranscriptHtml(PlayerBasic player) {
		return messagePane.getTranscriptHtml(player);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// only react to the input field
		if (e.getSource().equals(inputField)) {
			sendMessage(false,false);
		}
	}

	/**
	 * @param fe FocusEvent to be recognised by instance
	 */
	@Override
	public final void focusGained(FocusEvent fe) {
		// Only the first focus clears the prompt and switches colour. Later focus keeps any typed
		// text.
		if (focused.get() == false) {
			focused.set(true);
			inputField.setText("");
			inputField.setForeground(client.getCurrentTheme().getSecondary2());
		}
	}

	/**
	 * @param fe FocusEvent ignored by instance
	 */
	@Override
	public final void focusLost(FocusEvent fe) {
	}

	/**
	 * @param announcement whether to send the text as an announcement
	 * @param global whether the announcement goes to all users
	 */
	final void sendMessage(boolean announcement, boolean global) {
		boolean rejected = false;
		String message = "";
		// Before the first focus the field still holds the prompt, so nothing is sent.
		if (focused.get()) {
			message = inputField.getText().trim();
			inputField.setText("");
		}
		if (message.length() > 0) {
			boolean swearing = false;
			if (message.length() > 180) {
				message = message.substring(0, 180);
			}
			String messageTrimmed = message;
			message = ProfanityFilter.censor(message, blockEmails);
			// swearing is set only when the filter changed the text.
			if (!message.equals(messageTrimmed)) {
				swearing = true;
			}
			long now = GameUtil.getTimeMillis();
			long timeDiff = now - lastSendTime;
			// Gaps outside 0 to 10000, including a clock going backwards, reset the average to
			// 10000.
			if (timeDiff >= 0 && timeDiff <= 10000) {
				// Each new gap has weight 1/4. With back-to-back sends (gap 0) the average runs
				// 10000, 7500, 5625, 4219, 3164, 2373, so the sixth message of a burst is
				// rejected.
				averageLatency = ((averageLatency * 3) + timeDiff) / 4;
			}
			else {
				averageLatency = 10000;
			}
			if (averageLatency < 2500) {
				rejected = true;
			}
			// Staff skip only the repeat check. The rate check above still applies to them.
			if (!client.getPlayer().getType().isStaff()) {
				if (message.equals(lastMessage)) {
					repeatCount++;
					// The count starts at 1 for new text, so the fifth identical message in a row
					// is rejected once it has at least 10 characters.
					if (repeatCount >= 5 && message.length() >= 10) {
						rejected = true;
					}
				}
				else {
					repeatCount = 1;
				}
			}
			// These are updated even for rejected or blocked messages, so repeated attempts keep
			// pulling the average down.
			lastSendTime = now;
			lastMessage = message;
			// A blocked message is shown only in this pane and never sent. The spam count below
			// still runs.
			if (recipient == null && client.getPlayer().getType().isGuest()
					&& !client.getCurrentRoom().isGame()) {
				client.onGuestChatBlocked();
				showLocalComment(
						"Sorry, you are currently logged in as a guest and can not chat in this room");
			}
			else if (recipient != null && client.getPlayer().getType().isGuest()
					&& !allowGuestPm && !spoken && !recipient.getType().isStaff()) {
				showLocalComment(
						"Sorry, guests can not start private chat - please register to gain full abilities");
			}
			else if (rejected) {
				showLocalComment(
						"No spamming please!");
			}
			else if (announcement) {
				MessageType type;
				if (global) {
					type = MessageType.ANNOUNCEMENT;
				} else {
					type = MessageType.ROOM_ANNOUNCEMENT;
				}
				client.sendToNet(new Message.MessageBuilder(type).setDetail(message).build(),true);
			}
			else {
				// A null recipient sends the chat to the room, otherwise it goes to that player.
				client.sendToNet(new Message.MessageBuilder(MessageType.CHAT).setPlayer(recipient)
						.setDetail(message).build(),true);
			}
			if (rejected || swearing) {
				client.countChatSpam(rejected, swearing);
			}
		}
	}

	/**
	 * Adds the text to this pane only, as an unlabeled line, without sending it.
	 */
	private void showLocalComment(String text) {
		messagePane.addMessage(new Message.MessageBuilder(
				MessageType.FREE_TEXT_COMMENT).setDetail(text).build());
	}

	/**
	 * @return the spoken
	 */
	public final boolean hasSpoken() {
		return spoken;
	}

	/**
	 * Request focus for the input field.
	 */
	public final void focusInput() {
		inputField.requestFocus();
	}
}
