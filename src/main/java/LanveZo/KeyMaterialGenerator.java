package LanveZo;

public class KeyMaterialGenerator extends HashEngine {
  private HashEngine firstEngine;
  private HashEngine secondEngine;

  public KeyMaterialGenerator() {
    // 288 bits is 36 bytes: 16 from the MD5 engine plus 20 from the SHA-1 engine. Output is sized
    // from this value, so it has to match the two hash lengths.
    this.hashSize = 288;
    try {
      initEngines();
    } catch (Exception ex) {}
  }

  // Feeds the same input to both engines.
  @Override
  protected void update(byte[] buffer, int offset, int length)
      throws CryptographicException {
    if (buffer == null)
      throw new ArgumentNullException("data");
    this.firstEngine.transformBlock(buffer, offset, length, buffer, offset);
    this.secondEngine.transformBlock(buffer, offset, length, buffer, offset);
  }

  // The result is the first engine's hash followed by the second engine's hash.
  @Override
  protected byte[] digest()
      throws CryptographicException {
    // write a zero-length buffer to flush digests.
    byte[] buffer = new byte[0];
    this.firstEngine.transformFinalBlock(buffer, 0, buffer.length);
    this.secondEngine.transformFinalBlock(buffer, 0, buffer.length);
    byte[] firstHash = HashValues.getHash(this.firstEngine);
    byte[] secondHash = HashValues.getHash(this.secondEngine);
    // 36 bytes, with firstHash at 0..15 and secondHash at 16..35. If the two hashes ever exceed
    // hashSize/8 bytes, the second arraycopy throws.
    this.output = new byte[this.hashSize / 8];
    System.arraycopy(firstHash, 0, this.output, 0, firstHash.length);
    System.arraycopy(secondHash, 0, this.output, firstHash.length, secondHash.length);
    return this.output;
  }

  @Override
  public void initEngines()
      throws CryptographicException {
    this.firstEngine = new Md5Engine();
    this.secondEngine = create("SHA1");
  }
}
