/*
 * Implements the older API's engine in pure Java on top of a current-API engine for the same
 * application name: most public methods forward to it, adapting names, byte and String forms and
 * error reporting. Three private helpers shape errors: call logs and gives null, ok turns that
 * into false, and check logs and throws SecurityEngineException or VerifyException. PIN checks and
 * PIN changes work directly on the configured PKCS#12 key file, the IV and file forms of symmetric
 * encryption use triple DES through CryptoUtil, and certificate checks against CA files and trust
 * chains read the configuration themselves.
 */
package com.fenvavia.security;

import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.GetXMLSignInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.RandomNumberException;
import cn.org.bjca.java.utils.CryptoUtil;
import cn.org.bjca.utils.CertificateUtil;
import cn.org.bjca.utils.FileUtil;
import cn.org.bjca.utils.HashUtil;

import com.fenvavia.security.exception.SecurityEngineException;
import com.fenvavia.security.exception.VerifyException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Cipher;

import org.bjca.util.P7bUtil;
import org.jdom.JDOMException;

/**
 * The older API's pure Java engine: hands each call with a twin in the current API on to a
 * current-API engine of the same application; PIN handling, CA checks and the symmetric key
 * forms of the configuration are its own.
 */
public class SecurityEngineDeal_oldJava extends SecurityEngineDeal {

  /**
   * Like Callable, but lets the lambdas below throw any checked exception for call, ok and check
   * to handle.
   */
  private interface Call<T> {
    T run() throws Exception;
  }

  private final String appName;

  private final cn.org.bjca.security.SecurityEngineDeal engine;

  public SecurityEngineDeal_oldJava(String appName) {
    this.appName = appName;
    // Not cn.org.bjca.security.SecurityEngineDeal.getInstance: both APIs cache in SuperEngine.listApp under the app name, so it would return this engine.
    engine = new cn.org.bjca.java.security.SecurityEngineDeal_java(appName);
  }

  /** Runs c; on a failure logs it and gives null. */
  private <T> T call(String what, Call<T> c) {
    try {
      return c.run();
    } catch (Exception e) {
      LoggerUtil.errorlog(appName, "Exception in " + what + " : " + e);
      // A null result and a failure both give null; the log line is the only trace of a failure.
      return null;
    }
  }

  private boolean ok(String what, Call<Boolean> c) {
    // Boolean.TRUE.equals maps both false and null, that is a failure, to false, avoiding an
    // unboxing NullPointerException.
    return Boolean.TRUE.equals(call(what, c));
  }

  /** Runs c; a failure is logged and thrown as SecurityEngineException when the engine itself failed, else as VerifyException. */
  private <T> T check(String what, Call<T> c) throws SecurityEngineException, VerifyException {
    try {
      return c.run();
    } catch (Exception e) {
      LoggerUtil.errorlog(appName, "Exception in " + what + " : " + e);
      // A VerifyException thrown inside c, as the verify lambdas do on a negative result, passes
      // through unchanged.
      if (e instanceof VerifyException) throw (VerifyException) e;
      // HashException and runtime errors count as the engine failing; any other checked exception,
      // such as a Base64 or signature error, becomes VerifyException.
      if (e instanceof HashException || e instanceof RuntimeException) throw new SecurityEngineException("Exception in " + what + " : " + e);
      throw new VerifyException("Exception in " + what + " : " + e);
    }
  }

  private static X509Certificate cert(InputStream in) throws GeneralSecurityException {
    return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
  }

  private String symmKey(int index) {
    // An index past the end of the symmKey list throws IndexOutOfBoundsException, which call turns
    // into null.
    return (String) XmlConfig.getAppList(appName, "symmKey").get(index);
  }

  private Cipher cipher(int mode, String key, byte[] iv) throws Exception {
    // The key string is Base64-decoded by the engine before CryptoUtil builds the cipher; iv is
    // passed on as given.
    return CryptoUtil.getCipher_3des(mode, engine.base64Decode(key), iv);
  }

