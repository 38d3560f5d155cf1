package com.zalnevan.client;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import stub.StandInServer;

/** The stand-in game server for a test, with the desktop clients opened on it: after the test they are logged out, every window closes and the server stops. */
final class StandIn extends StandInServer {
	private final List<FunkyClient> clients = new ArrayList<FunkyClient>();

	@Override
	protected void after() {
		try {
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
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
		super.after();
	}

	/** A client on the server at the port (this one's or another), in a window, once it is logged out. */
	FunkyClient open(final int port) throws Exception {
		final FunkyClient client = ClientHost.client(port);
		clients.add(client);
		ClientHost.show(client);
		FunkyClientTest.waitUntil(() -> client.getLoginState() == ClientState.LOGGED_OUT);
		return client;
	}

	/** A client in a window, logged in through its own fields (password = name; blank for a guest), once it is in the lobby. */
	FunkyClient login(final String name) throws Exception {
		return inLobby(open(server.getPort()), name);
	}

	/** Logs the client in through its own fields (password = name; blank for a guest) and waits until it is in the lobby. */
	static FunkyClient inLobby(final FunkyClient client, final String name) throws Exception {
		ClientHost.login(client, name, name);
		FunkyClientTest.waitUntil(() -> client.getLoginState() == ClientState.LOGGED_IN && "Lobby".equals(client.getCurrentRoom().getRoomName()));
		return client;
	}
}
