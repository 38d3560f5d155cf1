package com.zalnevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JEditorPane;

import org.junit.Test;

import stub.GameServer;

/** Job 1: the desktop program, started as the README does with BASE_URL at the stand-in, opens on the practice table with the chat panel, player list, login panel and the server's advert. */
public class FunkySnookerApplicationTest {

	@Test
	public void windowOpensOnPracticeTableWithAdvert() throws Exception {
		// The build sets BASE_URL to a port it reserved (pom.xml); the stand-in takes that port.
		final GameServer server = new GameServer(Paths.get("stubs/users.txt"));
		server.start(new URL(System.getenv("BASE_URL")).getPort());
		FunkySnookerApplication.main(new String[0]);
		final FunkySnookerApplication app = (FunkySnookerApplication) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof FunkySnookerApplication).findFirst().get();
		final FunkyClient client = app.canvas;
		try {
			FunkyClientTest.flush();
			assertEquals(ClientState.LOGGED_OUT, client.getLoginState());
			assertTrue(client.getTable().isShowing());
			assertTrue(client.getChatArea().isShowing());
			assertNotNull(FunkyClientTest.find(client, PlayerList.class));
			assertTrue(FunkyClientTest.find(client, UsernameField.class).isShowing());
			assertTrue(FunkyClientTest.find(client, HintPasswordField.class).isShowing());
			FunkyClientTest.waitUntil(() -> {
				final JEditorPane page = FunkyClientTest.find(app.advertPanel, JEditorPane.class);
				return page.getDocument().getText(0, page.getDocument().getLength()).contains("This space would show an advert.");
			});
			assertTrue(app.advertPanel.isShowing());
		} finally {
			client.logout();
			FunkyClientTest.onEdt(() -> app.dispose());
			server.stop();
		}
	}
}
