package com.zalnevan.client;

/**
 * Session state of the client. The answers drive updateButtons: the login controls and the
 * navigation buttons share their places on the side panel, so isLoginShown (which shows the login
 * controls) and isInRoom (which shows the navigation) are never true together.
 */
public enum ClientState {
	//             description     login  play   move   room   chat   seated
	NOTINITIALIZED("not initialised", false, false, false, false, false, false),
	LOGGED_OUT("logged out", true, false, false, false, false, false),
	LOGGING_IN("logging in", true, false, false, false, false, false),
	LOGGED_IN("logged in", false, true, true, true, true, true),
	LOGGING_OUT("logging out", false, false, false, false, false, false),
	MOVING_ROOM("moving room", false, false, false, true, true, true);

	private final String description;
	private final boolean loginShown, play, move, inRoom, chat, seated;

	private ClientState(final String description, final boolean loginShown, final boolean play, final boolean move, final boolean inRoom, final boolean chat, final boolean seated) {
		this.description = description;
		this.loginShown = loginShown;
		this.play = play;
		this.move = move;
		this.inRoom = inRoom;
		this.chat = chat;
		this.seated = seated;
	}

	/** True while the login controls show, i.e. when no session is open or one is being opened. */
	public final boolean isLoginShown() {
		return loginShown;
	}

	/** Chat input enabled. */
	public final boolean canPlay() {
		return play;
	}

	/** Room, invite buttons and player list enabled. */
	public final boolean canMove() {
		return move;
	}

	/** Navigation buttons and player list shown. */
	public final boolean isInRoom() {
		return inRoom;
	}

	/** "find player" shown. */
	public final boolean canChat() {
		return chat;
	}

	/** Seated in a room (game options may be sent, the dashboard links show). */
	public final boolean isSeated() {
		return seated;
	}

	public final String getDescription() {
		return description;
	}
}
