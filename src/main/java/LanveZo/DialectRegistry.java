package LanveZo;

import java.util.EnumMap;
import java.util.Map;

/**
 * Creates the dialect of the server this back end talks to, and holds the driver option values
 * set for it (a String, Boolean, Integer or String[] an option).
 */
public class DialectRegistry {
    public static final DialectRegistry DEFAULT = new DialectRegistry();
    private final Map<DriverOption, Object> options = new EnumMap<DriverOption, Object>(DriverOption.class);

    private DialectRegistry() {
    }

    public SqlDialect createDialect() {
        return new SqlDialect();
    }

    public synchronized void setValue(DriverOption option, Object value) {
        this.options.put(option, value);
    }

    public synchronized Object getRawValue(DriverOption option) {
        return this.options.get(option);
    }

    /** The value as text (a String[] joined by commas), or dflt when it is not set. */
    public String getValue(DriverOption option, String dflt) {
        Object value = getRawValue(option);
        if (value instanceof String[]) {
            return String.join(",", (String[]) value);
        }
        return value == null ? dflt : value.toString();
    }

    /** The value as a list: a String[] as it is, text split at its commas; null when not set. */
    public String[] getValues(DriverOption option) {
        Object value = getRawValue(option);
        if (value == null || value instanceof String[]) {
            return (String[]) value;
        }
        return StringUtil.split(value.toString(), true, ",");
    }

    public boolean getBoolean(DriverOption option, boolean dflt) {
        return StringUtil.parseBoolean(getValue(option, null), dflt);
    }
}
