/*
 * Holds the text written for each parameter marker in generated SQL, "?" unless it is set
 * otherwise.
 */
package LanveZo;

/**
 * How generated SQL is written: the text of a parameter marker.
 */
public class SqlFormatOptions implements Cloneable {
    public static final SqlFormatOptions DEFAULT = new SqlFormatOptions();
    private String parameterMarker = "?";

    public String getParameterMarker() {
        return this.parameterMarker;
    }

    public void setParameterMarker(String parameterMarker) {
        this.parameterMarker = parameterMarker;
    }

    /**
     * The copy is shallow, but its only field is an immutable String, so changing the copy's
     * marker leaves the original, DEFAULT included, as it was.
     */
    @Override
    public SqlFormatOptions clone() {
        try {
            return (SqlFormatOptions)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
