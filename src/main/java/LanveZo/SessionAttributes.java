package LanveZo;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

class SessionAttributes implements AttributeStore {
    private HttpSession session;

    public SessionAttributes(HttpSession session) {
        this.session = session;
    }

    @Override
    public String[] getAttributeNames() {
        Enumeration<String> attributeNames = session.getAttributeNames();

        // An Enumeration cannot be rewound, so this pass only counts the names. The session is
        // asked again below for a fresh one that fills the array sized from this count; a name
        // added in between is left out.
        int count = 0;
        while (attributeNames.hasMoreElements()) {
            attributeNames.nextElement();
            ++count;
        }

        attributeNames = session.getAttributeNames();
        String[] attributes = new String[count];

        int index = 0;
        while (attributeNames.hasMoreElements() && index < count) {
            attributes[index] = attributeNames.nextElement();
            ++index;
        }

        return attributes;
    }

    @Override
    public String getAttribute(String name) {
        Object attribute = session.getAttribute(name);
        // Non-string values come back through toString(), and a missing attribute gives null.
        return attribute != null ? attribute.toString() : null;
    }

    @Override
    public void setAttribute(String name, String value) {
        session.setAttribute(name, value);
    }
}
