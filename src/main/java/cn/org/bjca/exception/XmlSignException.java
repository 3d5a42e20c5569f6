/*
 * Message-only exception; signDataXML throws it when the signing certificate cannot be parsed.
 */
package cn.org.bjca.exception;

public class XmlSignException extends Exception {

  public XmlSignException(String message) {
    super(message);
  }
}
