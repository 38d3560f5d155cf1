package stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import com.zalnevan.engine.GameLogic;

import s.GameSessionDetails;
import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;
import s.PlayerType;
import s.RoomClient;
import s.ShotDetails;

/** Drives the stand-in game server over HTTP with the client's serialized packages. */
public class GameServerTest {
	@Rule
	public final StandInServer standIn = new StandInServer();

	private static Message find(final List<Message> messages, final MessageType type) {
		for (final Message m : messages) {
			if (m.getType() == type) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void logsInGuestAndMemberAndRefusesWrongPassword() throws Exception {
		final List<Message> guest = new WireClient(standIn.server).login(null, null);
		assertEquals(PlayerType.GUEST, find(guest, MessageType.LOGIN).getLoginResponsePackage().getPlayerBasic().getType());
		assertEquals(GameServer.MAIN_LOBBY, find(guest, MessageType.CAN_JOIN_ROOM).getRoom().getRoomName());

		final List<Message> member = new WireClient(standIn.server).login("alice", "alice");
		assertEquals(PlayerType.MEMBER, find(member, MessageType.LOGIN).getLoginResponsePackage().getPlayerBasic().getType());

		final WireClient wrong = new WireClient(standIn.server);
		final List<Message> refused = wrong.login("alice", "nope");
		assertNull(wrong.token);
		assertEquals(MessageType.LOGOUT, refused.get(0).getType());
		assertTrue(refused.get(0).getDetail().contains("Wrong password"));
	}

	@Test
	public void roomChatReachesTheOtherClient() throws Exception {
		final WireClient alice = new WireClient(standIn.server), guest = new WireClient(standIn.server);
		alice.login("alice", "alice");
		guest.login(null, null);
		alice.poll(new MessageBuilder(MessageType.CHAT).setDetail("hello room").build());
		final Message chat = find(guest.poll(), MessageType.CHAT);
		assertEquals("alice", chat.getPlayer().getName());
		assertEquals("hello room", chat.getDetail());
	}

	@Test
	public void filledGameRoomSwitchesBothToOneSessionAndRelaysMoves() throws Exception {
		GameLogic game = null;
		for (final GameLogic g : GameServer.games()) {
			if (game == null && g.getMinPlayers() <= 2 && g.getMaxPlayers() >= 2) {
				game = g;
			}
		}
		assertNotNull(game);
		final WireClient alice = new WireClient(standIn.server), bob = new WireClient(standIn.server);
		alice.login("alice", "alice");
		bob.login("bob", "bob");
		final RoomClient room = new RoomClient("alice's game", null, false, true, false, false, 20, 0, 500, 1000, 2, 0, game.getGameClass());
		final List<Message> created = alice.poll(new MessageBuilder(MessageType.CREATE_JOIN_GAME).setRoom(room).build());
		assertEquals("alice", find(created, MessageType.CAN_JOIN_ROOM_PLAYING).getRoom().getOwner());

		final List<Message> joined = bob.poll(new MessageBuilder(MessageType.JOIN_ROOM).setRoomName("alice's game").setPlaying(true).build());
		assertNotNull(find(joined, MessageType.CAN_JOIN_ROOM_PLAYING));
		final GameSessionDetails details = find(joined, MessageType.SWITCH_GAME_SESSION).getGameSessionDetails();
		assertEquals(2, details.getPlayerCount());
		assertEquals(details.getGameSessionID(), find(alice.poll(), MessageType.SWITCH_GAME_SESSION).getGameSessionDetails().getGameSessionID());

		final String id = details.getGameSessionID();
		alice.poll(new MessageBuilder(MessageType.GAME_START).setGameSessionID(id).build());
		final Message start = find(bob.poll(new MessageBuilder(MessageType.GAME_START).setGameSessionID(id).build()), MessageType.GAME_START);
		assertEquals(1, start.getGameSessionSequenceNo());
		assertEquals(1, find(alice.poll(), MessageType.GAME_START).getGameSessionSequenceNo());

		alice.poll(new MessageBuilder(MessageType.GAME_TOOK_SHOT).setGameSessionID(id).setGameSessionSequenceNo(2).setShotDetails(new ShotDetails(1, 2, 3, 0, 0, 0)).build());
		final Message shot = find(bob.poll(), MessageType.GAME_TOOK_SHOT);
		assertEquals(2, shot.getGameSessionSequenceNo());
		assertEquals(3, shot.getShotDetails().getPower(), 0);
	}
}
