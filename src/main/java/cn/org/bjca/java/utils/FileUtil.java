package cn.org.bjca.java.utils;

import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.framework.SuperUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;

/**
 * Symmetric encryption of files. The only algorithm is 102, T-DES (ECB).
 */
public class FileUtil extends SuperUtil {

  public static final int ALG_3DES = 102;

  public FileUtil(String appName) {
    super(appName);
  }

  public boolean BJS_SymmEncFile(String inFile, String outFile, byte[] key, int algId, int mode) throws EncryptDataException {
    // Reads go 0x20000 = 131072 bytes at a time; a false result becomes the exception, so this
    // never returns false.
    if (!BJS_SymmFile(Cipher.ENCRYPT_MODE, inFile, outFile, key, algId, 0x20000)) {
      throw new EncryptDataException("Exception in encrypting file " + inFile);
    }
    return true;
  }

  public boolean BJS_SymmDecFile(String inFile, String outFile, byte[] key, int algId, int mode) throws DecryptDataException {
    // Same 131072-byte reads; a false result is thrown as DecryptDataException.
    if (!BJS_SymmFile(Cipher.DECRYPT_MODE, inFile, outFile, key, algId, 0x20000)) {
      throw new DecryptDataException("Exception in decrypting file " + inFile);
    }
    return true;
  }

  /**
   * Encrypts or decrypts inFile into outFile, reading readLen bytes at a time.
   * @param cipherMode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
   * @return false when the algorithm is unknown or the files or key cannot be used
   */
  public boolean BJS_SymmFile(int cipherMode, String inFile, String outFile, byte[] key, int algId, int readLen) {
    // outFile is opened, and emptied if it exists, before algId is checked, so a rejected call
    // still leaves it empty.
    try (InputStream in = new FileInputStream(inFile); OutputStream out = new FileOutputStream(outFile)) {
      if (algId != ALG_3DES) {
        throw new IllegalArgumentException("Unknown symmetric algorithm " + algId);
      }
      Cipher cipher = CryptoUtil.getCipher_3des(cipherMode, key, null);
      byte[] buf = new byte[readLen];
      int len;
      while ((len = in.read(buf)) != -1) {
        // update returns null while it holds back an incomplete block, hence the check.
        byte[] part = cipher.update(buf, 0, len);
        if (part != null) {
          out.write(part);
        }
      }
      // doFinal gives the last buffered block; if it fails, as with any failure in the try, the
      // result is false.
      out.write(cipher.doFinal());
      return true;
    } catch (Exception e) {
      errorlog("Exception in symmetric file crypt", e);
      debuglog("Exception in symmetric file crypt");
      return false;
    }
  }
}
