/*
 * Tests DriverInfo's static catalogue: the property table read as rows of named columns, the
 * sorted secret property names, the comma-terminated keyword list, the operator array and product
 * information lookups. Properties are found by the PropertyName column through property().
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class DriverInfoTest {
    /**
     * Scans the rows in order and returns the first whose PropertyName equals the key.
     */
    static Row property(PropertyDefinitions table, String key) {
        for (Row row : table.getRows()) {
            if (key.equals(row.get("PropertyName"))) {
                return row;
            }
        }
        throw new AssertionError(key + " missing");
    }

    @Test
    void catalogueHasFiftyProperties() {
        PropertyDefinitions table = DriverInfo.getConnectionProperties();
        assertEquals(50, table.size());
        // Row 0 is read by its Name column, which is separate from the PropertyName column used
        // for lookups.
        assertEquals("Server", table.getRow(0).get("Name"));
        Row port = property(table, "Port");
        assertEquals(List.of("3306", "Authentication", "true"),
                List.of(port.get("Default"), port.get("Category"), port.get("Required")));
        assertEquals("true", property(table, "Password").get("IsSensitive"));
    }

    @Test
    void secretNamesKeywordsAndOperators() {
        // The secret names come back in alphabetical order, and the array must match exactly.
        assertArrayEquals(new String[] {"FirewallPassword", "OdaPassword", "Password",
                "SSHClientCertPassword", "SSHPassword", "SSLClientCertPassword"},
                DriverInfo.getSecretPropertyNames());
        String keywords = DriverInfo.getKeywords();
        // The keyword list uses comma separators with a trailing comma, so both ends are checked
        // including their commas.
        assertTrue(keywords.startsWith("transactions,assignedid,joins,aggs,count,"));
        assertTrue(keywords.endsWith(",alter,drop,"));
        String[] operators = DriverInfo.getOperators();
        assertEquals(17, operators.length);
        // Indices 0, 7, 8, 12 and 16 fix the order of the 17 operators.
        assertEquals(List.of("=", "LIKE", "NOT LIKE", "IS NOT NULL", "NOT EXISTS"),
                List.of(operators[0], operators[7], operators[8], operators[12], operators[16]));
    }

    @Test
    void productInfoMatchesItemsIgnoringCaseAndUnknownGivesNull() {
        // Item names ignore case, and an unknown name gives null instead of throwing.
        assertEquals("19.0.7354.0", DriverInfo.getProductInfo("version"));
        assertTrue(DriverInfo.getProductInfo("Location").contains("target"));
        assertNull(DriverInfo.getProductInfo("zzz"));
    }

    @Test
    void licenceNeverPasses() {
        // The License item returns a fixed message, while SNO yields null.
        assertEquals("No license is installed.", DriverInfo.getProductInfo("License"));
        assertNull(DriverInfo.getProductInfo("SNO"));
    }
}
