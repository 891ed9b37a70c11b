package LanveZo;

/**
 * Stand-in for the licensing service: no licence can be installed here, so it always refuses.
 * The description says so and no serial number is given.
 */
public class LicenseManager {
  private static final Telemetry telemetry = new Telemetry();

  public static String getLicenseDesc() {
    return "No license is installed.";
  }

  /** Gives no serial number: there is no licence to read one from. */
  public static String getSerialNumber(boolean[] flags, boolean[] moreFlags, int[] counts) {
    return null;
  }

  public static Telemetry getTelemetryInstance() {
    return telemetry;
  }
}
