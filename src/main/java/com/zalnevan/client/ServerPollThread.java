package com.zalnevan.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;

import com.zalnevan.engine.GameUtil;
import com.zalnevan.engine.MessageQueue;

import s.ClientToServerPackage;
import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;
import s.ServerToClientPackage;

/**
 * Polls the game server over HTTP. Each exchange posts one serialized ClientToServerPackage to
 * /gameServlet and reads one ServerToClientPackage back. Outgoing messages are numbered from 0 per
 * session and re-sent until the server acknowledges them; server messages are handed in order to
 * FunkyClient.handleMessage on this thread, so no lock is held while they run.
 */
final class ServerPollThread extends Thread {
	private static final String PATH = "/gameServlet";
	private static final int CONNECT_TIMEOUT = 10000, READ_TIMEOUT = 30000;
	private static final long POLL_INTERVAL = 1000, MAX_BACKOFF = 5000;
	/** Failed exchanges that end a login, and failing time that ends an open session. */
	private static final int LOGIN_FAILURES = 3;
	private static final long SESSION_FAILURE_TIME = 30000;

	private final FunkyClient client;
	private final MessageQueue outgoing = new MessageQueue();
	private final Object lock = new Object();

	// All guarded by lock.
	private boolean running = true, wake, loggingIn;
	private String token;
	/** Raised at each login and logout, so replies of an ended session are dropped. */
	private int session;
	private long lastServerSeqHandled = -1, lastClientSeqAcked = -1, connectionOrder;

	ServerPollThread(final FunkyClient client, final String name) {
		super(name);
		this.client = client;
	}

	/** Starts a session with this LOGIN as its message 0. Only stores it: it may run before start(). */
	public final void handleLogin(final Message login) {
		synchronized (lock) {
			session++;
			outgoing.clear();
			token = null;
			loggingIn = true;
			lastServerSeqHandled = -1;
			lastClientSeqAcked = -1;
			connectionOrder = 0;
			outgoing.addMessage(login);
			wake = true;
			lock.notifyAll();
		}
	}

	/** Queues a message for the server; dropped when there is no session. sendNow sends it now. */
	public final void queueMessage(final Message message, final boolean sendNow) {
		synchronized (lock) {
			if (token == null && !loggingIn) {
				return;
			}
			outgoing.addMessage(message);
		}
		if (sendNow) {
			touchActivity();
		}
	}

	public final void setSessionToken(final String uniqueConnectionString) {
		synchronized (lock) {
			token = uniqueConnectionString;
			loggingIn = false;
		}
	}

	/** The session is over: drop the token and the queue and stop polling until the next login. */
	public final void logout() {
		synchronized (lock) {
			session++;
			token = null;
			loggingIn = false;
			outgoing.clear();
		}
	}

	/** Polls now. */
	public final void touchActivity() {
		synchronized (lock) {
			wake = true;
			lock.notifyAll();
		}
	}

	/** Sends what is queued once more, then ends the thread. */
	public final void shutdown() {
		synchronized (lock) {
			running = false;
			lock.notifyAll();
		}
	}

	@Override
	public final void run() {
		int failures = 0;
		long failingSince = 0;
		while (true) {
			final ClientToServerPackage out;
			final int current;
			final boolean stopping, login;
			synchronized (lock) {
				try {
					if (running && !wake) {
						if (token == null && !loggingIn) {
							lock.wait();
						} else {
							lock.wait(Math.min(POLL_INTERVAL * (1 + failures), MAX_BACKOFF));
						}
					}
				} catch (final InterruptedException ex) {
					// Poll now.
				}
				wake = false;
				stopping = !running;
				login = loggingIn;
				if (token == null && !loggingIn) {
					if (stopping) {
						return;
					}
					continue;
				}
				final Message[] messages = outgoing.getMessagesSince(lastClientSeqAcked + 1);
				if (stopping && messages.length == 0) {
					return;
				}
				current = session;
				out = new ClientToServerPackage(client.getPlayer().getName(), token, lastServerSeqHandled, connectionOrder++, messages);
			}

			try {
				final ServerToClientPackage in = exchange(out);
				failures = 0;
				if (stopping) {
					return;
				}
				synchronized (lock) {
					if (current == session) {
						lastClientSeqAcked = Math.max(lastClientSeqAcked, in.getLastServerProcessedMessage());
					}
				}
				if (in.getMessages() != null) {
					for (final Message message : in.getMessages()) {
						synchronized (lock) {
							if (current != session || message.getSequence() <= lastServerSeqHandled) {
								continue;
							}
							lastServerSeqHandled = message.getSequence();
						}
						try {
							client.handleMessage(message);
						} catch (final Throwable ex) {
							client.logError("Problem handling server message: " + message, ex);
						}
					}
				}
			} catch (final Exception ex) {
				if (stopping) {
					return;
				}
				final long now = GameUtil.getTimeMillis();
				if (failures++ == 0) {
					failingSince = now;
				}
				if ((login && failures >= LOGIN_FAILURES) || now - failingSince >= SESSION_FAILURE_TIME) {
					failures = 0;
					client.handleMessage(new MessageBuilder(MessageType.LOGOUT).setDetail(login ? "Unable to reach the server, please try again later" : "Lost connection to the server").build());
				}
			}

			try {
				client.updateInviteTimer(GameUtil.getTimeMillis());
			} catch (final Throwable ex) {
				client.logError("Problem expiring invites", ex);
			}
		}
	}

	/** One POST in the style of FunkyClient.reportError, bounded by time limits. */
	private ServerToClientPackage exchange(final ClientToServerPackage out) throws Exception {
		final URL server = client.getServerUrl();
		final URLConnection connection = new URL(server.getProtocol(), server.getHost(), server.getPort(), PATH).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-Type", "application/octet-stream");

		final ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(connection.getOutputStream()));
		try {
			oos.writeObject(out);
			oos.flush();
			final ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(connection.getInputStream()));
			try {
				return (ServerToClientPackage)ois.readObject();
			} finally {
				ois.close();
			}
		} finally {
			oos.close();
		}
	}
}
