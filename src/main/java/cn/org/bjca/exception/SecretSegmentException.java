/*
 * Message-only exception; secretSegment throws it when the threshold is outside one to m.
 */
package cn.org.bjca.exception;

public class SecretSegmentException extends Exception {

  public SecretSegmentException(String message) {
    super(message);
  }
}
