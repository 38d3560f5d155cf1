/*
 * An immutable, serializable record that pairs a player with a FRIEND or IGNORE relation and an
 * online flag. Message carries one of these, or an array of them.
 */
package s;

import java.io.Serializable;

public class PlayerRelationship implements Serializable {

	private static final long serialVersionUID = 18107;

	private final PlayerBasic player;
	private final Type relationType;
	private final boolean online;

	public PlayerRelationship(PlayerBasic player, Type relationType, boolean online) {
		this.player = player;
		this.relationType = relationType;
		this.online = online;
	}

	public final PlayerBasic getPlayer() { return this.player; }
	public final Type getRelationType() { return this.relationType; }
	public final boolean isOnline() {return this.online;}

	public enum Type {
		FRIEND, IGNORE
	}
}
