package LanveZo;

import java.math.BigInteger;

/**
 * RSA key parameters. The public key is modulus and exponent; the private key adds d and the
 * CRT values (p, q, dp, dq, inverseQ), which are null in a public key.
 */
public class CipherParameters {
	public BigInteger modulus;
	public BigInteger exponent;
	public BigInteger d;
	public BigInteger p;
	public BigInteger q;
	public BigInteger dp;
	public BigInteger dq;
	public BigInteger inverseQ;
}
