/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.fenvavia.security.exception;

public class SecurityEngineException extends Exception {

  public SecurityEngineException(String message) {
    super(message);
  }
}
