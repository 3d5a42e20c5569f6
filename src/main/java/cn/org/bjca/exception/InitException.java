/*
 * Checked, message-only exception declared by the engine's setDebug method in its signature.
 */
package cn.org.bjca.exception;

public class InitException extends Exception {

  public InitException(String message) {
    super(message);
  }
}
