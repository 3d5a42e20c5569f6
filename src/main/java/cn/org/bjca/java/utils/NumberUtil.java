/*
 * Returns random bytes of the requested length, drawn from one SecureRandom that every instance
 * shares.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.framework.SuperUtil;

import java.security.SecureRandom;

/**
 * Random numbers.
 */
public class NumberUtil extends SuperUtil {

  private static final SecureRandom random = new SecureRandom();

  public NumberUtil(String appName) {
    super(appName);
  }

  /**
   * A length of zero gives an empty array; a negative length throws NegativeArraySizeException.
   */
  public byte[] BJK_GenRandomBytes(int length) {
    byte[] bytes = new byte[length];
    random.nextBytes(bytes);
    return bytes;
  }
}
