/*
 * Opens a PKCS#12 file for each container under the device path, using the one PIN for both the
 * store and the key, and finds the private key under its key type as alias. That key then decrypts
 * or signs with RSA, and any failure comes back as P11ConnectException.
 */
package org.bjca.jce;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

import javax.crypto.Cipher;

import org.bjca.jce.exception.P11ConnectException;
import org.bjca.jce.interfaces.P11Interface;

/**
 * Stand-in for a hardware key device: each container is a PKCS#12 file
 * &lt;devicePath&gt;/&lt;container&gt;.p12 opened with the PIN, holding its keys under the alias
 * of their key type ("1", "2", ...).
 */
public class P11Impl implements P11Interface {

  private static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

  private final String devicePath;

  private final String pin;

  public P11Impl(String devicePath, String pin) {
    this.devicePath = devicePath;
    this.pin = pin;
  }

  private PrivateKey getKey(String container, int keyType) throws P11ConnectException {
    try (InputStream in = new FileInputStream(devicePath + "/" + container + ".p12")) {
      KeyStore store = KeyStore.getInstance("PKCS12");
      store.load(in, pin.toCharArray());
      PrivateKey key = (PrivateKey) store.getKey(String.valueOf(keyType), pin.toCharArray());
      if (key == null) {
        throw new P11ConnectException("No key of type " + keyType + " in container " + container);
      }
      return key;
    } catch (P11ConnectException e) {
      throw e;
    } catch (Exception e) {
      throw new P11ConnectException("Cannot open container " + container + " : " + e);
    }
  }

  private byte[] sign(String algorithm, byte[] data, String container, int keyType) throws P11ConnectException {
    try {
      Signature signature = Signature.getInstance(algorithm);
      signature.initSign(getKey(container, keyType));
      signature.update(data);
      return signature.sign();
    } catch (P11ConnectException e) {
      throw e;
    } catch (Exception e) {
      throw new P11ConnectException("Exception in signing in container " + container + " : " + e);
    }
  }

  public byte[] priKeyDecryptByRsa(String container, int keyType, byte[] data) throws P11ConnectException {
    PrivateKey key = getKey(container, keyType);
    try {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, key);
      return cipher.doFinal(data);
    } catch (Exception e) {
      throw new P11ConnectException("Exception in decrypting in container " + container + " : " + e);
    }
  }

  public byte[] signByRsaSha1(byte[] data, String container, int keyType) throws P11ConnectException {
    return sign("SHA1withRSA", data, container, keyType);
  }

  public byte[] signByRsa(byte[] hash, String container, int keyType) throws P11ConnectException {
    byte[] digestInfo = new byte[SHA1_DIGEST_INFO.length + hash.length];
    System.arraycopy(SHA1_DIGEST_INFO, 0, digestInfo, 0, SHA1_DIGEST_INFO.length);
    System.arraycopy(hash, 0, digestInfo, SHA1_DIGEST_INFO.length, hash.length);
    return sign("NONEwithRSA", digestInfo, container, keyType);
  }
}
