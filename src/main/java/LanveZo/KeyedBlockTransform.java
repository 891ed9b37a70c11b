/*
 * Seeds a keystream generator once, when the object is built, with key, nonce and counter. Each
 * transform call then passes the inherited keystream block to it to be filled.
 */
package LanveZo;

// Transform whose 64-byte blocks are produced by a keyed keystream generator.
class KeyedBlockTransform extends KeystreamCipher {

   private KeystreamGenerator generator = new KeystreamGenerator();


   KeyedBlockTransform(byte[] key, byte[] nonce, int algorithm, int mode, long counter) {
      super(nonce, 64, 64, algorithm, mode, 64);
      this.generator.init(key, nonce, counter);
      super.generatesKeystream = true;
      super.initialized = true;
      super.resettable = true;
   }

   @Override
   protected void transform() throws Exception {
      // The generator's internal state alone decides which block comes next.
      this.generator.generateBlock(super.keystreamBlock);
   }
}
