package s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;

public class MessageSerializationTest {

	private static Message roundTrip(Message message) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(message);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (Message) in.readObject();
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void builtMessagesSurviveSerialization() throws Exception {
		Message login = roundTrip(new Message.MessageBuilder(MessageType.LOGIN)
				.setLoginRequestPackage(new LoginRequestPackage("ann", null, "secret", 17.0)).build().withSequence(3));
		assertEquals(MessageType.LOGIN, login.getType());
		assertEquals(3, login.getSequence());
		Object request = field(login, "loginRequestPackage");
		assertEquals("ann", field(request, "username"));
		assertEquals("secret", field(request, "password"));

		PlayerBasic bob = new PlayerBasic("bob", PlayerType.MEMBER, (byte) 0);
		Message chat = roundTrip(new Message.MessageBuilder(MessageType.CHAT).setPlayer(bob).setDetail("hello").build());
		assertEquals(bob, chat.getPlayer());
		assertEquals(PlayerType.MEMBER, chat.getPlayer().getType());
		assertEquals("hello", chat.getDetail());

		Message friend = roundTrip(new Message.MessageBuilder(MessageType.RELATIONSHIP_PLUS)
				.setRelationship(new PlayerRelationship(bob, PlayerRelationship.Type.FRIEND, true)).build());
		assertEquals(PlayerRelationship.Type.FRIEND, friend.getRelationship().getRelationType());
		assertEquals("bob", friend.getRelationship().getPlayer().getName());
		assertTrue(friend.getRelationship().isOnline());
	}
}
