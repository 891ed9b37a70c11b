package LanveZo;

/**
 * Makes algorithm objects by name.
 */
final class AlgorithmFactory {

  private AlgorithmFactory() {
  }

  /** "RNG" gives the system's random generator. */
  static RandomSource create(String name) {
    if (!"RNG".equals(name)) {
      throw new ArchiveException(101, "Unsupported algorithm: " + name);
    }
    return new RandomSource();
  }
}
