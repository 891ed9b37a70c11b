package LanveZo;

/**
 * Stand-in for the licensing service's telemetry handle: it records and sends nothing.
 */
public class Telemetry {
}
