/*
 * Builds DER output in memory: each writeValue call appends one identifier octet, a definite
 * length and the content, and toByteArray returns everything appended so far.
 */
package LanveZo;

import java.io.ByteArrayOutputStream;

/**
 * Writes ASN.1 values in DER: identifier octet, definite length, content.
 */
class Asn1Writer {

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  void writeValue(byte[] content, int tag) {
    out.write(tag);
    int len = content.length;
    if (len < 0x80) {
      out.write(len);
    } else {
      // n is the byte count of len; write keeps only the low 8 bits, so for 300
      // numberOfLeadingZeros is 23, n = (39 - 23) / 8 = 2, giving 0x82 0x01 0x2C.
      int n = (39 - Integer.numberOfLeadingZeros(len)) / 8;
      out.write(0x80 | n);
      for (int i = n - 1; i >= 0; i--) {
        out.write(len >>> (8 * i));
      }
    }
    out.writeBytes(content);
  }

  byte[] toByteArray() {
    return out.toByteArray();
  }
}
