package cn.org.bjca.security;

import org.jdom.JDOMException;
import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.GetXMLSignInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.exception.SecretRecoveryException;
import cn.org.bjca.exception.SecretSegmentException;
import cn.org.bjca.exception.XmlVerifySignException;
import cn.org.bjca.java.utils.CryptoUtil;
import cn.org.bjca.java.utils.FileUtil;
import cn.org.bjca.java.utils.NumberUtil;
import cn.org.bjca.java.utils.Pkcs7Util;
import cn.org.bjca.java.utils.RsaUtil;
import cn.org.bjca.java.utils.XMLSignUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.CertificateUtil;
import cn.org.bjca.utils.HashUtil;

import java.io.IOException;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Base64;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stateless helper that registers BouncyCastle once and wraps the utility classes; each method
 * creates fresh helpers, so instance methods keep no state between calls.
 */
public class SecurityUtil {

  /**
   * volatile is required by the double-checked locking below, so a thread that sees a non-null
   * value also sees a fully constructed object.
   */
  private static volatile SecurityUtil secUtil = null;

  /**
   * Private so every instance goes through getInstance and its provider check.
   */
  private SecurityUtil() {
  }

  /**
   * Returns null when the provider check fails; secUtil then stays null, so the next call tries
   * again.
   */
  public static SecurityUtil getInstance() {

    if (secUtil != null) {
      return secUtil;
    }

    synchronized (SecurityUtil.class) {
      if (secUtil != null) {
        return secUtil;
      }
      // the second add returns -1 when the provider is already registered
      Security.addProvider(new BouncyCastleProvider());
      if (Security.addProvider(new BouncyCastleProvider()) != -1) {
        System.out.println(
            "Add provider failed when SecurityUtil initialization !");
        LoggerUtil.errorlog("",
                            "Add provider failed when SecurityUtil initialization !");
        return null;
      }
      secUtil = new SecurityUtil();
    }
    return secUtil;

  }

  /**
   * This function returns a random number of length 10.
   * @return String
   * @throws Base64Exception
   */
  public String genRandom() throws Base64Exception {
    Base64Util base64Util = new Base64Util("");
    NumberUtil numberUtil = new NumberUtil("");
    // The length counts random bytes before encoding: 10 bytes give a 16-character Base64 string
    // under standard padding.
    byte[] random = numberUtil.BJK_GenRandomBytes(10);
    String randomString = base64Util.BJS_EncodeBase64(random);
    return randomString;
  }

  /**
   * This function returns a random number of the given length.
   * @param len
   * @return String
   * @throws Base64Exception
   */
  public String genRandom(int len) throws Base64Exception {
    Base64Util base64Util = new Base64Util("");
    NumberUtil numberUtil = new NumberUtil("");
    // len counts bytes, not characters; e.g. len 32 gives a 44-character Base64 string under
    // standard padding.
    byte[] random = numberUtil.BJK_GenRandomBytes(len);
    String randomString = base64Util.BJS_EncodeBase64(random);
    return randomString;
  }

  /**
   * This function get basic information from a certificate
   * @param base64EncodeCert
   * @param type
   * @return String
   * @throws Base64Exception
   * @throws GetCertInfoException
   */
  public String getCertInfo(String base64EncodeCert, int type) throws
      Base64Exception, GetCertInfoException {
    Base64Util base64Util = new Base64Util("");
    CertificateUtil certificatUtil = new CertificateUtil("");
    // Decoding comes first, so malformed Base64 fails with Base64Exception before any certificate
    // parsing.
    byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
    String certInfo = certificatUtil.BJC_GetBasicCertInfo(certbuf, type);
    return certInfo;
  }

  /**
   * This function aims to get extension information from a certificate
   * @param base64EncodeCert
   * @param oid
   * @return String
   * @throws Base64Exception
   * @throws GetCertInfoException
   */
  public String getCertInfoByOid(String base64EncodeCert, String oid) throws
      Base64Exception, GetCertInfoException {
    Base64Util base64Util = new Base64Util("");
    CertificateUtil certificatUtil = new CertificateUtil("");
    byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);

