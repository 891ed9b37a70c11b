/*
 * Checks that NamedFile.packageOf returns the text before the last dot, or "anonymous" when there
 * is none.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NamedFileTest {
    @Test
    void packageOfTakesTextBeforeLastDotOrAnonymous() {
        assertEquals("a.b", NamedFile.packageOf("a.b.C"));
        assertEquals("anonymous", NamedFile.packageOf("C"));
    }
}
