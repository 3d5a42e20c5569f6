/*
 * Checked, message-only exception declared by decodeP7EnvelopedData when opening a PKCS#7
 * envelope.
 */
package cn.org.bjca.exception;

public class Pkcs7DecodeEnvelopeException extends Exception {

  public Pkcs7DecodeEnvelopeException(String message) {
    super(message);
  }
}
