/*
 * Checked, message-only exception declared by verifySignedDataXML when an XML signature check
 * fails.
 */
package cn.org.bjca.exception;

public class XmlVerifySignException extends Exception {

  public XmlVerifySignException(String message) {
    super(message);
  }
}
