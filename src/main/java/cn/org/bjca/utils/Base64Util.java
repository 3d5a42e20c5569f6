package cn.org.bjca.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.framework.SuperUtil;

import java.util.Base64;

/**
 * Base64 encoding and decoding.
 */
public class Base64Util extends SuperUtil {

  public Base64Util(String appName) {
    super(appName);
  }

  /**
   * Encodes bytes as Base64; no bytes (null) give null.
   */
  public String BJS_EncodeBase64(byte[] data) throws Base64Exception {
    // An empty array gives an empty string.
    if (data == null) {
      return null;
    }
    try {
      return Base64.getEncoder().encodeToString(data);
    } catch (Exception e) {
      errorlog("Exception in base64 encoding", e);
      debuglog("Exception in base64 encoding");
      throw new Base64Exception("Exception in base64 encoding");
    }
  }

  /**
   * Decodes Base64 text. Characters outside the Base64 alphabet (line breaks, padding, other
   * text) are skipped, and a last single character that makes no byte is dropped.
   */
  public byte[] BJS_DecodeBase64(String data) throws Base64Exception {
    // A null string throws Base64Exception.
    try {
      StringBuffer clean = new StringBuffer();
      for (int i = 0; i < data.length(); i++) {
        char c = data.charAt(i);
        // '=' is dropped too; the decoder accepts unpadded input.
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/') {
          clean.append(c);
        }
      }
      // A length of 4n+1 cannot form a byte, so the last character goes; e.g. 9 characters become
      // 8 and decode to 6 bytes.
      if (clean.length() % 4 == 1) {
        clean.setLength(clean.length() - 1);
      }
      return Base64.getDecoder().decode(clean.toString().getBytes());
    } catch (Exception e) {
      errorlog("Exception in base64 decoding", e);
      debuglog("Exception in base64 decoding");
      throw new Base64Exception("Exception in base64 decoding");
    }
  }
}
