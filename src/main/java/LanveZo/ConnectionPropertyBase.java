package LanveZo;

/**
 * Base of the connection property tables. A subclass hands over its table through one of the two
 * getters and names its edition through one of the six hooks; every other hook answers false.
 * A table is a flat array of twelve strings a property: name, display name, type, default,
 * allowed values, description, required, category, documented, (unused), secret, UI hints.
 */
abstract class ConnectionPropertyBase {

    /** The table under the name most subclasses override; a subclass overriding neither recurses. */
    protected String[] getPropertyDefinitions() {
        return getConnectionProperties();
    }

    /** The same table under the name MySqlProperties overrides. */
    protected String[] getConnectionProperties() {
        return getPropertyDefinitions();
    }

    protected boolean isConnectorProperty(String name) {
        return false;
    }

    protected boolean isSyncFlag(String name) {
        return false;
    }

    protected boolean matchesOdaPrefix(String name) {
        return false;
    }

    protected boolean matchesProtocol(String name) {
        return false;
    }

    protected boolean isTableau(String name) {
        return false;
    }

    protected boolean matchesAlias(String name) {
        return false;
    }
}
