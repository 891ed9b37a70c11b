package LanveZo;

/**
 * Base of the ASN.1 values, in DER (X.690) with single-octet tags.
 */
abstract class Asn1Value {

  /** The identifier octet written by encode: class, constructed bit (0x20) and tag number. */
  protected int tag;

  /** The content octets of the last value read. */
  protected byte[] rawValue;

  /** The identifier octet of the last value read. */
  protected int decodedTag;

  void setConstructed(boolean constructed) {
    tag = constructed ? tag | 0x20 : tag & ~0x20;
  }

  public abstract void encode(Asn1Writer out) throws ArchiveException;

  /**
   * Takes over the value just read into rawValue and decodedTag.
   */
  protected abstract void decode();

  /**
   * Reads the DER value at in[off] into rawValue and decodedTag, then calls decode().
   * Returns the offset after the value.
   */
  public int decode(byte[] in, int off) throws ArchiveException {
    try {
      decodedTag = in[off++] & 0xFF;
      int len = in[off++] & 0xFF;
      if (len > 0x7F) {
        int n = len & 0x7F;
        for (len = 0; n > 0; n--) {
          len = (len << 8) | (in[off++] & 0xFF);
        }
      }
      rawValue = ArrayUtil.slice(in, off, len);
      decode();
      return off + len;
    } catch (IndexOutOfBoundsException | NegativeArraySizeException ex) {
      throw new ArchiveException(105, "Invalid ASN.1 data.");
    }
  }
}
