package com.zalnevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Job 1: the desktop program opens on the practice table with the chat panel, player list and login panel. */
public class FunkySnookerApplicationTest {

	@Test
	public void windowOpensOnPracticeTable() throws Exception {
		final FunkySnookerApplication window = new FunkySnookerApplication();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { window.setVisible(true); } });
		FunkyClientTest.flush();
		final FunkyClient client = window.canvas;
		try {
			assertEquals(ClientState.LOGGED_OUT, client.getLoginState());
			assertTrue(client.getTable().isShowing());
			assertTrue(client.getChatArea().isShowing());
			assertNotNull(FunkyClientTest.find(client, PlayerList.class));
			assertTrue(FunkyClientTest.find(client, UsernameField.class).isShowing());
			assertTrue(FunkyClientTest.find(client, HintPasswordField.class).isShowing());
			if (System.getenv("BASE_URL") != null) {
				assertTrue(window.advertPanel.isShowing());
			}
		} finally {
			client.logout();
			FunkyClientTest.flush();
			window.dispose();
		}
	}
}
