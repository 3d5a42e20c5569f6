/*
 * Checked exception that carries only a message text, with no cause.
 */
package cn.org.bjca.exception;

public class AppNotfoundException extends Exception {

  public AppNotfoundException(String message) {
    super(message);
  }
}
