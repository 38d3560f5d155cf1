/*
 * Exercises the client's login and logout against the server held by the StandIn rule. Each test
 * opens a client through standIn.open, enters the name and password with ClientHost.login and
 * waits on its login state with waitFor. Logout goes through client.logout on the event thread,
 * and the server's kept lines confirm what the client sent.
 */
package com.zalnevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;

import s.PlayerType;

/** Jobs 7, 8 and 22: the desktop client logs in and out through its poll thread against the stand-in server. */
public class SessionTest {
	@Rule
	public final StandIn standIn = new StandIn();

	@Test
	public void memberLogsInAndOutAndSendsPlayerLog() throws Exception {
		final FunkyClient client = login("alice", "alice", ClientState.LOGGED_IN);
		assertEquals("alice", client.getPlayer().getName());

		FunkyClient.getLogger().log("a line for the server");
		// Has the server fetch alice's player log, so the line just logged should show up among
		// its kept lines.
		standIn.server.command("playerlog alice");
		standIn.waitForKept("player log of alice: ", "a line for the server");

		logout(client);
		standIn.waitForKept("logout of alice: ", "You log out");
	}

	@Test
	public void guestLogsInAndOut() throws Exception {
		// Blank name and password log in as a guest.
		final FunkyClient client = login("", "", ClientState.LOGGED_IN);
		assertEquals(PlayerType.GUEST, client.getPlayer().getType());
		logout(client);
		standIn.waitForKept("logout of guest", "You log out");
	}

	@Test
	public void refusedLoginShowsReason() throws Exception {
		final FunkyClient client = login("alice", "wrong", ClientState.LOGGED_OUT);
		assertTrue(FunkyClientTest.chatText(client.getChatArea()).contains("Wrong password for alice"));
	}

	@Test
	public void loginWhileServerIsDownEndsWithMessage() throws Exception {
		// Binding port 0 takes a free port; closing it at once leaves a port with nothing
		// listening.
		final ServerSocket socket = new ServerSocket(0);
		socket.close();
		final FunkyClient client = standIn.open(socket.getLocalPort());
		ClientHost.login(client, "", "");
		// Right after login returns the client is still trying to connect; it only drops to
		// LOGGED_OUT once the connection fails.
		assertEquals(ClientState.LOGGING_IN, client.getLoginState());
		waitFor(client, ClientState.LOGGED_OUT);
		assertTrue(FunkyClientTest.chatText(client.getChatArea()).contains("Unable to reach the server"));
	}

	/** A client on the stand-in, logged in through its own fields, once it has come to the state. */
	private FunkyClient login(final String name, final String password, final ClientState state) throws Exception {
		final FunkyClient client = standIn.open(standIn.server.getPort());
		ClientHost.login(client, name, password);
		waitFor(client, state);
		return client;
	}

	private static void logout(final FunkyClient client) throws Exception {
		FunkyClientTest.onEdt(new Runnable() { public void run() { client.logout(); } });
	}

	private static void waitFor(final FunkyClient client, final ClientState state) throws Exception {
		FunkyClientTest.waitUntil(() -> client.getLoginState() == state);
		// Checks again so that, if the state never came, the failure shows the state the client
		// was in.
		assertEquals(state, client.getLoginState());
	}
}
