/*
 * Checked, message-only exception declared by the engine's base64Encode and base64Decode methods.
 */
package cn.org.bjca.exception;

public class Base64Exception extends Exception {

  public Base64Exception(String message) {
    super(message);
  }
}
