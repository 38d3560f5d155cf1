/*
 * A serializable player identity made of a name and a type. The only construction path, the public
 * constructor delegating to the private one, leaves the picture filename null and funCash 0.
 */
package s;

import java.io.Serializable;

public class PlayerBasic implements Serializable, Comparable{

	private static final long serialVersionUID = 18107;

	protected final String name;
	protected final PlayerType type;
	// filename of pic
	protected final String pictureFilename;
	private final int funCash;

	private PlayerBasic(String name, PlayerType type) {
		super();
		this.name = name;
		this.type = type;
		this.pictureFilename = null;
		this.funCash = 0;
	}

	public PlayerBasic(
			String name
			, PlayerType type
			, byte byteField // only distinguishes this public signature from the private one
	) {
		this(name, type);
	}

	public final String getName() {
		return this.name;
	}

	public final PlayerType getType() {
		return this.type;
	}

	/**
	 * equals and hashCode compare by name alone, so two players with the same name but different
	 * types count as equal.
	 */
	public boolean equals(Object o){

		if (o==null) return false;

		if (this==o) return true;

		if (!(o instanceof PlayerBasic)) return false;
		PlayerBasic that = (PlayerBasic) o;
		return that.name.equals(name);
	}

	/**
	 * Staff sort before non-staff, then by name. Example: a staff player named z comes before a
	 * non-staff player named a. An argument that is not a PlayerBasic throws ClassCastException at
	 * the cast.
	 */
	public int compareTo(Object o) {
		PlayerBasic that = (PlayerBasic) o;
		if (this.type.isStaff() && !that.type.isStaff()) return -1;
		if (!this.type.isStaff() && that.type.isStaff()) return 1;
		return this.name.compareTo(that.name);
	}

	public int hashCode() {
		if (this.name != null) return this.name.hashCode();
		return 0;
	}

	public final String getPictureFilename() {
		return this.pictureFilename;
	}

	public String toString() {
		return this.name + "," + this.type + "," + this.funCash + ","+ this.pictureFilename;
	}
}
