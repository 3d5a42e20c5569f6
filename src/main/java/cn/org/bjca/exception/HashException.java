/*
 * Message-only exception; signAll and verifySignAll catch it and rethrow another type.
 */
package cn.org.bjca.exception;

public class HashException extends Exception {

  public HashException(String message) {
    super(message);
  }
}
