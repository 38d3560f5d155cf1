package com.zalnevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.Test;

import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;
import s.RoomClient;
import s.ShotDetails;
import stub.GameServer;
import stub.WireClient;

/** Jobs 11 and 12: a quick match joins a wire player's Arcade room; his foul is replayed and scored on the client's table; he leaves and watches the game. */
public class OnlineGameTest {
	private GameServer server;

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
		final WireClient bob = new WireClient(server);

		final FunkyClient client = ClientHost.client(server.getPort());
		final JFrame frame = ClientHost.show(client);
		try {
			bob.login("bob", "bob");
			bob.poll(new MessageBuilder(MessageType.CREATE_JOIN_GAME).setRoom(new RoomClient("bob's game", null, false, true, false, false, 60, 0, 0, 2000, 2, 0, "Arcade Snooker")).build());
			ClientHost.login(client, "alice", "alice");
			FunkyClientTest.waitUntil(() -> client.getLoginState() == ClientState.LOGGED_IN);
			FunkyClientTest.onEdt(() -> client.getGameManager().quickPlay());
			final String id = bob.await(MessageType.SWITCH_GAME_SESSION, null).getGameSessionDetails().getGameSessionID();
			bob.poll(new MessageBuilder(MessageType.GAME_START).setGameSessionID(id).build());
			FunkyClientTest.waitUntil(() -> FunkyClientTest.find(client, NewGamePanel.class) != null);
			final NewGamePanel panel = FunkyClientTest.find(client, NewGamePanel.class);
			FunkyClientTest.onEdt(() -> FunkyClientTest.find(panel, JButton.class).doClick());
			assertEquals("bob", bob.await(MessageType.GAME_START, null).getPlayer().getName());
			Thread.sleep(1000);

			// bob rolls the cue ball gently towards the baulk cushion: it touches no ball.
			final Ball cue = client.getTable().getCueBall();
			final double x = cue.getX();
			bob.poll(new MessageBuilder(MessageType.GAME_TOOK_SHOT).setGameSessionID(id).setGameSessionSequenceNo(2)
					.setShotDetails(new ShotDetails(x + 30, cue.getY(), 0.1, 0, 0, 0)).build());
			String chat = "";
			for (int i = 0; i < 100 && !chat.contains("bob hit no ball (foul, 4 points)"); i++) {
				Thread.sleep(100);
				chat = FunkyClientTest.chatText(client.getChatArea());
			}
			assertTrue(chat, chat.contains("bob hit no ball (foul, 4 points)"));
			assertTrue(x + " " + cue.getY() + " -> " + cue.getX(), cue.getX() > x + 10);

			// bob leaves the game and comes back to watch it: he gets its session.
			bob.poll(new MessageBuilder(MessageType.BOUNCE).build());
			final List<Message> watch = bob.poll(new MessageBuilder(MessageType.JOIN_ROOM).setRoomName("bob's game").setPlaying(false).build());
			assertTrue(watch.toString(), watch.stream().anyMatch(m -> m.getType() == MessageType.SWITCH_GAME_SESSION && id.equals(m.getGameSessionDetails().getGameSessionID())));
		} finally {
			FunkyClientTest.onEdt(() -> client.logout());
			frame.dispose();
			server.stop();
		}
	}
}
