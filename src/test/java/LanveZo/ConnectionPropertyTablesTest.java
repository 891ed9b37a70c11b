/*
 * Checks each of the six connection property tables against the same expectations. Every table is
 * a flat String array of 12 slots per property, found by the name in slot 0 through record(). The
 * tests check that the array is returned as the same object each time, the record counts, a few
 * fixed slots of Port, FirewallType and the password entries, and that isEdition accepts only the
 * table's own word.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import org.junit.jupiter.api.Test;

class ConnectionPropertyTablesTest {
    /**
     * Pairs a table with the word it must accept in isEdition and its expected number of 12-slot
     * records.
     */
    record Edition(ConnectionPropertyBase table, String word, int records) {}

    static final List<Edition> EDITIONS = List.of(
            new Edition(ConnectionProperties.INSTANCE, "connector", 142),
            new Edition(MySqlConnectionProperties.instance, "synch", 147),
            new Edition(MySqlConnectionProperties2.instance, "odatah", 142),
            new Edition(MySqlConnectionProperties3.instance, "jdbc", 50),
            new Edition(MySqlConnectionSettings.instance, "tableau", 142),
            new Edition(MySqlProperties.INSTANCE, "datahubh", 147));

    /**
     * Steps through the array 12 slots at a time and copies out the record whose slot 0 equals the
     * name.
     */
    static String[] record(String[] table, String name) {
        for (int i = 0; i < table.length; i += 12) {
            if (table[i].equals(name)) {
                return java.util.Arrays.copyOfRange(table, i, i + 12);
            }
        }
        throw new AssertionError(name + " missing");
    }

    @Test
    void eachTableGivesItsRecordsAndMatchesOnlyItsEditionWord() {
        for (Edition e : EDITIONS) {
            String[] table = e.table().getPropertyDefinitions();
            // assertSame proves the definitions array is kept and returned again, not rebuilt on
            // each call.
            assertSame(table, e.table().getPropertyDefinitions(), e.word());
            assertEquals(12 * e.records(), table.length, e.word());
            String[] port = record(table, "Port");
            // Only slots 0, 2, 3, 6, 7 and 10 are compared; the rest may differ between tables.
            assertEquals(List.of("Port", "String", "3306", "true", "Authentication", "false"),
                    List.of(port[0], port[2], port[3], port[6], port[7], port[10]), e.word());
            assertEquals("NONE,TUNNEL,SOCKS4,SOCKS5", record(table, "FirewallType")[4], e.word());
            for (String secret : List.of("Password", "SSHPassword", "SSHClientCertPassword")) {
                // Each password entry has "true" in slot 10 and a slot 11 containing PASSWORD.
                assertEquals("true", record(table, secret)[10], e.word() + " " + secret);
                assertEquals(true, record(table, secret)[11].contains("PASSWORD"), e.word() + " " + secret);
            }
            for (Edition other : EDITIONS) {
                // The other words are passed upper-cased, and only the table's own word may match;
                // null never does.
                assertEquals(other == e, e.table().isEdition(other.word().toUpperCase()),
                        e.word() + " asked " + other.word());
            }
            assertEquals(false, e.table().isEdition(null), e.word());
        }
    }
}
