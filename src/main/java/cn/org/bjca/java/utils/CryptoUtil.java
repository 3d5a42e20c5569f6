/*
 * Wraps the JCE DESede cipher: getCipher_3des builds an ECB or CBC cipher with PKCS5 padding, and
 * the instance methods use its ECB form to turn bytes into base64 ciphertext and base64 ciphertext
 * back into bytes. Cipher failures of any kind are logged under the application name and replaced
 * by message-only EncryptDataException or DecryptDataException.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption with T-DES (DESede).
 */
public class CryptoUtil extends SuperUtil {

  public CryptoUtil(String appName) {
    super(appName);
  }

  /**
   * T-DES with PKCS5 padding: ECB when iv is null, else CBC with that IV.
   * @param mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
   */
  public static Cipher getCipher_3des(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
    Cipher cipher = Cipher.getInstance(iv == null ? "DESede/ECB/PKCS5Padding" : "DESede/CBC/PKCS5Padding");
    SecretKeySpec keySpec = new SecretKeySpec(key, "DESede");
    if (iv == null) {
      cipher.init(mode, keySpec);
    } else {
      cipher.init(mode, keySpec, new IvParameterSpec(iv));
    }
    return cipher;
  }

  public String encryptData_3des_ecb(byte[] key, byte[] data) throws EncryptDataException, Base64Exception {
    byte[] encrypted;
    try {
      // Passing a null IV selects ECB mode in getCipher_3des, so no IV has to be stored with the
      // ciphertext.
      encrypted = getCipher_3des(Cipher.ENCRYPT_MODE, key, null).doFinal(data);
    } catch (Exception e) {
      // Any exception, including a wrong key length, is logged both as an error and as a debug
      // line, then replaced by an exception without the cause attached.
      errorlog("Exception in symmetric encryption", e);
      debuglog("Exception in symmetric encryption");
      throw new EncryptDataException("Exception in symmetric encryption");
    }
    return new Base64Util(applicationName).BJS_EncodeBase64(encrypted);
  }

  public byte[] decryptData_3des_ecb(byte[] key, String data) throws DecryptDataException, Base64Exception {
    // Base64 decoding happens outside the try, so a Base64Exception reaches the caller unwrapped
    // instead of becoming DecryptDataException.
    byte[] encrypted = new Base64Util(applicationName).BJS_DecodeBase64(data);
    try {
      return getCipher_3des(Cipher.DECRYPT_MODE, key, null).doFinal(encrypted);
    } catch (Exception e) {
      errorlog("Exception in symmetric decryption", e);
      debuglog("Exception in symmetric decryption");
      throw new DecryptDataException("Exception in symmetric decryption");
    }
  }
}
