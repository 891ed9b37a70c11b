package LanveZo;

/**
 * Bytes that may also be read as text (ISO-8859-1, one char a byte).
 */
class BinaryValue {
  byte[] data = new byte[0];

  void setBytes(byte[] bytes) {
    data = bytes == null ? new byte[0] : bytes.clone();
  }

  byte[] getBytes() {
    return data.clone();
  }

  void clear() {
    data = new byte[0];
  }

  int length() {
    return data.length;
  }

  /** The text read as a decimal number; 0 when it is not one. */
  int getIntValue() {
    try {
      return Integer.parseInt(asText().trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  String asText() {
    return ConvertUtil.bytesToString(data);
  }
}
