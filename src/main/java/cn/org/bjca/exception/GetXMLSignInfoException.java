/*
 * Checked, message-only exception declared by getXMLSignatureInfo when reading XML signature
 * details.
 */
package cn.org.bjca.exception;

public class GetXMLSignInfoException extends Exception {

  public GetXMLSignInfoException(String message) {
    super(message);
  }
}
