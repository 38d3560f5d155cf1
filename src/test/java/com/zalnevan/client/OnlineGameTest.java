package com.zalnevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.lang.reflect.Field;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.junit.Rule;
import org.junit.Test;

import s.Message.MessageBuilder;
import s.MessageType;
import s.RoomClient;
import s.ShotDetails;
import stub.GameServer;
import stub.WireClient;

/** Jobs 11 and 12: a quick match joins a wire player's Arcade room; his foul is replayed and scored on the client's table; another client watches the game from the game list. */
public class OnlineGameTest {
	@Rule
	public final StandIn standIn = new StandIn();

	@Test
	public void wirePlayersFoulIsReplayedAndScoredOnClientTable() throws Exception {
		// A fixed seed, with which the stand-in picks bob (the room's first player) to break.
		final Field random = GameServer.class.getDeclaredField("random");
		random.setAccessible(true);
		long seed = -1;
		Random r;
		do {
			r = new Random(++seed);
			r.nextInt(10000); // the seed the stand-in sends with GAME_START, then the starter's index
		} while (r.nextInt(2) != 0);
		random.set(standIn.server, new Random(seed));

		final WireClient bob = standIn.wire("bob");
		bob.poll(new MessageBuilder(MessageType.CREATE_JOIN_GAME).setRoom(new RoomClient("bob's game", null, false, true, false, false, 60, 0, 0, 2000, 2, 0, "Arcade Snooker")).build());
		final FunkyClient mod = standIn.login("mod"); // staff first: only then may a second client here log in
		final FunkyClient client = standIn.login("alice");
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

		// mod picks the game on the game list's Arcade tab and watches it.
		FunkyClientTest.onEdt(() -> FunkyClientTest.button(mod, "game rooms").doClick());
		final JTabbedPane tabs = FunkyClientTest.find(FunkyClientTest.find(mod, RoomDialog.class), JTabbedPane.class);
		FunkyClientTest.onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Arcade Snooker")));
		final JList<?> games = FunkyClientTest.find((Container) tabs.getSelectedComponent(), JList.class);
		FunkyClientTest.waitUntil(() -> games.getModel().getElementAt(0) instanceof RoomClient);
		FunkyClientTest.onEdt(() -> games.setSelectedIndex(0));
		FunkyClientTest.onEdt(() -> FunkyClientTest.button(tabs, "watch").doClick());
		FunkyClientTest.waitUntil(() -> FunkyClientTest.chatText(mod.getChatArea()).contains("You start to watch Arcade Snooker"));
		assertTrue(FunkyClientTest.chatText(mod.getChatArea()).contains("Arcade Snooker in bob's game: bob v alice"));
	}
}
