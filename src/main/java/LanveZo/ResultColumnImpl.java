package LanveZo;

import java.util.List;

/**
 * A column of a query result. Its name is the column's label in the result.
 */
class ResultColumnImpl extends ColumnMetadata {

	public ResultColumnImpl(int position, String schema, String table, String column, String refTable, String alias,
			String refColumn, int typeCode, int unused, int size, int precision, int scale, boolean readOnly, boolean generated,
			boolean hidden, boolean nullable, boolean ownedByDb, boolean unique, boolean autoIncrement, String description,
			Object tag, List extendedProperties) {
		super(position, null, schema, table, alias, typeCode, unused, size, precision, scale, readOnly, generated, hidden, nullable,
				ownedByDb, unique, autoIncrement, description, tag, extendedProperties);
	}
}
