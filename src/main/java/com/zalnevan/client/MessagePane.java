package com.zalnevan.client;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import com.zalnevan.client.theme.AbstractTheme;
import com.zalnevan.engine.GameUtil;
import s.Message;
import s.MessageType;
import s.PlayerBasic;

/**
 * Text pane that shows chat messages with themed colours and
 * clickable links.
 * 
 * @see JTextPane
 * @see ComponentListener
 */
public final class MessagePane extends JTextPane implements ComponentListener {

	private static final long serialVersionUID = 18107;
	public static final Integer NORMAL_FONT_SIZE = 12;
	public static final Integer SMALL_FONT_SIZE = 10;
	
	/**
	 * Underlying model reference
	 */
	protected final GameClientView client;
	/**
	 * Private collection of messages for instance.
	 */
	private final List messages = new ArrayList();
	/**
	 * Whether we are writing in small text or not.
	 */
	private final AtomicBoolean smallText = new AtomicBoolean(false);
	
	/**
	 * Main constructor - stores the client reference and makes the
	 * pane read-only.
	 * 
	 * @param client object
	 */
	public MessagePane(GameClientView client) {
		this.client = client;
		this.setEditable(false);
		this.addComponentListener(this);
	}
	
	/**
	 * Apply given theme to the underlying instance.
	 * 
	 * @param theme object
	 */
	public final void applyTheme(AbstractTheme theme) {
		this.setBackground(theme.getBlack());
		this.reformatMessages();
	}
	
	/**
	 * Set boolean on whether we are using small text.
	 * 
	 * @param smallText boolean
	 */
	final void setSmallText(boolean smallText) {
		this.smallText.set(smallText);
		this.reformatMessages();
	}
	
	/**
	 * Add given message to the underlying instance list and take
	 * action to persist the message as appropriate.
	 * 
	 * @param message object
	 */
	public final void addMessage(Message message) {
		// Only the event dispatch thread touches the list and the document. Calls from other
		// threads are re-posted with invokeLater and handled later, in posting order.
		if (SwingUtilities.isEventDispatchThread()) {
			synchronized (messages) {
				messages.add(message);
				// Past 200 entries the oldest 100 are dropped and the whole document is rebuilt,
				// so the list holds 101 to 200 messages. For example, the 201st message leaves
				// 101.
				if (messages.size() > 200) {
					for (int i = 0; i < 100; i++) {
						messages.remove(0);
					}
					reformatMessages();
				}
				else {
					// Below the cap, only the new message is appended, which avoids a full
					// rebuild.
					appendFormattedMessage(message);
				}
			}
		}
		else {
			SwingUtilities.invokeLater(new AppendMessageTask(this, message));
		}
	}
	
	/**
	 * Clear and reformat all messages in the current collection.
	 */
	public final void reformatMessages() {
		// Same thread rule as addMessage. Off-thread calls are queued on the event dispatch
		// thread.
		if (SwingUtilities.isEventDispatchThread()) {
			synchronized (messages) {
				try {
					// The document is emptied before every stored message is replayed in list
					// order. This picks up a new theme or text size.
					getDocument().remove(0, getDocument().getLength());
				} catch (BadLocationException e) {
					client.reportWarning("Problem when clearing dialog");
				}
				Iterator messageList = messages.iterator();
				while (messageList.hasNext()) {
					Message nextMessage = (Message) messageList.next();
					appendFormattedMessage(nextMessage);
				}
			}
		}
		else {
			SwingUtilities.invokeLater(new ReformatMessagesTask(this));
		}
	}

