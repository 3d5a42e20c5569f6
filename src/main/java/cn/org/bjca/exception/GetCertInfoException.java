/*
 * Checked, message-only exception declared by the engine's certificate information and validation
 * calls.
 */
package cn.org.bjca.exception;

public class GetCertInfoException extends Exception {

  public GetCertInfoException(String message) {
    super(message);
  }
}