  private boolean device() {
    // A missing device type is simply not "5", so the signKey file is used.
    return "5".equals(XmlConfig.getWebappsDeviceType(appName));
  }

  /** The PKCS#12 file of the signing key: the configured signKey, or the device container for type 5. */
  private String keyFile() {
    // For example, device type 5 with container abc resolves device/abc.p12; otherwise the
    // configured signKey value is resolved as it stands.
    return XmlConfig.getFilePath(device() ? "device/" + XmlConfig.getAppValue(appName, "container") + ".p12" : XmlConfig.getAppValue(appName, "signKey"));
  }

  private KeyStore keyStore(String pin) throws Exception {
    try (InputStream in = new FileInputStream(keyFile())) {
      KeyStore store = KeyStore.getInstance("PKCS12");
      // A wrong PIN makes load throw, which ok reports as false.
      store.load(in, pin.toCharArray());
      return store;
    }
  }

  public void initAppValue() { engine.initAppValue(); }

  public void initP7Cert() { engine.initP7Cert(); }

  public void verifyCRL() { engine.verifyCRL(); }

  public String getApplicationName() { return engine.getApplicationName(); }

  public void setDebug(boolean flag) throws InitException { engine.setDebug(flag); }

  /** Ends the application: the next getInstance starts a new engine. */
  public boolean finalizeBjapi() {
    // Always gives true, even when no entry was cached under this name.
    listApp.remove(appName);
    return true;
  }

  /** True when the PIN opens the application's signing key. */
  public boolean SetContainer(String PIN) {
    // keyStore never gives null, so this is true exactly when the file opens with PIN.
    return ok("SetContainer", () -> keyStore(PIN) != null);
  }

