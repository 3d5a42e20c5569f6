/*
 * Message-only exception; createTimeStampResponse throws it when the signing certificate cannot be
 * parsed.
 */
package cn.org.bjca.exception;

public class TsException extends Exception {

  public TsException(String message) {
    super(message);
  }
}
