package s;

/**
 * Serialized by constant name inside PlayerRelationship, so both ends need the same names.
 */
public enum PlayerRelationship$Type {
	FRIEND, IGNORE
}
