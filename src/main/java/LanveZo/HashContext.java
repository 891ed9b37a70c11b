package LanveZo;

import java.security.MessageDigest;

/**
 * A running hash and, once finished, its digest, which stays readable after the hash resets.
 */
final class HashContext {

  final MessageDigest digest;

  byte[] result;

  HashContext(MessageDigest digest) {
    this.digest = digest;
  }
}
