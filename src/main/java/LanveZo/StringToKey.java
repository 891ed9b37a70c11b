/*
 * Reads, writes, describes and applies an OpenPGP string-to-key specifier: a type byte, a hash
 * algorithm byte, an eight-byte salt for type 1 and above, and a coded count for type 3. The
 * constructor sets type 3 with a fresh random salt, parse and encode handle the fields in the same
 * order, and deriveKey hashes salt plus password into a key of the requested length.
 */
package LanveZo;

public class StringToKey extends PgpBase
  {
    private int type;

    private int hashAlgorithm;

    private int count;

    private DataBuffer salt = new DataBuffer();
    private DataBuffer buffer = new DataBuffer();

    public StringToKey() {
      type = 3;
      hashAlgorithm = 2;
      count = 96;
      salt.clear();
      CryptoUtil.appendRandom(salt, 8);
    }

    public int parse(byte[] in, int offset) throws ArchiveException {
      if ((in == null) || (in.length <= offset)) {
        throw new ArchiveException(
          105, 
          CryptoUtil.errorMessage(105));
      }
      // Counts the type byte; the returned total tells the caller how far to advance, 10 for type
      // 1 and 11 for type 3.
      int octetsDone = 1;
      type = (in[(offset++)] & 0xFF);
      if (type >= 0) {
        octetsDone++;
        hashAlgorithm = (in[(offset++)] & 0xFF);
      }
      if (type >= 1) {
        octetsDone += 8;
        salt.setBytes(ArrayUtil.slice(in, offset, 8), 8);
        offset += 8;
      }
      if (type == 3) {
        octetsDone++;
        count = (in[offset] & 0xFF);
      }
      return octetsDone;
    }

    public void encode(DataBuffer out) throws ArchiveException {
      out.appendByte((byte)(type & 0xFF));
      if (type >= 0) {
        out.appendByte((byte)(hashAlgorithm & 0xFF));
      }
      if (type >= 1) {
        out.appendBytes(salt.getBytes(), salt.length());
      }
      if (type == 3) {
        out.appendByte((byte)(count & 0xFF));
      }
    }

    public void deriveKey(DataBuffer out, String password, int keyLengthInBits)
      throws CryptoException {
      DataBuffer keyString = new DataBuffer();
      if (type >= 1) {
        keyString.appendBuffer(salt);
      }
      CryptoUtil.appendString(keyString, password);

      DataBuffer key = new DataBuffer();
      // Each round hashes i zero bytes before the key string so rounds differ, repeating until
      // enough digest bytes exist: a 256-bit key from a 20-byte digest takes two rounds, 40 bytes.
      for (int i = 0; 
        key.length() * 8 < keyLengthInBits; 
        i++) {
        byte[] prefixZeros = new byte[i];

        HashContext hash = CryptoUtil.createHash(hashAlgorithm);

        CryptoUtil.updateHash(hash, prefixZeros, i);
        CryptoUtil.updateHash(hash, keyString.getBytes(), keyString.length());
        if (type == 3) {
          // the coded count gives the total number of bytes to hash
          int remains = (16 + (count & 0xF) << (count >> 4) + 6) - 
            keyString.length();

          // The key string was hashed once already, so remains starts below the total; each pass
          // feeds it again, cut short on the last. Count 96 gives 16 << 12 = 65536 bytes.
          while (remains > 0) {
            CryptoUtil.updateHashRange(hash, keyString.getBytes(), 0, keyString.length() > 
              remains ? 
              remains : 
              keyString.length());

            remains -= keyString.length();
          }
        }

        CryptoUtil.finishHash(hash, hashOutput, 0);

        CryptoUtil.appendDigest(hash, key);
      }

      // Rounds the bit length up to whole bytes and drops surplus digest bytes.
      out.appendBytes(key.getBytes(), (keyLengthInBits + 7) / 8);
    }

    @Override
    public String toString()
    {
      buffer.clear();
      buffer.setText("Type: ");

      if (type == 0)
        buffer.appendText("Simple S2K");
      else if (type == 1)
        buffer.appendText("Salted S2K");
      else if (type == 3)
        buffer.appendText("Iterated and Salted S2K");
      else {
        return "Unknown S2K!!!";
      }

      if (type >= 0) {
        buffer.appendText(", Hash: ");
        buffer.appendText(CryptoUtil.hashAlgorithmName(hashAlgorithm));
      }

      if (type >= 1) {
        buffer.appendText(", Salt: ");
        CryptoUtil.appendHex(salt.getBytes(), salt.length(), buffer);
      }

      if (type == 3) {
        buffer.appendText(", Count: ");
        buffer.appendInt(count);
        buffer.appendText(", real is: ");
        // Decodes the count byte as deriveKey does, into bytes hashed.
        buffer.appendInt(16 + (count & 0xF) << (count >> 4) + 6);
      }

      return buffer.getText();
    }
  }
