package com.zalnevan.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClientStateTest {

	/** The login controls and the navigation buttons share their places, so they never show together. */
	@Test
	public void loginFormAndNavigationNeverShowTogether() {
		for (final ClientState state : ClientState.values()) {
			assertFalse(state.name(), state.isLoggedIn() && state.isInRoom());
		}
		assertTrue(ClientState.LOGGED_OUT.isLoggedIn());
		assertTrue(ClientState.LOGGING_IN.isLoggedIn());
		assertTrue(ClientState.LOGGED_IN.isInRoom() && ClientState.LOGGED_IN.canMove() && ClientState.LOGGED_IN.canPlay());
		// Game options are sent and the dashboard links show only once seated.
		assertTrue(ClientState.LOGGED_IN.isTransitional());
		assertFalse(ClientState.LOGGED_OUT.isTransitional());
		assertFalse(ClientState.MOVING_ROOM.canMove());
	}
}