	/**
	 * Append the formatted text representation of the given message to 
	 * the document.
	 * 
	 * @param message object
	 */
	private void appendFormattedMessage(Message message) {
		AbstractTheme theme = client.getCurrentTheme();
		switch (message.getType()) {
		case CHAT:
			// Own chat is told apart with equals on the player objects. Own lines get a plain
			// label, and other players' names become a member link.
			if (client.getPlayer().equals(message.getPlayer())) {
				// Chat message written by the current player
				appendLabeled(theme.getSecondary1(), message.getPlayer().getName(), theme.getSecondary2(), 
						message.getDetail(), true);
			}
			else {
				// Chat message from another player, whose name becomes a link
				PlayerBasic player = message.getPlayer();
				LinkType linkType = LinkType.MEMBER_LINK;
				String messageBody = message.getDetail();
				Color fontColor = theme.getPrimary3();
				Color linkColor = theme.getPrimary2();
				// The button text comes from toLink, so a name "A B" gives "MEMBER:A~B". Spaces
				// are kept out of the token that a link is built from.
				LinkButton linkButton = new LinkButton(linkType.toLink(player.getName()), linkType, linkColor, client, 
						getFontMetrics(getFont()), smallText.get());
				try {
					// This newline is inserted even when the document is empty, unlike the check
					// in appendPlain and appendLinked.
					getDocument().insertString(getDocument().getLength(), "\n", SimpleAttributeSet.EMPTY);
				} catch (BadLocationException e) {
					client.reportError("Unable to insert string", e, false);
				}
				// insertComponent puts the button at the caret, so the caret is moved to the end
				// first.
				setCaretPosition(getDocument().getLength());
				insertComponent(linkButton);
				// Passing true means the base matchesLink ignores prefixed links, so
				// player-written text cannot produce action buttons.
				appendWithLinks(false, fontColor, ": " + messageBody, true);
			}
			break;
		case CHAT_FROM:
			// Private message from another player
			appendLabeled(theme.getPrimary2(), message.getPlayer().getName(), theme.getPrimary3(), 
					message.getDetail(), true);
			break;
		case CHAT_TO:
			// Private message from the current player
			appendLabeled(theme.getSecondary1(), client.getPlayer().getName(), theme.getSecondary2(), 
					message.getDetail(), true);
			break;
		case SYSTEM_COMMENT:
			// Message from the "SYSTEM"
			appendLabeled(theme.getPrimary1(), "SYSTEM", theme.getPrimary1(), message.getDetail(), false);
			break;
		case TOURNAMENT_MESSAGE:
		case TOURNAMENT_INVITE_ALERT:
		case NEW_TOURNAMENT_ALERT:
		case TOURNAMENT_JOIN_MESSAGE:
			// Tournament reminder or advertisement
			appendLabeled(theme.getFocus(), "TOURNAMENT", theme.getHighlight(), message.getDetail(), false);
			break;
		case TIP:
			// Tip message
			appendLabeled(theme.getPrimary1(), "TIP", theme.getPrimary1(), message.getDetail(), false);
			break;
		case RESULT_INFO:
			// Result message
			appendLabeled(theme.getPrimary1(), "RESULT", theme.getPrimary1(), message.getDetail(), false);
			break;
		case TEMP_FRIEND_MINUS:
		case FREE_TEXT_COMMENT:
		case FREE_TEXT_COMMENT_TO_PM:
		case STATS_MESSAGE:
		case IGNORE:
		case PM_INFO_MESSAGE_IF_OPEN:
		case PM_INFO_MESSAGE:
			// Shown as a plain line without a label
			appendLine(theme.getPrimary1(), message.getDetail());
			break;
		case ANNOUNCEMENT:
			// Format an ANNOUNCEMENT message
			appendLabeled(theme.getFocus(), "ANNOUNCEMENT", theme.getHighlight(), message.getDetail(), false);
			break;
		case ROOM_ANNOUNCEMENT:
			// Format a room announcement from a moderator
			appendLabeled(theme.getFocus(), "MODERATOR", theme.getHighlight(), message.getDetail(), false);
			break;
		case GAME_INFO:
			// Format a game info message
			appendLabeled(theme.getDisabled(), "GAME", theme.getControlText(), message.getDetail(), false);
			break;
		// Unknown types are logged and then still shown, as a plain unlabeled line.
		default:
			// Don't know this message - just try and display it
			client.reportWarning("Unknown message type in appendFormattedMessage: " + message.getType());
			appendLine(theme.getPrimary1(), message.getDetail());
		}
	}

	/**
	 * Append a label followed by the given line.
	 * 
	 * @param labelColor color for label
	 * @param label text to appear
	 * @param lineColor color for line foreground
	 * @param line text to append
	 * @param bigLine whether the line was written by a player
	 */
	private void appendLabeled(Color labelColor, String label, Color lineColor, String line, boolean bigLine) {
		// The label always starts a new line, and the body follows on the same line in its own
		// colour.
		appendPlain(true, labelColor, label + ": ");
		appendWithLinks(false, lineColor, line, bigLine);
	}

