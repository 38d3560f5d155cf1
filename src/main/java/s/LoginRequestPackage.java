/*
 * Serializable login request carrying the credentials, a server token and the client's Java
 * version.
 */
package s;

import java.io.Serializable;

public class LoginRequestPackage implements Serializable {

	private static final long serialVersionUID = 18107L;

	private final String username, gameServerLoginToken;
	private final String password;
	private final long buildNumber;
	private final double javaVersion;
	private final String desiredInitialRoom, desiredInitialGame;

	public LoginRequestPackage(String username, String gameServerLoginToken, String password, double javaVersion) {
		this.username = username;
		this.gameServerLoginToken = gameServerLoginToken;
		this.password = password;
		// The build number is fixed at 18107, the same value used as serialVersionUID.
		this.buildNumber = 18107L;
		this.javaVersion = javaVersion;
		// This constructor never asks for an initial room or game.
		this.desiredInitialRoom = null;
		this.desiredInitialGame = null;
	}
}
