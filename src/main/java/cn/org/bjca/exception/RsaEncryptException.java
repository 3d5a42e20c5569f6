/*
 * Checked, message-only exception declared by pubKeyEncrypt for certificate public key encryption.
 */
package cn.org.bjca.exception;

public class RsaEncryptException extends Exception {

  public RsaEncryptException(String message) {
    super(message);
  }
}
