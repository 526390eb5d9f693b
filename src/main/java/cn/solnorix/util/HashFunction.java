package cn.solnorix.util;

/** A hash function. */
public interface HashFunction {

  /**
   * Returns the hash of {@code input}.
   */
  int hash(byte[] input);

}
