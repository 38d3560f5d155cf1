package com.zalnevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import s.ClientToServerPackage;
import s.LoginRequestPackage;
import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;
import s.PlayerBasic;
import s.ServerToClientPackage;
import stub.GameServer;

/** Jobs 9, 13, 14, 16 and 20: chat, private chat, friends and find player, a desktop client against the stand-in and a wire client. */
public class ChatJobsTest {
	private GameServer server;
	private final List<JFrame> frames = new ArrayList<JFrame>();
	private final List<FunkyClient> clients = new ArrayList<FunkyClient>();

	/** A second player on the wire: numbers its messages, acknowledges the server's and keeps what it got. */
	private final class Wire {
		String token;
		long lastHandled = -1, nextSeq;
		final List<Message> unacked = new ArrayList<Message>(), got = new ArrayList<Message>();

		void poll(final Message... messages) throws Exception {
			for (final Message m : messages) {
				unacked.add(m.withSequence(nextSeq++));
			}
			final HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/gameServlet").openConnection();
			c.setDoOutput(true);
			try (ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream())) {
				out.writeObject(new ClientToServerPackage(null, token, lastHandled, 0, unacked.toArray(new Message[0])));
			}
			final ServerToClientPackage in;
			try (ObjectInputStream ois = new ObjectInputStream(c.getInputStream())) {
				in = (ServerToClientPackage) ois.readObject();
			}
			unacked.removeIf(m -> m.getSequence() <= in.getLastServerProcessedMessage());
			for (final Message m : in.getMessages()) {
				if (m.getSequence() > lastHandled) {
					lastHandled = m.getSequence();
					got.add(m);
					if (m.getType() == MessageType.LOGIN) {
						token = m.getLoginResponsePackage().getUniqueConnectionString();
					}
				}
			}
		}

		/** Polls until a message of the type with the detail arrives. */
		Message await(final MessageType type, final String detail) throws Exception {
			for (int i = 0; i < 100; i++) {
				for (final Message m : got) {
					if (m.getType() == type && (detail == null || detail.equals(m.getDetail()))) {
						return m;
					}
				}
				Thread.sleep(50);
				poll();
			}
			throw new AssertionError("no " + type + " " + detail + " in " + got);
		}
	}

	@Before
	public void startServer() throws Exception {
		server = new GameServer(Paths.get("stubs/users.txt"));
		server.start(0);
	}

	@After
	public void stopServer() throws Exception {
		for (final FunkyClient client : clients) {
			if (!client.isLoggingOut()) {
				FunkyClientTest.onEdt(() -> client.logout());
			}
		}
		SwingUtilities.invokeAndWait(() -> {
			for (final Frame f : Frame.getFrames()) {
				f.dispose();
			}
		});
		server.stop();
	}

	/** Job 9: room chat is masked, staff announce to the room, a burst is refused, and a swearing guest is warned, then booted. */
	@Test
	public void roomChatMasksAnnouncesAndStopsSpam() throws Exception {
		final Wire bob = wire("bob");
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
		final Wire bob = wire("bob");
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

	/** Job 20: a tournament alert's "Join?" link asks first, then sends the acceptance and hides itself. */
	@Test
	public void tournamentAlertLinkJoinsAfterConfirm() throws Exception {
		final FunkyClient alice = login("alice");
		alice.handleMessage(new MessageBuilder(MessageType.NEW_TOURNAMENT_ALERT).setDetail("Spring cup starts soon " + LinkType.TOURNAMENT_JOIN_LINK.toLink("spring cup")).build());
		waitUntil(() -> button(alice.getChatArea(), "Join?") != null);
		final AbstractButton join = button(alice.getChatArea(), "Join?");
		FunkyClientTest.onEdt(() -> join.doClick());
		FunkyClientTest.onEdt(() -> button(alice, "confirm").doClick());
		assertTrue(!join.isVisible() && alice.getTable().isShowing());
		assertTrue(paneText(alice).contains("TOURNAMENT: Spring cup starts soon"));
	}

	private Wire wire(final String name) throws Exception {
		final Wire w = new Wire();
		w.poll(new MessageBuilder(MessageType.LOGIN).setLoginRequestPackage(new LoginRequestPackage(name, null, name, 17)).build());
		assertNotNull(w.token);
		return w;
	}

	/** A desktop client in a window, logged in through its own fields (password = name; blank for a guest). */
	private FunkyClient login(final String name) throws Exception {
		final int port = server.getPort();
		final FunkyClient client = new FunkyClient(new ClientEnvironment() {
			public void saveLocation(final URL url, final String window) { }
			public String getSetting(final ClientSetting setting) { return null; }
			public URL getServerUrl() {
				try { return new URL("http://127.0.0.1:" + port); } catch (final Exception e) { throw new RuntimeException(e); }
			}
			public void reset() { }
			public ActionRegistry getOptions() { return FunkySnookerApplet.game; }
			public Image loadImage(final String path) {
				try { return ImageIO.read(getClass().getClassLoader().getResourceAsStream(path)); } catch (final Exception e) { throw new RuntimeException(e); }
			}
			public int getStatus() { return 700; }
			public void disconnect() { }
			public boolean isConnected() { return false; }
			public List getPlayers() { return new ArrayList(); }
		});
		clients.add(client);
		SwingUtilities.invokeAndWait(() -> {
			final JFrame frame = new JFrame();
			frame.add(client);
			frame.setSize(1000, 660);
			frame.setVisible(true);
			frames.add(frame);
		});
		waitUntil(() -> client.getLoginState() == ClientState.LOGGED_OUT);
		FunkyClientTest.onEdt(() -> {
			FunkyClientTest.find(client, UsernameField.class).setText(name);
			FunkyClientTest.find(client, HintPasswordField.class).setText(name);
			button(client, "login").doClick();
		});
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

	private static AbstractButton button(final Container c, final String label) {
		final List<AbstractButton> all = new ArrayList<AbstractButton>();
		FunkyClientTest.collect(c, AbstractButton.class, all);
		for (final AbstractButton b : all) {
			if (label.equals(b.getText()) && b.isShowing()) {
				return b;
			}
		}
		return null;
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
		FunkyClientTest.flush();
		final Container c = owner instanceof FunkyClient ? ((FunkyClient) owner).getChatArea() : ((PlayerChatFrame) owner).getChatPanel();
		final MessagePane pane = FunkyClientTest.find(c, MessagePane.class);
		return pane.getDocument().getText(0, pane.getDocument().getLength());
	}

	private static void waitUntil(final Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			FunkyClientTest.flush();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
