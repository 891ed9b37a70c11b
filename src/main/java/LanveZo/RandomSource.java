package LanveZo;

import java.security.SecureRandom;

/**
 * The system's random generator, as the factory hands it out.
 */
class RandomSource extends SecureRandom {
  private static final long serialVersionUID = 1L;
}
