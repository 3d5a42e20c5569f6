/*
 * Message-only exception; verifySignAll also uses it to report a failure while hashing.
 */
package cn.org.bjca.exception;

public class RsaVerifySignException extends Exception {

  public RsaVerifySignException(String message) {
    super(message);
  }
}
