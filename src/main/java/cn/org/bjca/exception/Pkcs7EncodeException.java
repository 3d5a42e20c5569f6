/*
 * Message-only exception; encodeP7SignAndEnvelopData throws it when the inner signing step fails.
 */
package cn.org.bjca.exception;

public class Pkcs7EncodeException extends Exception {

  public Pkcs7EncodeException(String message) {
    super(message);
  }
}
