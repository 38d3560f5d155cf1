package com.zalnevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.Test;

import s.ClientToServerPackage;
import s.LoginRequestPackage;
import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;
import s.RoomClient;
import s.ServerToClientPackage;
import s.ShotDetails;
import stub.GameServer;

/** Jobs 11 and 12: a quick match joins a wire player's Arcade room; his foul is replayed and scored on the client's table. */
public class OnlineGameTest {
	private GameServer server;
	private String token;
	private long lastHandled = -1, nextSeq;
	private final List<Message> unacked = new ArrayList<Message>();

	/** The wire player's side: numbered messages out, the server's new messages back. */
	private List<Message> poll(final Message... messages) throws Exception {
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
		final List<Message> got = new ArrayList<Message>();
		for (final Message m : in.getMessages()) {
			if (m.getSequence() > lastHandled) {
				lastHandled = m.getSequence();
				got.add(m);
				if (m.getType() == MessageType.LOGIN) {
					token = m.getLoginResponsePackage().getUniqueConnectionString();
				}
			}
		}
		return got;
	}

	private Message await(final MessageType type) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (final Message m : poll()) {
				if (m.getType() == type) {
					return m;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type);
	}

	@Test
	public void wirePlayersFoulIsReplayedAndScoredOnClientTable() throws Exception {
		server = new GameServer(Paths.get("stubs/users.txt"));
		server.start(0);
		// A fixed seed, with which the stand-in picks bob (the room's first player) to break.
		final Field random = GameServer.class.getDeclaredField("random");
		random.setAccessible(true);
		long seed = -1;
		Random r;
		do {
			r = new Random(++seed);
			r.nextInt(10000); // the seed the stand-in sends with GAME_START, then the starter's index
		} while (r.nextInt(2) != 0);
		random.set(server, new Random(seed));

		final URL url = new URL("http://127.0.0.1:" + server.getPort());
		final FunkyClient client = new FunkyClient((ClientEnvironment) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ClientEnvironment.class },
				(proxy, method, args) -> method.getName().equals("getServerUrl") ? url : method.getName().equals("getOptions") ? FunkySnookerApplet.game
						: method.getName().equals("loadImage") ? ImageIO.read(getClass().getClassLoader().getResourceAsStream((String) args[0]))
						: method.getName().equals("getStatus") ? 700 : method.getName().equals("getPlayers") ? new ArrayList() : method.getReturnType() == boolean.class ? false : null));
		final JFrame frame = new JFrame();
		FunkyClientTest.onEdt(() -> { frame.add(client); frame.setSize(1000, 660); frame.setVisible(true); });
		try {
			poll(new MessageBuilder(MessageType.LOGIN).setLoginRequestPackage(new LoginRequestPackage("bob", null, "bob", 17)).build());
			poll(new MessageBuilder(MessageType.CREATE_JOIN_GAME).setRoom(new RoomClient("bob's game", null, false, true, false, false, 60, 0, 0, 2000, 2, 0, "Arcade Snooker")).build());
			FunkyClientTest.onEdt(() -> {
				FunkyClientTest.find(client, UsernameField.class).setText("alice");
				FunkyClientTest.find(client, HintPasswordField.class).setText("alice");
				final List<AbstractButton> buttons = new ArrayList<AbstractButton>();
				FunkyClientTest.collect(client, AbstractButton.class, buttons);
				buttons.stream().filter(b -> "login".equals(b.getText())).forEach(b -> b.doClick());
			});
			for (int i = 0; i < 100 && client.getLoginState() != ClientState.LOGGED_IN; i++) {
				Thread.sleep(100);
			}
			FunkyClientTest.onEdt(() -> client.getGameManager().quickPlay());
			final String id = await(MessageType.SWITCH_GAME_SESSION).getGameSessionDetails().getGameSessionID();
			poll(new MessageBuilder(MessageType.GAME_START).setGameSessionID(id).build());
			NewGamePanel start = null;
			for (int i = 0; i < 100 && (start = FunkyClientTest.find(client, NewGamePanel.class)) == null; i++) {
				Thread.sleep(100);
			}
			final NewGamePanel panel = start;
			FunkyClientTest.onEdt(() -> FunkyClientTest.find(panel, JButton.class).doClick());
			assertEquals("bob", await(MessageType.GAME_START).getPlayer().getName());
			Thread.sleep(1000);

			// bob rolls the cue ball gently towards the baulk cushion: it touches no ball.
			final Ball cue = client.getTable().getCueBall();
			final double x = cue.getX();
			poll(new MessageBuilder(MessageType.GAME_TOOK_SHOT).setGameSessionID(id).setGameSessionSequenceNo(2)
					.setShotDetails(new ShotDetails(x + 30, cue.getY(), 0.1, 0, 0, 0)).build());
			String chat = "";
			for (int i = 0; i < 100 && !chat.contains("bob hit no ball (foul, 4 points)"); i++) {
				Thread.sleep(100);
				FunkyClientTest.flush();
				final MessagePane pane = FunkyClientTest.find(client.getChatArea(), MessagePane.class);
				chat = pane.getDocument().getText(0, pane.getDocument().getLength());
			}
			assertTrue(chat, chat.contains("bob hit no ball (foul, 4 points)"));
			assertTrue(x + " " + cue.getY() + " -> " + cue.getX(), cue.getX() > x + 10);
		} finally {
			FunkyClientTest.onEdt(() -> client.logout());
			frame.dispose();
			server.stop();
		}
	}
}
