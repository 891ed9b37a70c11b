package LanveZo;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer that also carries text, one byte a char (ISO-8859-1).
 */
public class DataBuffer extends ByteArrayOutputStream {

  public void clear() {
    reset();
  }

  public void setBytes(byte[] b, int len) {
    reset();
    write(b, 0, len);
  }

  /** A copy of the buffer's length() bytes. */
  public byte[] getBytes() {
    return toByteArray();
  }

  public int length() {
    return size();
  }

  public void appendByte(byte b) {
    write(b);
  }

  public void appendBytes(byte[] b, int len) {
    write(b, 0, len);
  }

  public void appendBuffer(DataBuffer other) {
    write(other.buf, 0, other.count);
  }

  public void setText(String s) {
    reset();
    appendText(s);
  }

  public void appendText(String s) {
    writeBytes(ConvertUtil.stringToBytes(s));
  }

  /** Appends the decimal text of n. */
  public void appendInt(int n) {
    appendText(Integer.toString(n));
  }

  public String getText() {
    return ConvertUtil.bytesToString(toByteArray());
  }
}
