package LanveZo;

/**
 * Base of the connection property tables. A subclass hands over its table through
 * getPropertyDefinitions and names its edition through isEdition.
 * A table is a flat array of twelve strings a property: name, display name, type, default,
 * allowed values, description, required, category, documented, (unused), secret, UI hints.
 */
abstract class ConnectionPropertyBase {

    protected abstract String[] getPropertyDefinitions();

    /** True when name is this table's edition, ignoring case; false for null. */
    protected abstract boolean isEdition(String name);
}
