/*
 * Message-only exception that CryptoUtil throws when T-DES decryption fails for any reason.
 */
package cn.org.bjca.exception;

public class DecryptDataException extends Exception {

  public DecryptDataException(String message) {
    super(message);
  }
}
