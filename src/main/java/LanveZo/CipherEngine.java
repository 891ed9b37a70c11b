package LanveZo;

/**
 * A keyed cipher in one direction. It processes len bytes of in from inOff into out at outOff;
 * in and out may be the same array. Returns the number of bytes written.
 */
public interface CipherEngine {

	int process(byte[] in, int inOff, int len, byte[] out, int outOff) throws Exception;
}
