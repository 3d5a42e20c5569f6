/*
 * Message-only exception; decodeP7SignAndEnvelopData throws it when the enveloped signature fails.
 */
package cn.org.bjca.exception;

public class Pkcs7DecodeException extends Exception {

  public Pkcs7DecodeException(String message) {
    super(message);
  }
}
