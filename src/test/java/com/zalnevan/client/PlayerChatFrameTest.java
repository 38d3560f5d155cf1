package com.zalnevan.client;

import static com.zalnevan.client.FunkyClientTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import s.Message;
import s.MessageType;
import s.PlayerBasic;
import s.PlayerType;

/**
 * The private chat window's complaint and moderate buttons, on the real client as seen by a
 * logged-in player.
 */
public class PlayerChatFrameTest {

	private final PlayerBasic bob = new PlayerBasic("bob", PlayerType.MEMBER, (byte) 0);
	private final List<Message> sent = new ArrayList<>();
	private FunkySnookerApplication window;
	private PlayerChatFrame frame;

	@Before
	public void openClient() throws Exception {
		SwingUtilities.invokeAndWait(() -> window = new FunkySnookerApplication());
		SwingUtilities.invokeAndWait(() -> {});
	}

	@After
	public void closeClient() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame.dispose();
			window.dispose();
		});
	}

	/**
	 * The real client, logged in as the given player, with messages for the server kept here. The
	 * frame is opened here rather than by the client, so the client is not told when it closes.
	 */
	private GameClientView loggedInAs(final PlayerBasic local) {
		final FunkyClient client = window.canvas;
		return (GameClientView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GameClientView.class },
				(proxy, method, args) -> {
					if (method.getName().equals("sendToNet")) {
						sent.add((Message) args[0]);
						return null;
					}
					if (method.getName().equals("getPlayer")) {
						return local;
					}
					if (method.getName().equals("removePlayer")) {
						return null;
					}
					try {
						return method.invoke(client, args);
					} catch (final InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	private void openChatWith(final GameClientView view) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame = new PlayerChatFrame(view, bob, null, true, false);
			frame.setVisible(true);
		});
	}

	private void click(final String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final AbstractButton button = button(frame.getContentPane(), text);
			assertTrue(text, button != null && button.isShowing() && button.isEnabled());
			button.doClick();
		});
	}

	/** Job 18: a complaint needs something written by the player, and only one goes per 2 minutes. */
	@Test
	public void complaintNeedsTextAndWaitsTwoMinutes() throws Exception {
		openChatWith(loggedInAs(new PlayerBasic("ann", PlayerType.MEMBER, (byte) 0)));

		click("send complaint");
		click("send");
		assertTrue("bob wrote nothing, so nothing is sent", sent.isEmpty());

		SwingUtilities.invokeAndWait(() -> frame.appendMessage(
				new Message.MessageBuilder(MessageType.CHAT_FROM).setPlayer(bob).setDetail("rude words").build(), false));
		click("send complaint");
		click("send");
		assertEquals(1, sent.size());
		final Message complaint = sent.get(0);
		assertEquals(MessageType.COMPLAINT_ABOUT_USER, complaint.getType());
		assertEquals("bob", complaint.getPlayer().getName());
		assertTrue(complaint.getDetail().contains("rude words"));

		// A second complaint at once is refused before the form opens.
		click("send complaint");
		SwingUtilities.invokeAndWait(() -> assertNull(button(frame.getContentPane(), "send")));
		assertEquals(1, sent.size());
	}

	/** Job 19: a moderator boots a player with a reason; cancel sends nothing and keeps the chat open. */
	@Test
	public void moderatorBootsWithReason() throws Exception {
		openChatWith(loggedInAs(new PlayerBasic("mo", PlayerType.MODERATOR, (byte) 0)));

		click("boot player");
		click("cancel");
		assertTrue(sent.isEmpty());
		SwingUtilities.invokeAndWait(() -> assertTrue(frame.isDisplayable()));

		click("boot player");
		click("boot");
		click("spamming");
		click("confirm");
		assertEquals(1, sent.size());
		final Message moderate = sent.get(0);
		assertEquals(MessageType.MODERATE, moderate.getType());
		assertEquals("bob", moderate.getPlayer().getName());
		assertTrue(moderate.getDetail().contains("PM Window"));
		SwingUtilities.invokeAndWait(() -> assertFalse(frame.isDisplayable()));
	}
}
