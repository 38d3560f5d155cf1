/*
 * Serializable login reply giving the player and the connection string. With no constructor or
 * setters, both fields stay null unless set by deserialization.
 */
package s;

import java.io.Serializable;

public class LoginResponsePackage implements Serializable {

	private static final long serialVersionUID = 18107L;

	private PlayerBasic playerBasic;
	private String uniqueConnectionString;

	public final PlayerBasic getPlayerBasic() {
		return playerBasic;
	}

	public final String getUniqueConnectionString() {
		return uniqueConnectionString;
	}
}
