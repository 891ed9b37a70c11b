package LanveZo;

/**
 * One string setting: "Name=value" sets, a bare "Name" queries. Names match case-insensitively.
 */
final class OptionSource
{
    private final String name;
    private final String value;

    OptionSource(final String setting) {
        final int eq = setting.indexOf('=');
        this.name = ((eq < 0) ? setting : setting.substring(0, eq)).trim();
        this.value = (eq < 0) ? null : setting.substring(eq + 1);
    }

    String getName() {
        return this.name;
    }

    boolean matches(final String aName) {
        return this.name.equalsIgnoreCase(aName);
    }

    boolean isQuery() {
        return this.value == null;
    }

    /** The value as written after '='. */
    String getRawValue() {
        return this.value;
    }

    /** The value without surrounding blanks. */
    String getValue() {
        return this.value.trim();
    }

    boolean getBooleanValue() {
        return Boolean.parseBoolean(this.getValue());
    }

    int getInt() {
        return Integer.parseInt(this.getValue());
    }
}
