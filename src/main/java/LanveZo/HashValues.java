package LanveZo;

/**
 * Reads the results of hash engines.
 */
public final class HashValues {
  private HashValues() {
  }

  /** The engine's last finished digest, or null before the first. */
  public static byte[] getHash(HashEngine engine) {
    return engine.output;
  }
}
