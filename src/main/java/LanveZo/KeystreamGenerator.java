package LanveZo;

/**
 * The ChaCha20 block function (RFC 8439). A 12-byte nonce takes a 32-bit block counter
 * (RFC 8439); an 8-byte nonce takes a 64-bit one (the original form).
 */
class KeystreamGenerator {

   /** "expand 32-byte k", little-endian. */
   private static final int[] SIGMA = { 0x61707865, 0x3320646e, 0x79622d32, 0x6b206574 };

   private final int[] state = new int[16];

   private boolean wideCounter;

   /** Keys with a 32-byte key and a 12- or 8-byte nonce; counter is the first block's number. */
   void init(byte[] key, byte[] nonce, long counter) {
      System.arraycopy(SIGMA, 0, state, 0, 4);
      for (int i = 0; i < 8; i++) {
         state[4 + i] = littleEndian(key, 4 * i);
      }
      wideCounter = nonce.length == 8;
      state[12] = (int) counter;
      state[13] = (int) (counter >>> 32);
      for (int i = 0; i < nonce.length / 4; i++) {
         state[16 - nonce.length / 4 + i] = littleEndian(nonce, 4 * i);
      }
   }

   /** Writes the next 64-byte block to out and advances the counter. */
   void generateBlock(byte[] out) {
      int[] x = state.clone();
      for (int i = 0; i < 10; i++) {
         quarterRound(x, 0, 4, 8, 12);
         quarterRound(x, 1, 5, 9, 13);
         quarterRound(x, 2, 6, 10, 14);
         quarterRound(x, 3, 7, 11, 15);
         quarterRound(x, 0, 5, 10, 15);
         quarterRound(x, 1, 6, 11, 12);
         quarterRound(x, 2, 7, 8, 13);
         quarterRound(x, 3, 4, 9, 14);
      }
      for (int i = 0; i < 16; i++) {
         int v = x[i] + state[i];
         for (int j = 0; j < 4; j++) {
            out[4 * i + j] = (byte) (v >>> (8 * j));
         }
      }
      if (++state[12] == 0 && wideCounter) {
         state[13]++;
      }
   }

   private static void quarterRound(int[] x, int a, int b, int c, int d) {
      x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
      x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
      x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
      x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
   }

   private static int littleEndian(byte[] b, int off) {
      return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
   }
}
