/*
 * Message-only exception; signDataPkcs7 throws it when the signing certificate cannot be parsed.
 */
package cn.org.bjca.exception;

public class Pkcs7SignException extends Exception {

  public Pkcs7SignException(String message) {
    super(message);
  }
}
