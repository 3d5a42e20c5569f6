/*
 * Checked, message-only exception declared by priKeyDecrypt for private key decryption failures.
 */
package cn.org.bjca.exception;

public class RsaDecryptException extends Exception {

  public RsaDecryptException(String message) {
    super(message);
  }
}
