package LanveZo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class DriverInfoTest {
    static Row property(PropertyDefinitions table, String key) {
        for (Row row : table.getRows()) {
            if (key.equals(row.get("PropertyName"))) {
                return row;
            }
        }
        throw new AssertionError(key + " missing");
    }

    @Test
    void catalogueHasFiftyPropertiesEachInItsElevenSlots() {
        PropertyDefinitions table = DriverInfo.getConnectionProperties();
        assertEquals(50, table.size());
        assertEquals("Server", table.getRow(0).get("Name"));
        Row port = property(table, "Port");
        assertEquals(List.of("3306", "Authentication", "true"),
                List.of(port.get("Default"), port.get("Category"), port.get("Required")));
        Row ssl = property(table, "UseSSL");
        assertEquals(List.of("Use SSL", "Boolean", "false"),
                List.of(ssl.get("Name"), ssl.get("Type"), ssl.get("Required")));
        assertEquals("%APPDATA%\\Acme\\MySQL Data Provider\\Schema", property(table, "Location").get("Default"));
        assertEquals("true", property(table, "Password").get("IsSensitive"));
        // A block with one string too many or too few shifts every later flag out of place.
        Set<String> flags = Set.of("true", "false");
        for (Row row : table.getRows()) {
            String key = row.get("PropertyName");
            assertTrue(flags.contains(row.get("Required")), key);
            assertEquals("", row.get("Value"), key);
            assertEquals("false", row.get("IsSessionProperty"), key);
            assertTrue(flags.contains(row.get("IsSensitive")), key);
            assertEquals(key, row.get("Name").replace(" ", ""), key);
        }
    }

    @Test
    void secretNamesKeywordsAndOperators() {
        assertArrayEquals(new String[] {"FirewallPassword", "OdaPassword", "Password",
                "SSHClientCertPassword", "SSHPassword", "SSLClientCertPassword"},
                DriverInfo.getSecretPropertyNames());
        String keywords = DriverInfo.getKeywords();
        assertTrue(keywords.startsWith("transactions,assignedid,joins,aggs,count,"));
        assertTrue(keywords.endsWith(",alter,drop,"));
        assertSame(keywords, DriverInfo.getKeywords());
        String[] operators = DriverInfo.getOperators();
        assertEquals(17, operators.length);
        assertEquals(List.of("=", "LIKE", "NOT LIKE", "IS NOT NULL", "NOT EXISTS"),
                List.of(operators[0], operators[7], operators[8], operators[12], operators[16]));
        assertSame(operators, DriverInfo.getOperators());
    }

    @Test
    void productInfoMatchesItemsIgnoringCaseAndUnknownGivesNull() {
        assertEquals("19.0.7354.0", DriverInfo.getProductInfo("version"));
        assertEquals("MySQL", DriverInfo.getProductInfo("DATASOURCE"));
        assertEquals("Source,Destination", DriverInfo.getProductInfo("DataSyncCategory"));
        assertEquals(System.getProperty("java.version"), DriverInfo.getProductInfo("Environment"));
        assertEquals("", DriverInfo.getProductInfo("appcfg"));
        assertEquals(property(DriverInfo.getConnectionProperties(), "Location").get("Default"),
                DriverInfo.getProductInfo("DefaultLocation"));
        assertTrue(DriverInfo.getProductInfo("Location").contains("target"));
        assertNull(DriverInfo.getProductInfo("zzz"));
        assertNull(DriverInfo.getProductInfo(null));
    }

    @Test
    void licenceNeverPasses() {
        assertEquals("No license is installed.", DriverInfo.getProductInfo("License"));
        assertNull(DriverInfo.getProductInfo("SNO"));
        String node = DriverInfo.getProductInfo("nodeid");
        assertFalse(node.isEmpty());
        assertEquals(node, DriverInfo.getProductInfo("NodeId"));
    }
}
