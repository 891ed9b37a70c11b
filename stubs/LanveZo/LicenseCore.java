package LanveZo;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the licensing service's core: it only computes this machine's node id; it checks
 * and grants nothing.
 */
public class LicenseCore {

  /** Sixteen hex digits of the SHA-256 of this machine's host name; "" when it cannot be read. */
  public static String LIC_GETNODEID() {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256")
          .digest(InetAddress.getLocalHost().getHostName().getBytes(StandardCharsets.UTF_8));
      StringBuilder id = new StringBuilder();
      for (int i = 0; i < 8; i++) {
        id.append(String.format("%02X", digest[i]));
      }
      return id.toString();
    } catch (Exception e) {
      return "";
    }
  }
}
