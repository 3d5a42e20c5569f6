/*
 * Checked, message-only exception declared by both genRandom methods of the security engine.
 */
package cn.org.bjca.exception;

public class RandomNumberException extends Exception {

  public RandomNumberException(String message) {
    super(message);
  }
}
