/*
 * Message-only exception; secretRecovery throws it for any parse, count or arithmetic failure.
 */
package cn.org.bjca.exception;

public class SecretRecoveryException extends Exception {

  public SecretRecoveryException(String message) {
    super(message);
  }
}
