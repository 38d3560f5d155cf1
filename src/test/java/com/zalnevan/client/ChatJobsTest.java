package com.zalnevan.client;

import static com.zalnevan.client.FunkyClientTest.button;
import static com.zalnevan.client.FunkyClientTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;

import s.Message.MessageBuilder;
import s.MessageType;
import s.PlayerBasic;
import stub.WireClient;

/** Jobs 9, 13, 14, 16, 18, 19 and 20: chat, private chat, friends, find player, complaints and moderation, desktop clients against the stand-in and a wire client. */
public class ChatJobsTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** Job 9: room chat is masked, staff announce to the room, a burst is refused, and a swearing guest is warned, then booted. */
	@Test
	public void roomChatMasksAnnouncesAndStopsSpam() throws Exception {
		final WireClient bob = standIn.wire("bob");
		final FunkyClient mod = standIn.login("mod");
		type(mod.getChatArea(), "you shit");
		assertEquals("mod", bob.await(MessageType.CHAT, "you \u00bf\u00bf\u00bf\u00bf").getPlayer().getName());
		type(mod.getChatArea(), "a sh1t shot");
		bob.await(MessageType.CHAT, "a \u00bf\u00bf\u00bf\u00bf shot");
		FunkyClientTest.onEdt(() -> {
			text(mod.getChatArea()).setText("hello room");
			button(mod, "room").doClick();
		});
		bob.await(MessageType.ROOM_ANNOUNCEMENT, "mod: hello room");
		for (int i = 0; i < 6; i++) {
			type(mod.getChatArea(), "burst " + i);
		}
		assertTrue(paneText(mod).contains("No spamming please!"));

		FunkyClientTest.onEdt(() -> mod.logout());
		final FunkyClient guest = standIn.login("");
		for (int i = 0; i < 8; i++) {
			type(guest.getChatArea(), "shit " + i);
		}
		assertTrue(bob.await(MessageType.SYSTEM_COMMENT, null).getDetail().startsWith("guest1: Last warning"));
		waitUntil(() -> guest.getLoginState() == ClientState.LOGGED_OUT);
		assertTrue(paneText(guest).contains("guest1 was removed for repeated spamming or swearing"));
	}

	/** Jobs 13 and 16: find player opens the private chat, messages go both ways, closing tells the other side; find mod with none online. */
	@Test
	public void findPlayerOpensPrivateChatBothWays() throws Exception {
		final WireClient bob = standIn.wire("bob");
		final FunkyClient alice = standIn.login("alice");
		final PlayerChatFrame frame = find(alice, "bob");
		type(frame.getChatPanel(), "hi bob");
		assertEquals("alice", bob.await(MessageType.CHAT_FROM, "hi bob").getPlayer().getName());
		bob.poll(new MessageBuilder(MessageType.CHAT).setPlayer(alice.getPlayer()).setDetail("hi alice").build());
		waitUntil(() -> paneText(frame).contains("bob: hi alice"));

		FunkyClientTest.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		bob.await(MessageType.TEMP_FRIEND_MINUS, "alice has closed the chat window");

		FunkyClientTest.onEdt(() -> button(alice, "find player").doClick());
		FunkyClientTest.onEdt(() -> button(FunkyClientTest.find(alice, FriendSearchPanel.class), "find mod").doClick());
		waitUntil(() -> paneText(alice).contains("No moderators are online"));
	}

	/** Job 14: a friend added from the private chat window is listed as online at the next login. */
	@Test
	public void friendAddedInChatWindowIsListedAtNextLogin() throws Exception {
		standIn.wire("bob");
		final FunkyClient alice = standIn.login("alice");
		FunkyClientTest.onEdt(() -> {
			final List<PlayerList> lists = new ArrayList<PlayerList>();
			FunkyClientTest.collect(alice, PlayerList.class, lists);
			for (final PlayerList list : lists) {
				for (int i = 0; i < list.getModel().getSize(); i++) {
					if (list.getModel().getElementAt(i) instanceof PlayerBasic && "bob".equals(((PlayerBasic) list.getModel().getElementAt(i)).getName())) {
						list.setSelectedIndex(i);
					}
				}
			}
		});
		final PlayerChatFrame frame = chatFrame("bob");
		FunkyClientTest.onEdt(() -> button(frame.getContentPane(), "add to friends").doClick());
		waitUntil(() -> button(frame.getContentPane(), "remove friend") != null);

		FunkyClientTest.onEdt(() -> alice.logout());
		final FunkyClient again = standIn.login("alice");
		waitUntil(() -> paneText(again).contains("You have the following friends online: ") && button(again.getChatArea(), "bob") != null);
	}

	/** Job 20: the stand-in's tournament alert shows a "Join?" link that asks first, then enters the player and hides itself. */
	@Test
	public void tournamentAlertLinkJoinsAfterConfirm() throws Exception {
		final FunkyClient alice = standIn.login("alice");
		standIn.server.command("tournament Spring Cup");
		waitUntil(() -> button(alice.getChatArea(), "Join?") != null);
		final AbstractButton join = button(alice.getChatArea(), "Join?");
		FunkyClientTest.onEdt(() -> join.doClick());
		FunkyClientTest.onEdt(() -> button(alice, "confirm").doClick());
		assertTrue(!join.isVisible() && alice.getTable().isShowing());
		waitUntil(() -> paneText(alice).contains("alice has joined Spring Cup"));
	}

	/** Job 18: a complaint needs something written by the player; the server gets the chat as HTML, the complainer ignores the target, and a second complaint within 2 minutes is refused. */
	@Test
	public void complaintNeedsChatAndWaitsTwoMinutes() throws Exception {
		final WireClient bob = standIn.wire("bob");
		final FunkyClient alice = standIn.login("alice");
		final PlayerChatFrame frame = find(alice, "bob");
		click(frame, "send complaint", "send");
		assertTrue(paneText(frame).contains("bob has not made any comments"));

		bob.poll(new MessageBuilder(MessageType.CHAT).setPlayer(alice.getPlayer()).setDetail("rude & <words>").build());
		waitUntil(() -> paneText(frame).contains("bob: rude & <words>"));
		click(frame, "send complaint", "send");
		standIn.waitForKept("complaint by alice about bob (unprovoked offensive language): ", "<b>bob: rude &amp; &lt;words&gt;</b>");
		waitUntil(() -> button(frame.getContentPane(), "stop ignoring") != null);
		click(frame, "send complaint");
		assertTrue(paneText(frame).contains("You can only send 1 complaint every 2 minutes"));
		assertNull(button(frame.getContentPane(), "send"));
	}

	/** Job 19: a moderator mutes, then boots a player from the private chat window with a reason; cancel keeps the chat. */
	@Test
	public void moderatorBootsFromChatWindow() throws Exception {
		final FunkyClient mod = standIn.login("mod"); // staff first: only then may a second client here log in
		final FunkyClient bob = standIn.login("bob");
		click(find(mod, "bob"), "boot player", "mute", "spamming", "confirm");
		waitUntil(() -> paneText(mod).contains("bob is muted"));
		type(bob.getChatArea(), "still here");
		waitUntil(() -> paneText(bob).contains("You are muted: your room chat reaches no one"));
		assertFalse(paneText(mod).contains("still here"));

		final PlayerChatFrame frame = find(mod, "bob");
		click(frame, "boot player", "cancel");
		assertTrue(frame.isShowing() && button(frame.getContentPane(), "boot player") != null);

		click(frame, "boot player", "boot", "spamming", "confirm");
		assertFalse(frame.isDisplayable());
		waitUntil(() -> bob.getLoginState() == ClientState.LOGGED_OUT);
		assertTrue(paneText(bob).contains("bob was booted by mod (spamming)"));
	}

	/** Opens the private chat with the player through find player. */
	private static PlayerChatFrame find(final FunkyClient client, final String name) throws Exception {
		final FriendSearchPanel search = FunkyClientTest.find(client, FriendSearchPanel.class);
		FunkyClientTest.onEdt(() -> button(client, "find player").doClick());
		FunkyClientTest.onEdt(() -> {
			text(search).setText(name);
			button(search, "find").doClick();
		});
		return chatFrame(name);
	}

	/** Presses the showing buttons with the labels in turn. */
	private static void click(final PlayerChatFrame frame, final String... labels) throws Exception {
		for (final String label : labels) {
			FunkyClientTest.onEdt(() -> button(frame.getContentPane(), label).doClick());
		}
	}

	/** Types into a chat panel's input and presses enter. */
	private static void type(final ChatPanel panel, final String line) throws Exception {
		FunkyClientTest.onEdt(() -> {
			panel.focusGained(null);
			text(panel).setText(line);
			text(panel).postActionEvent();
		});
	}

	private static JTextField text(final Container c) {
		return FunkyClientTest.find(c, JTextField.class);
	}

	private static PlayerChatFrame chatFrame(final String with) throws Exception {
		final PlayerChatFrame[] found = new PlayerChatFrame[1];
		waitUntil(() -> {
			for (final Frame f : Frame.getFrames()) {
				if (f instanceof PlayerChatFrame && f.isDisplayable() && f.getTitle().contains(with + " (")) {
					found[0] = (PlayerChatFrame) f;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String paneText(final Object owner) throws Exception {
		return FunkyClientTest.chatText(owner instanceof FunkyClient ? ((FunkyClient) owner).getChatArea() : ((PlayerChatFrame) owner).getChatPanel());
	}
}
