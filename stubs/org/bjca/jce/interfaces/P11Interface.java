package org.bjca.jce.interfaces;

import org.bjca.jce.exception.P11ConnectException;

/**
 * Stand-in for P11Interface of the maker's crypto library: RSA operations on a key held in a
 * hardware device, named by its container and key type.
 */
public interface P11Interface {

  byte[] priKeyDecryptByRsa(String container, int keyType, byte[] data) throws P11ConnectException;

  /** Signs the data with SHA1withRSA. */
  byte[] signByRsaSha1(byte[] data, String container, int keyType) throws P11ConnectException;

  /** Signs a SHA-1 hash, giving the SHA1withRSA signature of the data hashed. */
  byte[] signByRsa(byte[] hash, String container, int keyType) throws P11ConnectException;
}
