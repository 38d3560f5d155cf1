package com.zalnevan.client;

import static com.zalnevan.client.FunkyClientTest.button;
import static com.zalnevan.client.FunkyClientTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

/** Jobs 9, 13, 14, 16 and 20: chat, private chat, friends and find player, a desktop client against the stand-in and a wire client. */
public class ChatJobsTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** Job 9: room chat is masked, staff announce to the room, a burst is refused, and a swearing guest is warned, then booted. */
	@Test
	public void roomChatMasksAnnouncesAndStopsSpam() throws Exception {
		final WireClient bob = wire("bob");
		final FunkyClient mod = login("mod");
		type(mod.getChatArea(), "you shit");
		assertEquals("mod", bob.await(MessageType.CHAT, "you \u00bf\u00bf\u00bf\u00bf").getPlayer().getName());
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
		final FunkyClient guest = login("");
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
		final WireClient bob = wire("bob");
		final FunkyClient alice = login("alice");
		final FriendSearchPanel search = FunkyClientTest.find(alice, FriendSearchPanel.class);
		FunkyClientTest.onEdt(() -> button(alice, "find player").doClick());
		FunkyClientTest.onEdt(() -> {
			text(search).setText("bob");
			button(search, "find").doClick();
		});
		final PlayerChatFrame frame = chatFrame("bob");
		type(frame.getChatPanel(), "hi bob");
		assertEquals("alice", bob.await(MessageType.CHAT_FROM, "hi bob").getPlayer().getName());
		bob.poll(new MessageBuilder(MessageType.CHAT).setPlayer(alice.getPlayer()).setDetail("hi alice").build());
		waitUntil(() -> paneText(frame).contains("bob: hi alice"));

		FunkyClientTest.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		bob.await(MessageType.TEMP_FRIEND_MINUS, "alice has closed the chat window");

		FunkyClientTest.onEdt(() -> button(alice, "find player").doClick());
		FunkyClientTest.onEdt(() -> button(search, "find mod").doClick());
		waitUntil(() -> paneText(alice).contains("No moderators are online"));
	}

	/** Job 14: a friend added from the private chat window is listed as online at the next login. */
	@Test
	public void friendAddedInChatWindowIsListedAtNextLogin() throws Exception {
		wire("bob");
		final FunkyClient alice = login("alice");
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
		final FunkyClient again = login("alice");
		waitUntil(() -> paneText(again).contains("You have the following friends online: ") && button(again.getChatArea(), "bob") != null);
	}

	/** Job 20: the stand-in's tournament alert shows a "Join?" link that asks first, then enters the player and hides itself. */
	@Test
	public void tournamentAlertLinkJoinsAfterConfirm() throws Exception {
		final FunkyClient alice = login("alice");
		standIn.server.command("tournament Spring Cup");
		waitUntil(() -> button(alice.getChatArea(), "Join?") != null);
		final AbstractButton join = button(alice.getChatArea(), "Join?");
		FunkyClientTest.onEdt(() -> join.doClick());
		FunkyClientTest.onEdt(() -> button(alice, "confirm").doClick());
		assertTrue(!join.isVisible() && alice.getTable().isShowing());
		waitUntil(() -> paneText(alice).contains("alice has joined Spring Cup"));
	}

	private WireClient wire(final String name) throws Exception {
		final WireClient w = new WireClient(standIn.server);
		w.login(name, name);
		assertNotNull(w.token);
		return w;
	}

	/** A desktop client in a window, logged in through its own fields (password = name; blank for a guest). */
	private FunkyClient login(final String name) throws Exception {
		final FunkyClient client = standIn.open(standIn.server.getPort());
		ClientHost.login(client, name, name);
		waitUntil(() -> client.getLoginState() == ClientState.LOGGED_IN && "Lobby".equals(client.getCurrentRoom().getRoomName()));
		return client;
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
