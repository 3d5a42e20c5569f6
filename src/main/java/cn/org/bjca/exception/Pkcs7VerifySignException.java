/*
 * Message-only exception; decodeP7SignAndEnvelopData treats it the same as a failed verification.
 */
package cn.org.bjca.exception;

public class Pkcs7VerifySignException extends Exception {

  public Pkcs7VerifySignException(String message) {
    super(message);
  }
}
