/*
 * Checks SessionAttributes, an AttributeStore over an HttpSession. The session is a dynamic proxy
 * whose three handled methods read and write a LinkedHashMap and whose other methods throw, so the
 * test fails if the store calls anything else.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

class SessionAttributesTest {
    @Test
    void readsAndWritesSessionAttributesAsStrings() {
        Map<String, Object> map = new LinkedHashMap<>();
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpSession.class}, (p, m, a) -> {
                    switch (m.getName()) {
                    case "getAttributeNames": return Collections.enumeration(map.keySet());
                    case "getAttribute": return map.get(a[0]);
                    case "setAttribute": map.put((String) a[0], a[1]); return null;
                    default: throw new UnsupportedOperationException(m.getName());
                    }
                });
        AttributeStore store = new SessionAttributes(session);
        store.setAttribute("user", "alice");
        // Putting an Integer straight into the map shows that getAttribute returns values as
        // strings: 42 comes back as "42".
        map.put("n", 42);
        assertEquals("alice", store.getAttribute("user"));
        assertEquals("42", store.getAttribute("n"));
        assertNull(store.getAttribute("none"));
        // Names come back in map insertion order, so "user", stored first, leads.
        assertArrayEquals(new String[] {"user", "n"}, store.getAttributeNames());
    }
}