  /** Re-protects the signing key with newPIN and saves it in the configuration; false when oldPIN does not open it. */
  public boolean ChangePin(String oldPIN, String newPIN) {
    return ok("ChangePin", () -> {
      KeyStore store = keyStore(oldPIN);
      // Each key entry is re-protected with the new PIN; certificate-only entries stay as they
      // are.
      for (String alias : Collections.list(store.aliases())) {
        if (store.isKeyEntry(alias)) store.setKeyEntry(alias, store.getKey(alias, oldPIN.toCharArray()), newPIN.toCharArray(), store.getCertificateChain(alias));
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The store password also becomes newPIN, so the saved file opens only with it.
      store.store(out, newPIN.toCharArray());
      // The key file is rewritten before the PIN setting is updated and saved; an exception at a
      // later step gives false without undoing earlier ones.
      new FileUtil(appName).writeFile(keyFile(), out.toByteArray());
      // The PIN lives under pin for device type 5 and under signPwd otherwise, matching keyFile's
      // choice of file.
      XmlConfig.setAppValue(appName, device() ? "pin" : "signPwd", newPIN);
      XmlConfig.saveConfig();
      return true;
    });
  }

  public String GetServerCertificate() throws Base64Exception { return engine.getServerCertificate(3); }

  public byte[] GetServerCertificateBytes() { return call("GetServerCertificateBytes", () -> engine.base64Decode(engine.getServerCertificate(3))); }

  public String GetSignCertificate() throws Base64Exception { return engine.getServerCertificate(); }

  public byte[] GetSignCertificateBytes() { return call("GetSignCertificateBytes", () -> engine.base64Decode(engine.getServerCertificate())); }

  public String GetRandom() throws RandomNumberException, Base64Exception { return engine.genRandom(); }

  public String GetRandom(int seedsLength) throws RandomNumberException, Base64Exception { return engine.genRandom(seedsLength); }

  /**
   * Unlike the other byte forms, a RandomNumberException from the engine propagates; only a Base64
   * failure is logged and gives null.
   */
  public byte[] GetRandomBytes(int seedsLength) throws RandomNumberException {
    try {
      return engine.base64Decode(engine.genRandom(seedsLength));
    } catch (Base64Exception e) {
      LoggerUtil.errorlog(appName, "Exception in GetRandomBytes : " + e);
      return null;
    }
  }

  public boolean SymmEncrypt_SetAlg(String sSymAlg) { return ok("SymmEncrypt_SetAlg", () -> { engine.setEncryptMethod(sSymAlg); return true; }); }

  /**
   * Byte sources become text in the platform default charset before delegating, as in the other
   * byte[] overloads here.
   */
  public String SymmEncrypt_Encrypt(String sPassword, byte[] szSource) { return SymmEncrypt_Encrypt(sPassword, new String(szSource)); }

  public String SymmEncrypt_Encrypt(String sPassword, String sourceString) { return call("SymmEncrypt_Encrypt", () -> engine.encryptData(sPassword, sourceString)); }

  public byte[] SymmEncrypt_Decrypt(String sPassword, byte[] szSource) { return SymmEncrypt_Decrypt(sPassword, new String(szSource)); }

  /**
   * The decrypted text goes back to bytes in the default charset.
   */
  public byte[] SymmEncrypt_Decrypt(String sPassword, String sourceString) { return call("SymmEncrypt_Decrypt", () -> engine.decryptData(sPassword, sourceString).getBytes()); }

  /** T-DES with the application's first symmetric key: CBC with the Base64 IV when the flag is non-zero, else ECB; gives Base64. */
  public String SymmEncrypt_Encrypt(long lInitialVectorFlag, String sInitialVector, byte[] szSource) {
    // Any non-zero flag, such as 1 or -1, selects the IV, which must decode to triple DES's 8-byte
    // block.
    return call("SymmEncrypt_Encrypt", () -> engine.base64Encode(cipher(Cipher.ENCRYPT_MODE, symmKey(0), lInitialVectorFlag == 0 ? null : engine.base64Decode(sInitialVector)).doFinal(szSource)));
  }

  /** Decrypts the bytes of the Base64 text the IV form of SymmEncrypt_Encrypt gives. */
  public byte[] SymmEncrypt_Decrypt(long lInitialVectorFlag, String sInitialVector, byte[] szSource) {
    // szSource holds Base64 text as bytes, decoded before decryption; the flag and IV used to
    // encrypt must be passed again.
    return call("SymmEncrypt_Decrypt", () -> cipher(Cipher.DECRYPT_MODE, symmKey(0), lInitialVectorFlag == 0 ? null : engine.base64Decode(sInitialVector)).doFinal(engine.base64Decode(new String(szSource))));
  }

  public boolean SymmEncrypt_File(String sPassword, String sourceFilePath, String outFilePath, long readLen) {
    // sPassword is the Base64 of the raw triple DES key, not an entry of the configuration;
    // readLen, narrowed to int, is the chunk size of BJS_SymmFile's loop.
    return ok("SymmEncrypt_File", () -> new cn.org.bjca.java.utils.FileUtil(appName).BJS_SymmFile(Cipher.ENCRYPT_MODE, sourceFilePath, outFilePath, engine.base64Decode(sPassword), cn.org.bjca.java.utils.FileUtil.ALG_3DES, (int) readLen));
  }

  public boolean SymmDecrypt_File(String sPassword, String sourceFilePath, String sourceString, long readLen) {
    // Here sourceString is the output file path.
    return ok("SymmDecrypt_File", () -> new cn.org.bjca.java.utils.FileUtil(appName).BJS_SymmFile(Cipher.DECRYPT_MODE, sourceFilePath, sourceString, engine.base64Decode(sPassword), cn.org.bjca.java.utils.FileUtil.ALG_3DES, (int) readLen));
  }

  /** Writes sourceString encrypted to the file sourceFilePath. */
  public boolean SymmEncrypt_File(String sPassword, String sourceFilePath, byte[] sourceString, long readLen) {
    return ok("SymmEncrypt_File", () -> {
      // The whole ciphertext is produced in one doFinal and written at once, with no IV.
      new FileUtil(appName).writeFile(sourceFilePath, cipher(Cipher.ENCRYPT_MODE, sPassword, null).doFinal(sourceString));
      return true;
    });
  }

  /** Decrypts the file sourceFilePath into the start of sourceString; false when it does not fit. */
  public boolean SymmDecrypt_File(String sPassword, String sourceFilePath, byte[] sourceString, long readLen) {
    return ok("SymmDecrypt_File", () -> {
      byte[] plain = cipher(Cipher.DECRYPT_MODE, sPassword, null).doFinal(new FileUtil(appName).readFile(sourceFilePath));
      // Only the first plain.length bytes are overwritten; 5 decrypted bytes in a 16-byte array
      // leave bytes 5 to 15 as they were, and the length is not returned.
      if (plain.length > sourceString.length) return false;
      System.arraycopy(plain, 0, sourceString, 0, plain.length);
      return true;
    });
  }

  public String EncryptedData_Encrypt(String sCert, String szSource) { return call("EncryptedData_Encrypt", () -> engine.pubKeyEncrypt(sCert, szSource)); }

  public String EncryptedData_Encrypt(String sCert, byte[] szSource) { return EncryptedData_Encrypt(sCert, new String(szSource)); }

  public String EncryptedData_Decrypt(String sEnvData) { return call("EncryptedData_Decrypt", () -> engine.priKeyDecrypt(sEnvData)); }

  public String EnvelopedData_Encrypt(String sCert, String szSource) { return call("EnvelopedData_Encrypt", () -> engine.encodeP7EnvelopedData(sCert, szSource)); }

  public String EnvelopedData_Encrypt(String sCert, byte[] szSource) { return EnvelopedData_Encrypt(sCert, new String(szSource)); }

  public String EnvelopedData_Decrypt(String sEnvData) { return call("EnvelopedData_Decrypt", () -> engine.decodeP7EnvelopedData(sEnvData)); }

  public String EnvelopedDataEx_Encrypt(String lpszCert, String szSource) { return call("EnvelopedDataEx_Encrypt", () -> engine.encodeP7SignAndEnvelopData(lpszCert, szSource)); }

  public String EnvelopedDataEx_Encrypt(String lpszCert, byte[] szSource) { return EnvelopedDataEx_Encrypt(lpszCert, new String(szSource)); }

  public String EnvelopedDataEx_Decrypt(String sEnvData) { return call("EnvelopedDataEx_Decrypt", () -> engine.decodeP7SignAndEnvelopData(sEnvData)); }

  /**
   * The text's bytes are passed as Base64; SignedDataByP7_Verify compares the P7 content against
   * the same bytes.
   */
  public String SignedDataByP7_Sign(String sInData) { return call("SignedDataByP7_Sign", () -> engine.signDataPkcs7(engine.base64Encode(sInData.getBytes()))); }

  /** Gives the signer certificate when the P7 verifies and signs this text. */
  public String SignedDataByP7_Verify(String sInData, String sSignValue) throws SecurityEngineException, VerifyException {
    return check("SignedDataByP7_Verify", () -> {
      // Both the signature and the embedded content must match: item 1 is Base64-decoded and
      // compared byte for byte with sInData in the default charset.
      if (!engine.verifySignedDataPkcs7(sSignValue) || !Arrays.equals(sInData.getBytes(), engine.base64Decode(engine.getP7SignDataInfo(sSignValue, 1)))) {
        throw new VerifyException("The PKCS#7 signature does not verify for this data");
      }
      return engine.getP7SignDataInfo(sSignValue, 2);
    });
  }

  public String SignedData_Sign(String sSource) { return call("SignedData_Sign", () -> engine.signData(sSource)); }

  public String SignedFile_Sign(String szSrcFile) { return call("SignedFile_Sign", () -> engine.signFile(szSrcFile)); }

  public boolean SignedData_Verify(String sCertBase64, String sSource, String sDetachedSign) throws SecurityEngineException, VerifyException {
    return check("SignedData_Verify", () -> engine.verifySignedData(sCertBase64, sSource, sDetachedSign));
  }

  public boolean SignedData_Verify(String sCertBase64, String sSource, byte[] szDetachedSign) throws SecurityEngineException, VerifyException {
    // The byte signature is Base64-encoded under check first, so an encoding failure throws before
    // verification starts.
    return SignedData_Verify(sCertBase64, sSource, check("SignedData_Verify", () -> engine.base64Encode(szDetachedSign)));
  }

  public boolean SignedData_Verify(byte[] sCertByte, int inByteLen, String sSource, String sDetachedSign) throws SecurityEngineException, VerifyException {
    // Only the first inByteLen bytes are used; a larger inByteLen pads with zero bytes as
    // Arrays.copyOf does, and a negative one throws and becomes SecurityEngineException.
    return SignedData_Verify(check("SignedData_Verify", () -> engine.base64Encode(Arrays.copyOf(sCertByte, inByteLen))), sSource, sDetachedSign);
  }

  public boolean SignedFile_Verify(String szSrcFile, String certCommVali, String szComDetachedSign) throws SecurityEngineException, VerifyException {
    // The engine takes the certificate first, then the file, then the signature.
    return check("SignedFile_Verify", () -> engine.verifySignedFile(certCommVali, szSrcFile, szComDetachedSign));
  }

  public boolean Certificate_IsValid(String sCertBase64) throws SecurityEngineException, VerifyException {
    return check("Certificate_IsValid", () -> {
      int ret = engine.validateCert(sCertBase64);
      // Any result other than 1 throws VerifyException with the code in its message, so the method
      // never gives false.
      if (ret != 1) throw new VerifyException("The certificate is not valid : " + ret);
      return true;
    });
  }

  /** 1 when the certificate is signed by the CA certificate in that file and in its dates, -1 not signed by it, -2 expired, -5 not yet valid, 0 unreadable. */
  public int Certificate_CheckValidaty(String szCertPem, String szCacertPath) {
    X509Certificate cert, ca;
    // Both inputs are read in one try, so bad Base64, a missing CA file or an unparsable
    // certificate all give 0.
    try (InputStream in = new FileInputStream(szCacertPath)) {
      cert = cert(new ByteArrayInputStream(engine.base64Decode(szCertPem)));
      ca = cert(in);
    } catch (Exception e) {
      LoggerUtil.errorlog(appName, "Exception in Certificate_CheckValidaty : " + e);
      return 0;
    }
    try {
      // Any verify failure, such as a wrong key type, counts as not signed: -1, and since this
      // runs first an expired certificate of another CA also gives -1.
      cert.verify(ca.getPublicKey());
    } catch (Exception e) {
      return -1;
    }
    try {
      // Checks against the current time; a certificate signed by the CA but past its notAfter
      // gives -2.
      cert.checkValidity();
      return 1;
    } catch (CertificateExpiredException e) {
      return -2;
    } catch (CertificateNotYetValidException e) {
      return -5;
    }
  }

  /** The certificate's unique id under the OID of the configured CA whose trust chain signed it; null when none did. */
  public String Certificate_GetUniqIdOidByCAId(String szCertBase64) {
    return call("Certificate_GetUniqIdOidByCAId", () -> {
      byte[] der = engine.base64Decode(szCertBase64);
      X509Certificate cert = cert(new ByteArrayInputStream(der));
      // CAs are tried in configuration order and chain certificates in chain order; the first
      // whose key verifies the certificate decides which uniqidoid is read.
      for (Object ca : XmlConfig.getCaNames()) {
        // A p7b that cannot be read ends the whole search with null, even if a later CA would
        // match.
        for (Certificate chain : P7bUtil.getCertChain(new FileUtil(appName).readFile(XmlConfig.getFilePath(XmlConfig.getCaValue((String) ca, "p7b"))))) {
          try {
            cert.verify(chain.getPublicKey());
            // BJC_GetExtCertInfo gets the raw DER bytes and that CA's configured OID.
            return new CertificateUtil(appName).BJC_GetExtCertInfo(der, XmlConfig.getCaValue((String) ca, "uniqidoid"));
          } catch (GeneralSecurityException e) {
            // not signed by this chain certificate
          }
        }
      }
      return null;
    });
  }

  /**
   * iinfotype is narrowed to int before the engine call.
   */
  public String Certificate_GetInfo(String lpszCert, long iinfotype) { return call("Certificate_GetInfo", () -> engine.getCertInfo(lpszCert, (int) iinfotype)); }

  public String Certificate_GetExtInfo(String lpszCert, String sOidData) { return call("Certificate_GetExtInfo", () -> engine.getCertInfoByOid(lpszCert, sOidData)); }

  public String EncodedData_EncodeBase64(byte[] szOutBuf) { return call("EncodedData_EncodeBase64", () -> engine.base64Encode(szOutBuf)); }

  public byte[] EncodedData_DecodeBase64(String szBase64Buf) { return call("EncodedData_DecodeBase64", () -> engine.base64Decode(szBase64Buf)); }

  /** Base64 SHA-1 of the bytes. */
  public String HashData(long iAlgorithm, byte[] lpMessage) { return call("HashData", () -> new HashUtil(appName).BJS_Hash(0, lpMessage)); }

  /**
   * The input bytes become text in the default charset before the engine builds the request.
   */
  public String TimeStamp_Request(byte[] szInBuf, long iReqTypeOid) { return call("TimeStamp_Request", () -> engine.createTimeStampRequest(new String(szInBuf))); }

  public String TimeStamp_Response(String szInBuf) { return call("TimeStamp_Response", () -> engine.createTimeStampResponse(szInBuf)); }

  public String TimeStamp_GetInfo(String szTs, int iInfoType) { return call("TimeStamp_GetInfo", () -> engine.getTimeStampInfo(szTs, iInfoType)); }

  /** Gives the stamp's time when it verifies for this text. */
  public String TimeStamp_Verify(String szDetachedSign, String szSource) throws SecurityEngineException, VerifyException {
    return check("TimeStamp_Verify", () -> {
      // A negative check throws VerifyException, so a returned value always means the stamp
      // verified.
      if (!engine.verifyTimeStamp(szSource, szDetachedSign)) throw new VerifyException("The time stamp does not verify for this data");
      return engine.getTimeStampInfo(szDetachedSign, 3);
    });
  }

  public String SignedDataXML_Sign(String sSrcXml) { return call("SignedDataXML_Sign", () -> engine.signDataXML(sSrcXml)); }

  /**
   * Both a false result and an exception give false.
   */
  public boolean SignedDataXML_Verify(String sSignedXml) { return ok("SignedDataXML_Verify", () -> engine.verifySignedDataXML(sSignedXml)); }

  public String getXMLSignatureInfo(String sSignedXml, int iInfoType) throws JDOMException {
    // Only GetXMLSignInfoException is caught and turned into null; a JDOMException from malformed
    // XML reaches the caller.
    try {
      return engine.getXMLSignatureInfo(sSignedXml, iInfoType);
    } catch (GetXMLSignInfoException e) {
      LoggerUtil.errorlog(appName, "Exception in getXMLSignatureInfo : " + e);
      return null;
    }
  }

  /**
   * The engine takes the key first, then the cipher text.
   */
  public String GetPlainInPut(String sCipherText, String sKey) { return call("GetPlainInPut", () -> engine.decryptData(sKey, sCipherText)); }

  /** Decrypts with the application's symmetric key at that index. */
  public String GetPlainInPut2(String sCipherText, String sIndex) { return call("GetPlainInPut2", () -> engine.decryptData(symmKey(Integer.parseInt(sIndex)), sCipherText)); }

  public String SecertSegment(String secret, int totalShares, int recoveryShares, int commitLevel) { return call("SecertSegment", () -> engine.secretSegment(secret, totalShares, recoveryShares, commitLevel)); }

  public String SecertRecovery(String shares) { return call("SecertRecovery", () -> engine.secretRecovery(shares)); }
}
