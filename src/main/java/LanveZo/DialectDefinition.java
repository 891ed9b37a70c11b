package LanveZo;

/**
 * A SQL dialect given as a definition object rather than by name.
 */
public interface DialectDefinition {
}
