package LanveZo;

/**
 * Base of the OpenPGP parts.
 */
public abstract class PgpBase
  {
    /** Room for one digest of the largest supported hash (SHA-512, 64 bytes). */
    protected byte[] hashOutput = new byte[64];
  }
