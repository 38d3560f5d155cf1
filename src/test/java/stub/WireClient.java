package stub;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import s.ClientToServerPackage;
import s.LoginRequestPackage;
import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;
import s.ServerToClientPackage;

/** A player on the wire to the stand-in: numbers its messages from 0, acknowledges the server's and keeps what it got. */
public final class WireClient {
	private final GameServer server;
	public String token;
	private long lastHandled = -1, nextSeq;
	private final List<Message> unacked = new ArrayList<Message>(), got = new ArrayList<Message>();

	public WireClient(final GameServer server) {
		this.server = server;
	}

	/** Sends the messages with those not yet acknowledged; returns the server's new ones. */
	public List<Message> poll(final Message... messages) throws Exception {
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
		final List<Message> fresh = new ArrayList<Message>();
		for (final Message m : in.getMessages()) {
			if (m.getSequence() > lastHandled) {
				lastHandled = m.getSequence();
				fresh.add(m);
				if (m.getType() == MessageType.LOGIN) {
					token = m.getLoginResponsePackage().getUniqueConnectionString();
				}
			}
		}
		got.addAll(fresh);
		return fresh;
	}

	public List<Message> login(final String name, final String password) throws Exception {
		return poll(new MessageBuilder(MessageType.LOGIN).setLoginRequestPackage(new LoginRequestPackage(name, null, password, 17)).build());
	}

	/** Polls until a message of the type, with the detail unless that is null, has come. */
	public Message await(final MessageType type, final String detail) throws Exception {
		for (int i = 0; i < 200; i++) {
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
