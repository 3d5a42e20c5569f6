/*
 * Message-only exception that CryptoUtil throws when T-DES encryption fails for any reason.
 */
package cn.org.bjca.exception;

public class EncryptDataException extends Exception {

  public EncryptDataException(String message) {
    super(message);
  }
}
