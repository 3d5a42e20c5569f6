/*
 * Message-only exception; signAll also uses it to report a failure while hashing.
 */
package cn.org.bjca.exception;

public class RsaSignException extends Exception {

  public RsaSignException(String message) {
    super(message);
  }
}
