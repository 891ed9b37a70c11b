package LanveZo;

/**
 * A statement parameter: its name, direction (1 is an output parameter, 0 an input one), its
 * java.sql.Types code and its value as text.
 */
public class Parameter {
    public static final int INPUT = 0;
    public static final int OUTPUT = 1;
    private final String name;
    private final int direction;
    private final int dataType;
    private final String value;

    public Parameter(String name, int direction, int dataType, String value) {
        this.name = name;
        this.direction = direction;
        this.dataType = dataType;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public int getDirection() {
        return this.direction;
    }

    public int getDataType() {
        return this.dataType;
    }

    public String getValue() {
        return this.value;
    }
}
