package LanveZo;

import java.util.Arrays;

/**
 * A byte buffer whose length can be set; new bytes are zero.
 */
class ByteBlock extends BinaryValue {

  void setLength(int length) {
    data = Arrays.copyOf(data, length);
  }
}
