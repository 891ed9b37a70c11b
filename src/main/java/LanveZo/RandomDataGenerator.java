/*
 * Produces random bytes and bounded random integers from a generator chosen by an integer code: 0
 * uses Prng, 2 uses java.util.Random, 3 uses SecureRandom and 4 uses an Rc4Cipher keystream. Code
 * 1 and any other code make generation throw error 101. Generators are built lazily: setAlgorithm,
 * setSeed and initialize clear the initialized flag, and the next generateBytes or generateInt
 * call rebuilds the generator from the seed. Results are read afterwards through getRandomBytes
 * and getLastInt.
 */
package LanveZo;

import java.security.SecureRandom;
import java.util.Random;

public class RandomDataGenerator extends ComponentBase {
  // Settings
  private int algorithm;
  private int maxValue;
  private int minValue;
  private int randBytesLength;
  /**
   * Empty until setSeed is called or until the first generation call, which fills it with 256
   * random bytes; its contents key every supported generator.
   */
  private BinaryValue seedBuffer = new BinaryValue();
  private ByteBlock randBuffer = new ByteBlock();
  private ByteBlock outputBuffer = new ByteBlock();
  private int lastInt;

  // Built-in generators
  private int initialized;
  private Prng primaryRng;
  private Rc4Cipher rc4Generator;
  private RandomSource customRng;

  // Java-specific generators
  Random javaRandom;
  SecureRandom secureRandom;

  private ComponentOwner owner = null;
  private int outputEncoding;

  /**
   * The owner is kept only if it is a ComponentOwner; other objects are ignored. Settings start at
   * the initialize defaults of range 0 to 100, 16-byte output and an empty seed, with algorithm 0
   * and output encoding 0.
   */
  public RandomDataGenerator(Object owner, Object pool) {
    super(pool);

    if (owner instanceof ComponentOwner) {
      this.owner = (ComponentOwner) owner;
    }

    initialize();
    outputEncoding = 0;

  }

  /**
   * The generator is rebuilt only when the code actually changes, so setting the same algorithm
   * again keeps the current stream going.
   */
  public void setAlgorithm(int algorithm) {
    if (this.algorithm != algorithm) {
      markUninitialized();

      this.algorithm = algorithm;
    }
  }

  public int getAlgorithm() {
    return algorithm;
  }

  public void setMaxValue(int v) {
    maxValue = v;
  }

  public int getMaxValue() {
    return maxValue;
  }

  public void setMinValue(int v) {
    minValue = v;
  }

  public int getMinValue() {
    return minValue;
  }

  public void setRandBytesLength(int v) {
    randBytesLength = v;
  }

  public int getRandBytesLength() {
    return randBytesLength;
  }

  public void setSeed(byte[] v) {
    markUninitialized();

    seedBuffer.setBytes(v);
  }

  public byte[] getSeed() {
    return seedBuffer.getBytes();
  }

  public int getLastInt() {
    return lastInt;
  }

  /**
   * Clears outputBuffer and encodes the bytes from the last generateBytes call into it with the
   * current output encoding; it draws no new randomness, so repeated calls return the same data.
   */
  public byte[] getRandomBytes() {
    outputBuffer.clear();
    ByteUtil.encode(randBuffer, this.outputEncoding, outputBuffer);
    return outputBuffer.getBytes();
  }

  public void generateBytes() {
    if (this.randBytesLength < 0) {
      throw new ArchiveException(105, "RandBytesLength must not be negative.");
    }

    if (initialized == 0) {
      initGenerator();
      initialized = 1;
    }

    if (randBuffer.length() != this.randBytesLength) {
      randBuffer.setLength(this.randBytesLength);
    }
    byte[] bytes = randBuffer.getBytes();
    switch (this.algorithm) {
      case 0:
        primaryRng.nextBytes(bytes);
        randBuffer.setBytes(bytes);
        break;
      case 1:
        // not supported
        throw new ArchiveException(101, "Unsupported algorithm.");
      case 2:
        this.javaRandom.nextBytes(bytes);
        randBuffer.setBytes(bytes);
        break;
      case 3:
        this.secureRandom.nextBytes(bytes);
        randBuffer.setBytes(bytes);
        break;
      case 4:
        rc4Generator.nextBytes(bytes);

        randBuffer.setBytes(bytes);
        break;
      default:
        // no other values supported
        throw new ArchiveException(101, "Unsupported algorithm.");
    }
  }

