package org.bjca.jce.exception;

/**
 * Stand-in for P11ConnectException of the maker's crypto library: a key device or its
 * container cannot be opened.
 */
public class P11ConnectException extends Exception {

  public P11ConnectException(String message) {
    super(message);
  }
}
