/*
 * Checked, message-only exception declared by validateCert when checking a user certificate.
 */
package cn.org.bjca.exception;

public class ValidateCertException extends Exception {

  public ValidateCertException(String message) {
    super(message);
  }
}