  public void generateInt() {
    if (initialized == 0) {
      initGenerator();
      initialized = 1;
    }

    byte[] bb = new byte[4];
    switch (this.algorithm) {
      case 0:
        lastInt = primaryRng.nextInt();

        break;
      case 1:
        // not supported
        throw new ArchiveException(101, "Unsupported algorithm.");
      case 2:
        lastInt = this.javaRandom.nextInt();
        break;
      case 3:
        lastInt = this.secureRandom.nextInt();
        break;
      case 4:
        rc4Generator.nextBytes(bb);
        lastInt = ByteUtil.readInt(bb, 0, bb.length);
        break;
      default:
        // no other values supported
        throw new ArchiveException(101, "Unsupported algorithm.");
    }

    lastInt = wrapIntoRange(lastInt, minValue, maxValue);
  }

  public void reset() {
    this.initialize();
  }

  /**
   * Only a query of RC4SArray returns data; assigning it falls through and returns an empty string
   * with no effect. OutputEncoding reports or sets the code passed to ByteUtil.encode, and all
   * other options go to the base class.
   */
  @Override
  protected String getProperty(OptionSource option) throws ArchiveException {

    if (option.matches("RC4SArray")) {
      if (option.isQuery()) {
        BinaryValue sb = new BinaryValue();
        fillRc4Array(sb);

        return sb.asText();
      }
    } else if (option.matches("OutputEncoding")) {
      if (option.isQuery()) {
        return outputEncoding + "";
      }
      outputEncoding = option.getInt();
      return "";
    } else {
      return super.getProperty(option);
    }
    return "";
  }

  /**
   * Leaves the algorithm and the output encoding unchanged, so reset() keeps the chosen generator
   * type.
   */
  protected void initialize() throws ArchiveException {
    markUninitialized();

    maxValue = 100;
    minValue = 0;
    seedBuffer.clear();
    randBytesLength = 16;
    lastInt = 0;
    randBuffer.clear();
  }

  private void ensureSeeded() {
    if (seedBuffer.length() <= 0) {
      ByteUtil.fillRandom(seedBuffer, 256);
    }
  }

  private void initGenerator() {
    if (minValue >= maxValue) {
      throw new ArchiveException(105, "Min must be less than max.");
    }

    ensureSeeded();

    if (algorithm == 0) {
      if (primaryRng == null) {
        primaryRng = new Prng();
      }
      primaryRng.setSeed(seedBuffer.getBytes());
    } else if (algorithm == 2) {
      // The seed's integer value is used when it is non-zero; otherwise the seed bytes are packed
      // into a long. Either way, the same seed reproduces the same java.util.Random sequence.
      long javaSeed = seedBuffer.getIntValue() != 0 ? seedBuffer.getIntValue() : ConvertUtil.bytesToLong(seedBuffer.getBytes(), 0, seedBuffer.length());

      javaRandom = new Random(javaSeed);
    } else if (algorithm == 3) {
      secureRandom = new SecureRandom(seedBuffer.getBytes());
    } else if (algorithm == 4) {
      rc4Generator = new Rc4Cipher();
      rc4Generator.setKey(seedBuffer.getBytes());
    } else if (algorithm == 1) {
      customRng = AlgorithmFactory.create("RNG");
    }
  }

  /**
   * Values already in [min, max) pass through unchanged; other values are folded by absolute value
   * modulo the width. For example, with min 10, max 20 and v = -37: v becomes 37, 37 % 10 = 7, and
   * the result is 17. Long arithmetic lets Integer.MIN_VALUE, which stays negative after negation,
   * still fold: 2147483648 % 100 = 48.
   */
  private int wrapIntoRange(int v, int min, int max) {
    if (min >= max) {
      throw new ArchiveException(105, "Min must be less than max.");
    }

    if (v < max && v >= min) {
      return v;
    }

    if (v < 0) {
      v = -v;
    }

    v = (int) (Math.abs((long) v) % ((long) max - min));
    v += min;

    return v;
  }

  private void markUninitialized() {
    initialized = 0;
  }

  /**
   * Reports the 256-entry RC4 state, each entry cut to its low eight bits, and only for algorithm
   * 4. Before the first generation call it shows a state freshly keyed from the seed; after that
   * it shows the live state. For other algorithms the value stays empty.
   */
  private void fillRc4Array(BinaryValue sb) {
    if (algorithm == 4) {
      int[] randomState = null;
      byte[] bstate;

      Rc4Cipher rc4 = new Rc4Cipher();

      if (initialized == 0) {
        rc4.setKey(seedBuffer.getBytes());
        randomState = rc4.getState();
      } else {
        randomState = rc4Generator.getState();
      }

      if (randomState != null) {
        bstate = new byte[256];
        for (int i = 0; i < 256; i++) {
          bstate[i] = (byte)(randomState[i] & 0xff);
        }

        ByteUtil.copyTo(bstate, 256, sb);
      }
    }
  }
}
