/*
 * Checked exception that carries just a message string and no wrapped cause.
 */
package com.fenvavia.security.exception;

public class VerifyException extends Exception {

  public VerifyException(String message) {
    super(message);
  }
}
