package com.zalnevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import s.Message.MessageBuilder;
import s.MessageType;
import s.PlayerType;
import stub.GameServer;

/** Jobs 7, 8 and 22: the desktop client logs in and out through its poll thread against the stand-in server. */
public class SessionTest {
	private GameServer server;
	private final List<JFrame> frames = new ArrayList<JFrame>();
	private final List<FunkyClient> clients = new ArrayList<FunkyClient>();

	@Before
	public void startServer() throws Exception {
		server = new GameServer(Paths.get("stubs/users.txt"));
		server.start(0);
	}

	@After
	public void stopServer() throws Exception {
		for (final FunkyClient client : clients) {
			if (!client.isLoggingOut()) {
				logout(client);
			}
		}
		for (final JFrame frame : frames) {
			frame.dispose();
		}
		server.stop();
	}

	@Test
	public void memberLogsInAndOutAndSendsPlayerLog() throws Exception {
		final FunkyClient client = open(server.getPort());
		login(client, "alice", "alice");
		waitFor(client, ClientState.LOGGED_IN);
		assertEquals("alice", client.getPlayer().getName());

		FunkyClient.getLogger().log("a line for the server");
		client.handleMessage(new MessageBuilder(MessageType.PLAYER_LOG).build());
		waitForKept("player log of alice: ", "a line for the server");

		logout(client);
		waitForKept("logout of alice: ", "You log out");
	}

	@Test
	public void guestLogsInAndOut() throws Exception {
		final FunkyClient client = open(server.getPort());
		login(client, "", "");
		waitFor(client, ClientState.LOGGED_IN);
		assertEquals(PlayerType.GUEST, client.getPlayer().getType());
		logout(client);
		waitForKept("logout of guest", "You log out");
	}

	@Test
	public void refusedLoginShowsReason() throws Exception {
		final FunkyClient client = open(server.getPort());
		login(client, "alice", "wrong");
		waitFor(client, ClientState.LOGGED_OUT);
		assertTrue(chatText(client).contains("Wrong password for alice"));
	}

	@Test
	public void loginWhileServerIsDownEndsWithMessage() throws Exception {
		final ServerSocket socket = new ServerSocket(0);
		socket.close();
		final FunkyClient client = open(socket.getLocalPort());
		login(client, "", "");
		assertEquals(ClientState.LOGGING_IN, client.getLoginState());
		waitFor(client, ClientState.LOGGED_OUT);
		assertTrue(chatText(client).contains("Unable to reach the server"));
	}

	private FunkyClient open(final int port) throws Exception {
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
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			final JFrame frame = new JFrame();
			frame.add(client);
			frame.setSize(1000, 660);
			frame.setVisible(true);
			frames.add(frame);
		} });
		clients.add(client);
		waitFor(client, ClientState.LOGGED_OUT);
		return client;
	}

	private static void login(final FunkyClient client, final String name, final String password) throws Exception {
		FunkyClientTest.onEdt(new Runnable() { public void run() {
			FunkyClientTest.find(client, UsernameField.class).setText(name);
			FunkyClientTest.find(client, HintPasswordField.class).setText(password);
			for (final AbstractButton b : all(client)) {
				if ("login".equals(b.getText())) {
					b.doClick();
				}
			}
		} });
	}

	private static void logout(final FunkyClient client) throws Exception {
		FunkyClientTest.onEdt(new Runnable() { public void run() { client.logout(); } });
	}

	private static List<AbstractButton> all(final FunkyClient client) {
		final List<AbstractButton> all = new ArrayList<AbstractButton>();
		FunkyClientTest.collect(client, AbstractButton.class, all);
		return all;
	}

	private static String chatText(final FunkyClient client) throws Exception {
		FunkyClientTest.flush();
		final MessagePane pane = FunkyClientTest.find(client.getChatArea(), MessagePane.class);
		return pane.getDocument().getText(0, pane.getDocument().getLength());
	}

	private static void waitFor(final FunkyClient client, final ClientState state) throws Exception {
		for (int i = 0; i < 200 && client.getLoginState() != state; i++) {
			Thread.sleep(50);
		}
		assertEquals(state, client.getLoginState());
	}

	@SuppressWarnings("unchecked")
	private void waitForKept(final String prefix, final String text) throws Exception {
		final Field field = GameServer.class.getDeclaredField("kept");
		field.setAccessible(true);
		final List<String> kept = (List<String>) field.get(server);
		for (int i = 0; i < 200; i++) {
			synchronized (kept) {
				for (final String line : kept) {
					if (line.startsWith(prefix) && line.contains(text)) {
						return;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("server kept no " + prefix + text + " in " + kept);
	}
}
