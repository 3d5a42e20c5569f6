/*
 * Checked, message-only exception declared by encodeP7EnvelopedData when building a PKCS#7
 * envelope.
 */
package cn.org.bjca.exception;

public class Pkcs7EncodeEnvelopeException extends Exception {

  public Pkcs7EncodeEnvelopeException(String message) {
    super(message);
  }
}
