/*
 * Declares a ValueHolder subtype that adds no members of its own.
 */
package LanveZo;

class EmptyValueHolder extends ValueHolder {
}
