/*
 * Checked exception with only a message; thrown by setSignMethod and setEncryptMethod for
 * unsupported names.
 */
package cn.org.bjca.exception;

public class AlgorithmNotFoundException extends Exception {

  public AlgorithmNotFoundException(String message) {
    super(message);
  }
}