	/**
	 * Append given line on a new line with 
	 * the given color.
	 * 
	 * @param lineColor color for line foreground
	 * @param line text to append
	 */
	private void appendLine(Color lineColor, String line) {
		appendWithLinks(true, lineColor, line, false);
	}

	/**
	 * Append the line, with links if any word is one.
	 * 
	 * @param newline
	 * @param lineColor color for line foreground
	 * @param line text to add
	 * @param link
	 */
	private void appendWithLinks(boolean newline, Color lineColor, String line, boolean link) {
		// The first pass only decides whether any token is a link. Lines without one take the
		// single-insert plain path.
		boolean isItALink = false;
		StringTokenizer words = new StringTokenizer(line);
		
		while (words.hasMoreTokens() && isItALink == false) {
			// only one piece needs to match
			String testWord = words.nextToken();
			if (LinkType.isLink(testWord, link)) {
				isItALink = true;
			}
		}
		if (isItALink) {
			appendLinked(newline, lineColor, line, link);
		}
		else {
			appendPlain(newline, lineColor, line);
		}
	}

	/**
	 * Append the line word by word, turning links into buttons.
	 * 
	 * @param newline
	 * @param lineColor color for line foreground
	 * @param line text to add
	 * @param link
	 */
	private void appendLinked(boolean newline, Color lineColor, String line, boolean link) {
		// A newline is added only when the document already has text, so the first line has no
		// blank line above it.
		int docPointer = getDocument().getLength();
		if (newline && docPointer > 0) {
			try {
				getDocument().insertString(docPointer, "\n", SimpleAttributeSet.EMPTY);
			} catch (BadLocationException e) {
				client.reportError("Unable to insert string", e, false);
			}
		}
		// One attribute set is built per call: the line colour plus font size 10 or 12, depending
		// on smallText.
		StyleContext context = StyleContext.getDefaultStyleContext();
		AttributeSet attributeSet = context.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, lineColor);
		if (smallText.get()) {
			attributeSet = context.addAttribute(attributeSet, StyleConstants.FontSize, SMALL_FONT_SIZE);
		}
		else {
			attributeSet = context.addAttribute(attributeSet, StyleConstants.FontSize, NORMAL_FONT_SIZE);
		}
		boolean firstWord = true;
		StringTokenizer words = new StringTokenizer(line);
		while (words.hasMoreTokens()) {
			String testWord = words.nextToken();
			// The line is split on whitespace, so runs of spaces, tabs or newlines in it come out
			// as single spaces.
			LinkType linkType = LinkType.findLink(testWord, link);
			if (linkType != null) {
				// A space goes before every token except the first, whether the token becomes a
				// button or plain text.
				if (firstWord == false) {
					try {
						getDocument().insertString(getDocument().getLength(), " ", attributeSet);
					} catch (BadLocationException e) {
						client.reportError("Problem inserting string", e, false);
					}
				}
				// Link buttons inside a line always use GameUtil.highlightColor, not the line
				// colour.
				LinkButton button = new LinkButton(testWord, linkType, GameUtil.highlightColor, 
						client, getFontMetrics(getFont()), smallText.get());
				// The caret must be at the end because insertComponent inserts at the caret.
				setCaretPosition(getDocument().getLength());
				insertComponent(button);
			}
			else {
				if (firstWord == false) {
					testWord = " " + testWord;
				}
				try {
					getDocument().insertString(getDocument().getLength(), testWord, attributeSet);
				} catch (BadLocationException e) {
					client.reportError("Problem inserting string", e, false);
				}
			}
			firstWord = false;
		}
		scrollToEnd();
	}

	/**
	 * Append the given line as plain text.
	 * 
	 * @param newline
	 * @param lineColor color for line foreground
	 * @param line text to add
	 */
	private void appendPlain(boolean newline, Color lineColor, String line) {
		// The insert position is read once, before the optional newline is prepended.
		int docPointer = this.getDocument().getLength();
		String testWord = line;
		// A newline prefix is added only when text already exists, so the first line has none.
		if (newline && docPointer > 0) {
			testWord = "\n" + line;
		}
		StyleContext context = StyleContext.getDefaultStyleContext();
		AttributeSet attributeSet = context.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, lineColor);
		if (smallText.get()) {
			attributeSet = context.addAttribute(attributeSet, StyleConstants.FontSize, SMALL_FONT_SIZE);
		}
		else {
			attributeSet = context.addAttribute(attributeSet, StyleConstants.FontSize, NORMAL_FONT_SIZE);
		}
		try {
			getDocument().insertString(docPointer, testWord, attributeSet);
		} catch (BadLocationException e) {
			client.reportError("Problem inserting string", e, false);
		}
		scrollToEnd();
	}

	/**
	 * Move the caret to the end of the document so it scrolls into view.
	 */
	private void scrollToEnd() {
		int docPointer = this.getDocument().getLength();
		// If the caret is already at the end, it is parked at 0 first, so the final call always
		// moves it and brings the end into view.
		if (this.getCaretPosition() == docPointer) {
			this.setCaretPosition(0);
		}
		this.setCaretPosition(docPointer);
	}

	/**
	 * @return the chatPartners
	 */
	public final List getChatPartners() {
		// Gives one name per CHAT or CHAT_FROM message, in list order and with duplicates kept.
		// The current player's own CHAT lines are included, and CHAT_TO lines are not.
		List chatPartners = new ArrayList();
		synchronized (messages) {
			for (Iterator mi = messages.iterator(); mi.hasNext();) {
				Message message = (Message) mi.next();
				if (message.getType() == MessageType.CHAT || message.getType() == MessageType.CHAT_FROM) {
					String playerName = message.getPlayer().getName();
					chatPartners.add(playerName);
				}
			}
		}
		return chatPartners;
	}
	
	/**
	 * @param player object
	 * @return the transcriptHtml string
	 */
	public final String getTranscriptHtml(PlayerBasic player) {
		// Lines from the given player, matched by name, are bold. Lines from the current player,
		// matched by equals, are italic. Player names are escaped like the text.
		StringBuffer s = new StringBuffer();
		synchronized (messages) {
			Iterator messagesList = messages.iterator();
			while (messagesList.hasNext()) {
				Message message = (Message) messagesList.next();
				// Every type falls back to its bare detail line.
				String detail = escapeHtml(message.getDetail());
				switch (message.getType()) {
				case CHAT:
				case CHAT_FROM:
					if (player.getName().equals(message.getPlayer().getName())) {
						s.append("<b>").append(escapeHtml(message.getPlayer().getName())).append(": ").append(detail)
								.append("</b><br/>\n");
					}
					else if (message.getPlayer().equals(client.getPlayer())) {
						s.append("<i>").append(escapeHtml(message.getPlayer().getName())).append(": ").append(detail)
								.append("</i><br/>\n");
					}
					else {
						s.append(escapeHtml(message.getPlayer().getName())).append(": ").append(detail).append("<br/>\n");
					}
					break;
				case CHAT_TO:
					s.append("<i>").append(escapeHtml(client.getPlayer().getName())).append(": ").append(detail).append("</i><br/>\n");
					break;
				default:
					s.append(detail).append("<br/>\n");
				}
			}
		}
		return s.toString();
	}

	/**
	 * @param text string
	 * @return the escaped html string
	 */
	private static String escapeHtml(String text) {
		// Letters, digits and the listed symbols are kept. '<', '>' and '&' become entities, and
		// every other character, newlines and tabs included, becomes '?'.
		final String symbols = " !\"$%^*()[]{};:'@#~,.?/\\|=-+_";
		// The capacity is 20% over the input length to leave room for entities. For example, 100
		// characters reserve 120.
		StringBuilder s = new StringBuilder(text.length() * 6 / 5);
		for (char c : text.toCharArray()) {
			if (Character.isLetterOrDigit(c) || symbols.indexOf(c) != -1) {
				s.append(c);
			}
			else if (c == '<') {
				s.append("&lt;");
			}
			else if (c == '>') {
				s.append("&gt;");
			}
			else if (c == '&') {
				s.append("&amp;");
			}
			else {
				s.append('?');
			}
		}
		return s.toString();
	}
	
	/**
	 * @return the smallText
	 */
	final boolean isSmallText() {
		return smallText.get();
	}

	@Override
	public final void componentResized(ComponentEvent e) {
		// Keeps the newest line in view after the pane is resized.
		scrollToEnd();
	}

	@Override
	public final void componentShown(ComponentEvent e) {
	}

	@Override
	public final void componentHidden(ComponentEvent e) {
	}

	@Override
	public final void componentMoved(ComponentEvent e) {
	}
}
