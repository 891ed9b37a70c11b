/*
 * Tests CastFunction.evaluate with constant argument expressions: the value, the target type name,
 * then optional sizes. It checks the resolved type code with its precision, length and scale, that
 * the result is cached after the first call, and the messages for rejected or missing types.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class CastFunctionTest {
    /**
     * EvalContext is satisfied by a lambda returning null, since the constant expressions never
     * consult it.
     */
    private final EvalContext ctx = () -> null;
    /**
     * Counts argument evaluations, so the caching test can show a second evaluate reads no
     * argument again.
     */
    private int evaluations;

    /**
     * Wraps each object as an expression that returns it and bumps evaluations.
     */
    private CastFunction cast(Object... args) {
        List<Expression> list = new ArrayList<>();
        for (Object a : args)
            list.add(new Expression() {
                public Object evaluate(EvalContext c, Object input) {
                    evaluations++;
                    return a;
                }
            });
        return new CastFunction(list);
    }

    private static void assertSizes(ComputedValue v, int type, int precision, int length, int scale) {
        assertArrayEquals(new int[] { type, precision, length, scale }, new int[] { v.type, v.precision, v.length, v.scale });
    }

    @Test
    void resolvesTargetTypeWithSizesAndScale() throws Exception {
        // Type names ignore case. nvarchar maps to VARCHAR, and its size 50 sets both precision
        // and length.
        assertSizes(cast("x", "nvarchar", 50).evaluate(ctx), Types.VARCHAR, 50, 50, 0);
        // With two numbers the first is precision and length and the second the scale: 12 and 2
        // give DECIMAL 12, 12, 2.
        assertSizes(cast("x", "Numeric", 12, 2).evaluate(ctx), Types.DECIMAL, 12, 12, 2);
        assertSizes(cast("x", "INTEGER").evaluate(ctx), Types.INTEGER, 10, 10, 0);
        // For datetime2 and time a single number becomes the scale, while precision and length
        // stay fixed at 19 and 8.
        assertSizes(cast("x", "datetime2", 3).evaluate(ctx), Types.TIMESTAMP, 19, 19, 3);
        assertSizes(cast("x", "date").evaluate(ctx), Types.DATE, 10, 10, 0);
        assertSizes(cast("x", "time", 6).evaluate(ctx), Types.TIME, 8, 8, 6);
        assertSizes(cast("x", "uuid").evaluate(ctx), 66647, 36, 36, 0);
        assertEquals(Types.BOOLEAN, cast("x", "bool").evaluate(ctx).type);
        assertEquals(Types.BIGINT, cast("x", "long").evaluate(ctx).type);
        assertEquals(Types.SMALLINT, cast("x", "short").evaluate(ctx).type);
    }

    @Test
    void resultIsComputedOnceAndReused() throws Exception {
        CastFunction f = cast("x", "varchar", 20);
        ComputedValue first = f.evaluate(ctx);
        int seen = evaluations;
        // The second call returns the same object and the counter stays put, so the first result
        // is reused without evaluating arguments.
        assertSame(first, f.evaluate(ctx));
        assertEquals(seen, evaluations);
    }

    @Test
    void binaryUnknownAndMissingTypeFail() {
        Exception e = assertThrows(SqlFunctionException.class, () -> cast("x", "varbinary").evaluate(ctx));
        assertEquals("varbinary is not supported as a target type for CAST.", e.getMessage());
        e = assertThrows(SqlFunctionException.class, () -> cast("x", "foo").evaluate(ctx));
        assertEquals("Unknown datatype: foo.", e.getMessage());
        // Without a type argument any exception class passes; only its message is compared.
        e = assertThrows(Exception.class, () -> cast("x").evaluate(ctx));
        assertEquals("Invalid CASE expression.", e.getMessage());
    }
}
