/*
 * Resolves a CAST target type once per instance. The second argument names the type, and the
 * optional third and fourth give a size and a scale. The name picks a java.sql.Types code and
 * decides whether the size feeds precision, length or scale. DataTypeUtil.resolveSizes turns these
 * into three sizes, and the resulting ComputedValue is cached, so later evaluate calls return it
 * without evaluating any argument again.
 */
package LanveZo;

import java.sql.Types;
import java.util.List;

final class CastFunction extends FunctionBase {

	/**
	 * Set by the first successful evaluate and returned unchanged afterwards, so argument values
	 * from a later context are never read.
	 */
	private ComputedValue cachedResult;

	public CastFunction(List<Expression> arguments) {
		super("CAST", arguments);
	}

	@Override
	public ComputedValue evaluate(EvalContext context) throws Exception {

		if (this.cachedResult == null) {
			int count = this.argumentCount();
			Object dataSize = null;
			Object dataScale = null;
			// Sizes are evaluated before the type name. With four or more arguments the fourth is
			// the scale; with exactly three only the size is known. For example, CAST(x,
			// 'decimal', 10, 2) gives dataSize 10 and dataScale 2.
			if (count >= 4) {
				dataSize = this.argument(2).evaluate(context, null);
				dataScale = this.argument(3).evaluate(context, null);

			} else if (count >= 3)
				dataSize = this.argument(2).evaluate(context, null);

			if (count >= 2) {
				// A type-name argument that does not evaluate to a String fails here with
				// ClassCastException.
				String typeName = (String) this.argument(1).evaluate(context, null);
				Object precision = null;
				Object length = null;
				Object scale = null;
				int type;
				// Matching ignores case, and the order of tests matters for the prefix checks: any
				// name starting with "int", such as "integer", becomes INTEGER.
				if (StringUtil.equalsIgnoreCase(typeName, "varchar") || StringUtil.equalsIgnoreCase(typeName, "string") || StringUtil.equalsIgnoreCase(typeName, "nvarchar")
						|| StringUtil.equalsIgnoreCase(typeName, "nchar") || StringUtil.equalsIgnoreCase(typeName, "char")) {
					type = Types.VARCHAR;
					precision = dataSize;

				} else if (StringUtil.equalsIgnoreCase(typeName, "tinyint")) {
					type = Types.TINYINT;
					length = dataSize;

				} else if (StringUtil.equalsIgnoreCase(typeName, "short") || StringUtil.equalsIgnoreCase(typeName, "smallint")) {
					type = Types.SMALLINT;
					length = dataSize;

				} else if (StringUtil.startsWith(typeName, "int", true)) {
					type = Types.INTEGER;
					length = dataSize;

				} else if (StringUtil.equalsIgnoreCase(typeName, "long") || StringUtil.equalsIgnoreCase(typeName, "bigint")) {
					type = Types.BIGINT;
					length = dataSize;

				} else if (StringUtil.equalsIgnoreCase(typeName, "float")) {
					type = Types.FLOAT;
					length = dataSize;
					scale = dataScale;

				} else if (StringUtil.equalsIgnoreCase(typeName, "double") || StringUtil.equalsIgnoreCase(typeName, "real")) {
					type = Types.DOUBLE;
					length = dataSize;
					scale = dataScale;

				} else if (StringUtil.equalsIgnoreCase(typeName, "decimal") || StringUtil.equalsIgnoreCase(typeName, "numeric")) {
					type = Types.DECIMAL;
					length = dataSize;
					scale = dataScale;

				} else if (StringUtil.equalsIgnoreCase(typeName, "bool") || StringUtil.equalsIgnoreCase(typeName, "boolean")) {
					type = Types.BOOLEAN;

				} else if (StringUtil.startsWith(typeName, "datetime", true) || StringUtil.equalsIgnoreCase(typeName, "timestamp")) {
					type = Types.TIMESTAMP;
					scale = dataSize;

				} else if (StringUtil.startsWith(typeName, "date", true)) {
					type = Types.DATE;
					scale = dataSize;

				} else if (StringUtil.equalsIgnoreCase(typeName, "time")) {
					type = Types.TIME;
					scale = dataSize;

				} else if (StringUtil.equalsIgnoreCase(typeName, "guid") || StringUtil.equalsIgnoreCase(typeName, "uuid")) {
					// type code used for guid/uuid
					type = 66647;
					precision = dataSize;

				} else if (StringUtil.equalsIgnoreCase(typeName, "binary") || StringUtil.equalsIgnoreCase(typeName, "varbinary") || StringUtil.equalsIgnoreCase(typeName, "longvarbinary")) {
					throw SqlFunctionException.create("sql:function", "{0} is not supported as a target type for CAST.", new Object[] { typeName });

				} else
					throw SqlFunctionException.create("sql:function", "Unknown datatype: {0}.", new Object[] { typeName });

				// Each non-null size is passed in its string form, so Integer 10 becomes "10". The
				// three returned entries go to ComputedValue in the same order.
				int[] sizes = DataTypeUtil.resolveSizes(context.getSession(), type, precision == null ? null : "" + precision, length == null ? null : "" + length,
						scale == null ? null : "" + scale, false);

				this.cachedResult = new ComputedValue(type, sizes[0], sizes[1], sizes[2]);
			}

			// With fewer than two arguments no type is resolved, so evaluation throws instead of
			// caching a result.
			if (this.cachedResult == null)
				throw new Exception("Invalid CASE expression.");
		}

		return this.cachedResult;
	}
}
