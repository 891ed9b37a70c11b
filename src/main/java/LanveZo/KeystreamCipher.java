package LanveZo;

/**
 * Base of the stream ciphers: XORs the data with keystream blocks that the subclass's
 * transform() fills in. Encryption and decryption are the same operation.
 */
abstract class KeystreamCipher implements CipherEngine {

   /** True when transform() produces keystream to XOR with the data. */
   protected boolean generatesKeystream;

   /** Set by the subclass once it is keyed. */
   protected boolean initialized;

   /** True when the subclass can restart its keystream. */
   protected boolean resettable;

   /** The current keystream block. */
   protected byte[] keystreamBlock;

   /** Bytes of keystreamBlock already used. */
   private int used;

   /**
    * Must not call transform(): the subclass is not keyed yet.
    *
    * @param nonce the nonce, which the subclass's generator takes
    * @param blockSize the keystream block size in bytes
    * @param outputSize the output block size in bytes
    * @param algorithm the subclass's algorithm
    * @param mode the subclass's mode
    * @param stateSize the generator state size in bytes
    */
   KeystreamCipher(byte[] nonce, int blockSize, int outputSize, int algorithm, int mode, int stateSize) {
      this.keystreamBlock = new byte[blockSize];
      this.used = blockSize;
   }

   /**
    * Fills keystreamBlock with the next block.
    */
   protected abstract void transform() throws Exception;

   @Override
   public int process(byte[] in, int inOff, int len, byte[] out, int outOff) throws Exception {
      if (!this.initialized || !this.generatesKeystream) {
         throw new CryptoException("The cipher is not keyed.");
      }
      for (int i = 0; i < len; i++) {
         if (this.used == this.keystreamBlock.length) {
            transform();
            this.used = 0;
         }
         out[outOff + i] = (byte) (in[inOff + i] ^ this.keystreamBlock[this.used++]);
      }
      return len;
   }
}
