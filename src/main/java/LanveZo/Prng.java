package LanveZo;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * A seeded pseudo-random generator (the JDK's SHA1PRNG): the same seed gives the same output.
 */
final class Prng {
  private SecureRandom rng;

  /** Starts over from this seed alone. */
  void setSeed(byte[] seed) {
    try {
      rng = SecureRandom.getInstance("SHA1PRNG");
    } catch (NoSuchAlgorithmException e) {
      throw new ArchiveException(e);
    }
    rng.setSeed(seed);
  }

  void nextBytes(byte[] out) {
    rng.nextBytes(out);
  }

  int nextInt() {
    return rng.nextInt();
  }
}