    String info = certificatUtil.BJC_GetExtCertInfo(certbuf, oid);
    return info;
  }

  /**
   * This function check cert validity date
   * @param usrCert
   * @param inDate
   * @return int
   */
  public int checkCertValidity(byte[] usrCert, String inDate) {
    CertificateUtil certificatUtil = new CertificateUtil("");
    // Unlike getCertInfo, the certificate here is raw bytes, not Base64.
    int validityDay = certificatUtil.BJC_CheckCertValidity(usrCert, inDate);
    return validityDay;
  }

  /**
   * This method get CRL information
   * @param crlByte
   * @param infoType 0 :issuerDN    1 :thisUpdate
   *                  2 :nextUpdate 3 :version
   *                  4 :sigAlgOID  5 :signature
   * @return String
   */
  public String getCRLInfo(byte[] crlByte, int infoType) {
    // The CRL is passed as raw bytes; infoType takes the values 0 to 5 listed above.
    CertificateUtil certificatUtil = new CertificateUtil("");
    return certificatUtil.getCRLInfo(crlByte, infoType);
  }

  /**
   * This method verify is crl valid
   * @param crlByte CRL
   * @param p7Byte  P7CERT
   * @return boolean
   * @throws CertificateException
   * @throws CRLException
   * @throws CryptoException
   */
  public boolean isCRLValid(byte[] crlByte, byte[] p7Byte) throws CertificateException, CRLException, CryptoException {
    CertificateUtil certificatUtil = new CertificateUtil("");
    return certificatUtil.isCRLValid(crlByte, p7Byte);
  }

  /**
   * This method verify is cert in p7 or crl
   * @param p7Byte
   * @return int
   * @throws CryptoException
   * @throws CertificateException
   */
  public int validateP7Cert(byte[] p7Byte) throws CryptoException, CertificateException {
    CertificateUtil certificatUtil = new CertificateUtil("");
    return certificatUtil.validateP7Cert(p7Byte);
  }

  /**
   * This function verify signature Data
   * @param base64EncodeCert
   * @param inData
   * @param signValue
   * @return true if verify positive. false verify negative.
   * @throws Base64Exception
   * @throws HashException
   * @throws GetCertInfoException
   * @throws RsaVerifySignException
   */
  public boolean verifySignedData(String base64EncodeCert, String inData,
                                  String signValue) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
    RsaUtil rsaUtil = new RsaUtil("");
    Base64Util base64Util = new Base64Util("");
    byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
    // getBytes uses the platform default charset, so for non-ASCII data signer and verifier must
    // use the same encoding. The selector 3 is passed unchanged, as in the file and XML
    // verification.
    boolean ret = rsaUtil.BJK_RsaVerify(inData.getBytes(), signValue, certbuf, 3);
    return ret;
  }

  /**
   * This function verify signature file
   * @param base64EncodeCert
   * @param inFile
   * @param signValue
   * @return true if verify positive. false verify negative.
   * @throws Base64Exception
   * @throws HashException
   * @throws GetCertInfoException
   * @throws RsaVerifySignException
   */
  public boolean verifySignedFile(String base64EncodeCert, String inFile,
                                  String signValue) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
    RsaUtil rsaUtil = new RsaUtil("");
    // The certificate goes to the helper still in Base64, unlike verifySignedData, which decodes
    // it first.
    boolean ret = rsaUtil.BJK_RsaVerify_File(inFile, signValue, base64EncodeCert, 3);
    return ret;
  }

  /**
   * Not supported here; always returns null.
   * @param secert
   * @return String value
   * @throws SecretSegmentException
   */
  public String secretSegment(String secert, int m, int n,
                              int k) throws SecretSegmentException {

    return null;
  }

  /**
   * Not supported here; always returns null.
   * @param seg
   * @return String value
   * @throws SecretRecoveryException
   */
  public String secretRecovery(String seg) throws SecretRecoveryException {

    return null;
  }

  /**
   * This function encrypt a data.
   * @param key
   * @param inData
   * @return String value
   * @throws EncryptDataException
   * @throws Base64Exception
   * @throws IOException
   */
  public String encryptData(String key,
                            String inData) throws EncryptDataException, IOException, Base64Exception {
    CryptoUtil cryptoUtil = new CryptoUtil("");
    byte sKey[] = null;
    // The JDK MIME decoder skips line breaks and characters outside the Base64 alphabet. A
    // malformed key raises IllegalArgumentException, not Base64Exception, unlike the file methods,
    // which decode through Base64Util.
    sKey = Base64.getMimeDecoder().decode(key);

    // The plaintext is turned into bytes with the platform default charset; decryptData must run
    // with the same default for the text to round-trip.
    String sdata = cryptoUtil.encryptData_3des_ecb(sKey, inData.getBytes());
    return sdata;

  }

  /**
   * This function decrypt a data.
   * @param key
   * @param inData
   * @return String value
   * @throws Base64Exception
   * @throws IOException
   * @throws DecryptDataException
   */
  public String decryptData(String key, String inData) throws DecryptDataException, Base64Exception, IOException {
    CryptoUtil cryptoUtil = new CryptoUtil("");
    byte sKey[] = null;
    sKey = Base64.getMimeDecoder().decode(key);

    // inData is passed on as the string that encryptData returned, with no decoding here.
    byte[] sdata = cryptoUtil.decryptData_3des_ecb(sKey, inData);

    // Builds the text with the platform default charset, matching the getBytes call in
    // encryptData.
    String outData = new String(sdata);
    return outData;
  }

  /**
   * This function encrypt a file.
   * @param key
   * @param inFile
   * @param outFile
   * @return true if encrypt success.
   * @throws Base64Exception
   * @throws EncryptDataException
   */
  public boolean encryptFile(String key, String inFile, String outFile) throws
      Base64Exception, EncryptDataException {

    Base64Util base64Util = new Base64Util("");
    FileUtil fileUtil = new FileUtil("");
    byte[] keybuf = base64Util.BJS_DecodeBase64(key);

    // decryptFile must pass the same algorithm constant and the same trailing 1, or the pair no
    // longer mirror each other.
    boolean rv = fileUtil.BJS_SymmEncFile(inFile, outFile, keybuf, FileUtil.ALG_3DES, 1);
    return rv;

  }

  /**
   * This function decrypt a file.
   * @param key
   * @param inFile
   * @param outFile
   * @return true if decrypt success.
   * @throws Base64Exception
   * @throws DecryptDataException
   */
  public boolean decryptFile(String key, String inFile,
                             String outFile) throws Base64Exception, DecryptDataException {
    Base64Util base64Util = new Base64Util("");
    FileUtil fileUtil = new FileUtil("");
    byte[] keybuf = base64Util.BJS_DecodeBase64(key);
    boolean rv = fileUtil.BJS_SymmDecFile(inFile, outFile, keybuf, FileUtil.ALG_3DES, 1);
    return rv;
  }

  /**
   * This function pubkey encrypts a data.
   * @param base64EncodeCert
   * @param inData
   * @return String value
   * @throws Base64Exception
   * @throws GetCertInfoException
   * @throws RsaEncryptException
   */
  public String pubKeyEncrypt(String base64EncodeCert,
                              String inData) throws Base64Exception, GetCertInfoException, RsaEncryptException {
    Base64Util base64Util = new Base64Util("");
    RsaUtil rsaUtil = new RsaUtil("");
    byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
    // The plaintext bytes use the platform default charset, as in the other string methods.
    String sdata = rsaUtil.BJK_RsaEncrypt(inData.getBytes(), certbuf);
    return sdata;
  }

  /**
   * This function verify signature value of Pkcs7
   * @param  pkcs7SignData
   * @return true if verify success. or false.
   * @throws Pkcs7VerifySignException
   */
  public boolean verifySignedDataPkcs7(String pkcs7SignData) throws Pkcs7VerifySignException {
    Pkcs7Util pkcs7Util = new Pkcs7Util("");
    boolean isSuccess = pkcs7Util.BJE_Pkcs7Verify(pkcs7SignData);
    return isSuccess;
  }

  /**
   * This function get information from signature data of Pkcs7.
   * @param pkcs7SignData
   * @param type 1 to 3; any other value returns null
   * @return String value
   * @throws Pkcs7DecodeException
   */
  public String getP7SignDataInfo(String pkcs7SignData, int type) throws Pkcs7DecodeException {
    Pkcs7Util pkcs7Util = new Pkcs7Util("");

    // The info list is built before the range check, so a decode failure throws even when type is
    // out of range.
    ArrayList infoList = pkcs7Util.BJE_getP7SignDataInfo(pkcs7SignData);
    if (type < 1 || type >= 4) {
      return null;
    }
    // type is 1-based: type 2 reads infoList.get(1).
    return (String) infoList.get(type - 1);

  }

  /**
   * This function name_value function enveloped of Pkcs7 and return enveloped value.
   * @param base64EncodeCert
   * @param inData
   * @return String value
   * @throws Base64Exception
   * @throws Pkcs7EncodeEnvelopeException
   */
  public String encodeP7EnvelopedData(String base64EncodeCert, String inData) throws Pkcs7EncodeEnvelopeException, Base64Exception {
    Pkcs7Util pkcs7Util = new Pkcs7Util("");
    Base64Util base64Util = new Base64Util("");
    byte[] certbuf = base64Util.BJS_DecodeBase64(base64EncodeCert);
    // Uses the same 3DES constant as file encryption.
    String p7envdata = pkcs7Util.BJE_Pkcs7EncodeEnvelope(inData, certbuf, FileUtil.ALG_3DES);
    return p7envdata;
  }

  /**
   * This function verify input data is succuess.
   * @param inData
   * @return true if verify success. false if verify fail.
   * @throws XmlVerifySignException
   */
  public boolean verifySignedDataXML(String inData) throws
      XmlVerifySignException {
    XMLSignUtil xs = new XMLSignUtil("");
    boolean ret = xs.BJX_SignedDataXML_Verify(inData, 3);
    return ret;
  }

  /**
   * This function get info from signature data of xml
   * @param XMLSignedData
   * @param type
   * @return String value
   * @throws GetXMLSignInfoException
   * @throws JDOMException
   */
  public String getXMLSignatureInfo(String XMLSignedData, int type) throws
      GetXMLSignInfoException, JDOMException {
    XMLSignUtil xs = new XMLSignUtil("");
    String ret = xs.BJX_getXMLSignatureInfo(XMLSignedData, type);
    return ret;
  }

  /**
   * This function chang byte[] to base64
   * @param inData
   * @return base64 of inData
   * @throws Base64Exception
   */
  public String base64Encode(byte[] inData) throws Base64Exception {
    Base64Util base64Util = new Base64Util("");
    return base64Util.BJS_EncodeBase64(inData);
  }

  /**
   * This function chang base64 to byte[]
   * @param inData
   * @return byte of inData
   * @throws Base64Exception
   */
  public byte[] base64Decode(String inData) throws Base64Exception {
    Base64Util base64Util = new Base64Util("");
    return base64Util.BJS_DecodeBase64(inData);
  }

  /**
   * This function do hash of data.
   * @param inData
   * @return base64 of data.
   * @throws HashException
   * @throws Base64Exception
   */
  public String hash_string(String inData) throws HashException, Base64Exception {
    HashUtil hashUtil = new HashUtil("");
    // Both hash methods use selector 0; this one returns an encoded String, while hash_file
    // returns raw bytes.
    return hashUtil.BJS_Hash(0, inData.getBytes());
  }

  /**
   * This function do hash of file.
   * @param filePath
   * @return hash of the file.
   * @throws HashException
   */
  public byte[] hash_file(String filePath) throws HashException {
    byte[] fileByte;
    HashUtil hashUtil = new HashUtil("");
    // Returns raw digest bytes, unlike SecurityEngineDeal.hash_file, which is declared to return a
    // String.
    fileByte = hashUtil.BJS_HashFile(0, filePath);
    return fileByte;

  }

}
