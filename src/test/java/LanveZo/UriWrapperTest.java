package LanveZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UriWrapperTest {
    @Test
    void parsesUrlWithDefaultPortAndResolvesParentAndChild() throws Exception {
        UriWrapper u = new UriWrapper("http://example.com/a/b/");
        assertEquals("example.com", u.getHost());
        assertEquals("http", u.getScheme());
        assertEquals("/a/b/", u.getPathName());
        assertEquals(80, u.getPortNumber());
        assertTrue(u.isDefaultPort());
        assertEquals("http://example.com/a/", u.getBaseUri());
        assertEquals("http://example.com/a/b/c.txt", u.resolvePath("c.txt"));
        assertEquals("http://example.com/a%20b/c.txt", new UriWrapper("http://example.com/a%20b/").resolvePath("c.txt"));
    }

    @Test
    void explicitPortAndFileParentAndUnknownScheme() throws Exception {
        UriWrapper u = new UriWrapper("https://h:8443/x/file.txt");
        assertEquals(8443, u.getPortNumber());
        assertFalse(u.isDefaultPort());
        assertEquals("https://h:8443/x/", u.getBaseUri());
        assertEquals(22, new UriWrapper("ssh://h").getPortNumber());
        UriWrapper g = new UriWrapper("gopher://h/");
        assertEquals(-1, g.getPortNumber());
        assertTrue(g.isDefaultPort());
        UriWrapper relative = new UriWrapper("docs/page.html");
        assertEquals(-1, relative.getPortNumber());
        assertTrue(relative.isDefaultPort());
    }
}
