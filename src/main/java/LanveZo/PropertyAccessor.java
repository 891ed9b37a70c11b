/*
 * Declares column-metadata operations: index listing, description, flag tests and conversion to
 * target types.
 */
package LanveZo;

public interface PropertyAccessor {
	int[] getIndexes();

	String describe(ColumnMetadata metadata);

	boolean hasFlag(ColumnMetadata metadata, int flag);

	Object convertValue(Object value, ColumnMetadata metadata, int targetType);
}
