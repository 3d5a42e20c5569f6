/*
 * Builds per-application crypto state once in the constructor: configuration values, certificates,
 * keys or a device handle, and the merged CA trust chain. Each public operation then hands that
 * state to a freshly created helper (RsaUtil, Pkcs7Util, CertificateUtil, TimeStampUtil,
 * XMLSignUtil and others) and converts between base64 text and bytes at the edges. Setup failures
 * are logged, not thrown, so fields that could not be loaded stay unset. Data to sign can be
 * queued with addSignFile and addSignString; signAll, verifySignAll and getTotalTsReq all hash
 * that same queue until clearAllSignData empties it. Secret sharing is computed locally with
 * BigInteger arithmetic.
 */
package cn.org.bjca.java.security;

import org.jdom.JDOMException;
import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.exception.AlgorithmNotFoundException;
import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.GetXMLSignInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7EncodeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
import cn.org.bjca.exception.RandomNumberException;
import cn.org.bjca.exception.RsaDecryptException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.exception.SecretRecoveryException;
import cn.org.bjca.exception.SecretSegmentException;
import cn.org.bjca.exception.TsException;
import cn.org.bjca.exception.ValidateCertException;
import cn.org.bjca.exception.XmlSignException;
import cn.org.bjca.exception.XmlVerifySignException;
import cn.org.bjca.java.utils.CryptoUtil;
import cn.org.bjca.java.utils.FileUtil;
import cn.org.bjca.java.utils.NumberUtil;
import cn.org.bjca.java.utils.Pkcs7Util;
import cn.org.bjca.java.utils.RsaUtil;
import cn.org.bjca.java.utils.TimeStampUtil;
import cn.org.bjca.java.utils.XMLSignUtil;
import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.CRLThread;
import cn.org.bjca.utils.CertificateUtil;
import cn.org.bjca.utils.HashUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import org.bjca.jce.P11Impl;
import org.bjca.jce.interfaces.P11Interface;
import org.bjca.util.P7bUtil;

/**
 * The pure-Java engine: device type "4" (keys in PKCS#12 files) and "5" (keys in a device
 * reached through P11Interface). Its values are read from the application's configuration.
 */
public class SecurityEngineDeal_java extends SecurityEngineDeal {

  /**
   * Key into the webapp entries of config.xml and the name written on every log line.
   */
  private String appName;

  /**
   * 5 when the configured deviceType is exactly "5", otherwise 4, including when the type is
   * missing or the application is not configured.
   */
  private int initModel;

  private String signMethod;

  private String encryptMethod;

  private String policyType;

  private String expiredDays;

  /**
   * Names of the CAs listed as ca children of the application; initP7Cert and verifyCRL walk it in
   * order.
   */
  private ArrayList caList;

  /**
   * Holds two entries, "uniqid" and "serialnum", each an ArrayList of texts from the application's
   * children of that name, stored with put so the values are lists rather than strings.
   */
  private Properties prohibits;

  /**
   * Taken from the last CA in caList whose p7b file was read without error.
   */
  private String uniqidOid;

  /**
   * Certificates of all configured CAs' chains together; stays empty if every chain fails to load.
   */
  private ArrayList p7List = new ArrayList();

  private byte[] signCert;

  private byte[] encCert;

  /**
   * Assigned only in model 4; in model 5 both keys stay null and container, keyType and p11Impl
   * are set instead.
   */
  private PrivateKey signKey;

  private PrivateKey encKey;

  private String container;

  private String keyType;

  private P11Interface p11Impl;

  /**
   * Queue of file names hashed by signAll, verifySignAll and getTotalTsReq together with
   * signStringList; entries stay until clearAllSignData.
   */
  private ArrayList signFileList = new ArrayList();

  private ArrayList signStringList = new ArrayList();

  public SecurityEngineDeal_java(String appName) {
    this.appName = appName;
    // initAppValue must run first because initP7Cert iterates caList, which initAppValue sets.
    initAppValue();
    initP7Cert();
  }

  /**
   * Opens a PKCS#12 file under the root folder and returns the key of its first alias, using one
   * password for both store and key; a null password throws NullPointerException, which
   * initAppValue catches and logs.
   */
  private PrivateKey loadKey(String keyFile, String password) throws Exception {
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(XmlConfig.getFilePath(keyFile))) {
      store.load(in, password.toCharArray());
    }
    return (PrivateKey) store.getKey(store.aliases().nextElement(), password.toCharArray());
  }

  /**
   * Parses the raw signCert bytes so the PKCS#7, XML and time-stamp helpers receive an
   * X509Certificate; a parse failure surfaces as CertificateException for the callers to convert.
   */
  private X509Certificate toCertificate(byte[] cert) throws CertificateException {
    return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
  }

  public void initAppValue() {
    try {
      initModel = "5".equals(XmlConfig.getWebappsDeviceType(appName)) ? 5 : 4;
      signMethod = XmlConfig.getAppValue(appName, "signMethod");
      encryptMethod = XmlConfig.getAppValue(appName, "encryptMethod");
      policyType = XmlConfig.getAppValue(appName, "policyType");
      expiredDays = XmlConfig.getAppValue(appName, "expiredDays");
      caList = XmlConfig.getAppList(appName, "ca");
      // Fields are assigned in order and the catch only logs, so a failure part way leaves earlier
      // fields set and later ones as they were, which is null on first construction.
      prohibits = new Properties();
      prohibits.put("uniqid", XmlConfig.getAppList(appName, "uniqid"));
      prohibits.put("serialnum", XmlConfig.getAppList(appName, "serialnum"));
      // Certificate file names come from the application's attributes and are resolved under the
      // root folder through getFilePath.
      cn.org.bjca.utils.FileUtil fileUtil = new cn.org.bjca.utils.FileUtil(appName);
      signCert = fileUtil.readFile(XmlConfig.getFilePath(XmlConfig.getAppValue(appName, "signCert")));
      encCert = fileUtil.readFile(XmlConfig.getFilePath(XmlConfig.getAppValue(appName, "encCert")));
      if (initModel == 5) {
        container = XmlConfig.getAppValue(appName, "container");
        keyType = XmlConfig.getAppValue(appName, "keyType");
        // The device handle uses the file "device" in the root folder and the application's pin
        // attribute.
        p11Impl = new P11Impl(XmlConfig.getFilePath("device"), XmlConfig.getAppValue(appName, "pin"));
      } else {
        signKey = loadKey(XmlConfig.getAppValue(appName, "signKey"), XmlConfig.getAppValue(appName, "signPwd"));
        encKey = loadKey(XmlConfig.getAppValue(appName, "encKey"), XmlConfig.getAppValue(appName, "encPwd"));
      }
    } catch (Exception e) {
      LoggerUtil.errorlog(appName, "Exception in initializing the application : " + e);
    }
  }

  /**
   * Collects the chains into a local list and swaps it in only after the loop; a CA whose p7b
   * cannot be read or parsed is logged and skipped, not fatal.
   */
  public void initP7Cert() {
    ArrayList chain = new ArrayList();
    for (int i = 0; i < caList.size(); i++) {
      String caName = (String) caList.get(i);
      try {
        byte[] p7b = new cn.org.bjca.utils.FileUtil(appName).readFile(XmlConfig.getFilePath(XmlConfig.getCaValue(caName, "p7b")));
        chain.addAll(Arrays.asList(P7bUtil.getCertChain(p7b)));
        // Overwritten per CA, so with two readable CAs the second one's uniqidoid is kept.
        uniqidOid = XmlConfig.getCaValue(caName, "uniqidoid");
      } catch (Exception e) {
        LoggerUtil.errorlog(appName, "Exception in reading the trust chain of " + caName + " : " + e);
      }
    }
    p7List = chain;
  }

  /**
   * For each configured CA not yet present in listCrl, calls CRLThread.loadCRL; only a false
   * return is logged and nothing is thrown.
   */
  public void verifyCRL() {
    for (int i = 0; i < caList.size(); i++) {
      String caName = (String) caList.get(i);
      if (!listCrl.containsKey(caName) && !CRLThread.loadCRL(caName)) {
        LoggerUtil.errorlog(appName, "No CRL of " + caName + " !");
      }
    }
  }

  public String getApplicationName() {
    return appName;
  }

  /**
   * Only the name changes: keys, certificates and lists loaded for the old name stay in place.
   */
  public void setApplicationName(String applicationName) {
    appName = applicationName;
  }

  public void setDebug(boolean debug) throws InitException {
    // Changes the in-memory configuration, which LoggerUtil.debuglog reads on every call, so this
    // application's debug lines start or stop at once; config.xml itself is not written because
    // saveConfig is not called.
    XmlConfig.setAppValue(appName, "debug", String.valueOf(debug));
  }

  public void setSignMethod(String signMethod) throws AlgorithmNotFoundException {
    // Only the exact text "RSA-SHA1" is accepted and anything else leaves the field unchanged;
    // initAppValue sets the field from config.xml without this check.
    if (!"RSA-SHA1".equals(signMethod)) {
      LoggerUtil.errorlog(appName, "Not found that sign method " + signMethod);
      throw new AlgorithmNotFoundException("Not found that sign method " + signMethod);
    }
    this.signMethod = signMethod;
  }

  public String getSignMethod() {
    return signMethod;
  }

  public void setEncryptMethod(String encryptMethod) throws AlgorithmNotFoundException {
    // Only the exact text "T-DES" is accepted; other values are logged, thrown and leave the field
    // unchanged.
    if (!"T-DES".equals(encryptMethod)) {
      LoggerUtil.errorlog(appName, "Not found that encrypt method " + encryptMethod);
      throw new AlgorithmNotFoundException("Not found that encrypt method " + encryptMethod);
    }
    this.encryptMethod = encryptMethod;
  }

  public String getEncryptMethod() {
    return encryptMethod;
  }

  public String getServerCertificate() throws Base64Exception {
    return getServerCertificate(1);
  }

  public String getServerCertificate(int certType) throws Base64Exception {
    // Types 1 and 2 both return the signing certificate, 3 the encryption certificate, any other
    // value null.
    if (certType == 1 || certType == 2) {
      return base64Encode(signCert);
    }
    return certType == 3 ? base64Encode(encCert) : null;
  }

  public String genRandom() throws RandomNumberException, Base64Exception {
    return genRandom(10);
  }

  public String genRandom(int length) throws RandomNumberException, Base64Exception {
    // The length is passed through unchanged and the random bytes are returned as base64 text.
    return base64Encode(new NumberUtil(appName).BJK_GenRandomBytes(length));
  }

  public String getCertInfo(String base64EncodeCert, int certInfoType) throws Base64Exception, GetCertInfoException {
    return new CertificateUtil(appName).BJC_GetBasicCertInfo(base64Decode(base64EncodeCert), certInfoType);
  }

  public String getCertInfoByOid(String base64EncodeCert, String entryOid) throws Base64Exception, GetCertInfoException {
    return new CertificateUtil(appName).BJC_GetExtCertInfo(base64Decode(base64EncodeCert), entryOid);
  }

  public int validateCert(String base64EncodeCert) throws CertificateException, Base64Exception, ValidateCertException, GetCertInfoException {
    // All trust inputs come from initialisation: the merged CA chain, the CA names, the prohibited
    // uniqid and serial lists and the last CA's uniqid OID.
    return new CertificateUtil(appName).BJC_VerifyUsrCertificate(base64Decode(base64EncodeCert), p7List,
        expiredDays, policyType, caList, prohibits, uniqidOid);
  }

  public String signData(String inData) throws Base64Exception, HashException, RsaSignException {
    // Text becomes bytes in the platform default charset, so signer and verifier must share it;
    // both key sources are passed, and which are unset depends on initModel.
    return new RsaUtil(appName).BJK_RsaSign(inData.getBytes(), 3, initModel, null, keyType, container, signKey, p11Impl);
  }

  public boolean verifySignedData(String base64EncodeCert, String inData, String signValue) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
    return new RsaUtil(appName).BJK_RsaVerify(inData.getBytes(), signValue, base64Decode(base64EncodeCert), 3);
  }

  public String signFile(String inFile) throws HashException, RsaSignException, Base64Exception {
    return new RsaUtil(appName).BJK_RsaSign_File(inFile, 3, initModel, null, keyType, container, signKey, p11Impl);
  }

  public boolean verifySignedFile(String base64EncodeCert, String inFile, String signValue) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException {
    // Unlike verifySignedData, the certificate here is passed still base64-encoded.
    return new RsaUtil(appName).BJK_RsaVerify_File(inFile, signValue, base64EncodeCert, 3);
  }

  /**
   * Splits the secret into m shares, any n of which give it back (Shamir's threshold scheme
   * over a prime larger than the secret). Each share is "index:n:prime:value" (hex), the shares
   * joined with '#'.
   * @param k the commit level: the code gives it no meaning beyond its name, so it is unused
   */
  public String secretSegment(String secert, int m, int n, int k) throws SecretSegmentException {
    // Rejects a threshold below 1 or above the share count, which also rules out a share count
    // below 1.
    if (n < 1 || n > m) {
      LoggerUtil.errorlog(appName, "Wrong share count " + m + " or threshold " + n);
      throw new SecretSegmentException("Wrong share count " + m + " or threshold " + n);
    }
    // The leading 0x01 byte keeps any leading zero bytes of the secret, which BigInteger would
    // otherwise drop, and secretRecovery strips it again with substring(1); for "A" the bytes are
    // 0x01 0x41, the value 321.
    byte[] data = ("\1" + secert).getBytes();
    BigInteger secret = new BigInteger(1, data);
    SecureRandom random = new SecureRandom();
    // One bit longer than the secret, so the prime is at least 2^bitLength and thus larger than
    // it: 321 has 9 bits, so the prime lies between 512 and 1023.
    BigInteger prime = BigInteger.probablePrime(secret.bitLength() + 1, random);
    BigInteger[] coef = new BigInteger[n];
    coef[0] = secret;
    for (int i = 1; i < n; i++) {
      // Coefficients of prime.bitLength()-1 random bits, so each one is below the prime.
      coef[i] = new BigInteger(prime.bitLength() - 1, random);
    }
    StringBuffer shares = new StringBuffer();
    for (int x = 1; x <= m; x++) {
      BigInteger y = BigInteger.ZERO;
      // Horner's rule for the polynomial at x modulo the prime; with prime 11, coefficients [5, 3]
      // and m = 3 the shares get y = 8, 0 and 3 for x = 1, 2 and 3.
      for (int i = n - 1; i >= 0; i--) {
        y = y.multiply(BigInteger.valueOf(x)).add(coef[i]).mod(prime);
      }
      shares.append(x).append(':').append(n).append(':').append(prime.toString(16)).append(':').append(y.toString(16)).append('#');
    }
    // Drops the trailing '#'; m is at least 1 here, so there is always one to drop.
    return shares.substring(0, shares.length() - 1);
  }

  /**
   * Gives the secret back from n or more shares of secretSegment, joined with '#'.
   */
  public String secretRecovery(String seg) throws SecretRecoveryException {
    try {
      StringTokenizer st = new StringTokenizer(seg, "#");
      ArrayList xs = new ArrayList();
      ArrayList ys = new ArrayList();
      BigInteger prime = null;
      int n = 0;
      while (st.hasMoreTokens()) {
        String[] share = st.nextToken().split(":");
        // n and prime are overwritten by each token in turn, so the values of the last share are
        // the ones used.
        n = Integer.parseInt(share[1]);
        prime = new BigInteger(share[2], 16);
        xs.add(new BigInteger(share[0]));
        ys.add(new BigInteger(share[3], 16));
      }
      // Too few shares or a threshold below 1 becomes an exception here, reported as
      // SecretRecoveryException by the catch below.
      if (xs.size() < n || n < 1) {
        throw new IllegalArgumentException(xs.size() + " shares, " + n + " needed");
      }
      BigInteger secret = BigInteger.ZERO;
      // Lagrange interpolation at x = 0 over the first n shares only; extra shares are parsed but
      // unused. With (1, 8) and (2, 0) mod 11: term one is 8 * (-2) * inverse(-1) = 8 * -2 * 10 =
      // -160, term two is 0, and -160 mod 11 = 5.
      for (int i = 0; i < n; i++) {
        BigInteger num = BigInteger.ONE;
        BigInteger den = BigInteger.ONE;
        for (int j = 0; j < n; j++) {
          if (j != i) {
            num = num.multiply(((BigInteger) xs.get(j)).negate());
            // Two shares with the same index give a zero denominator, and modInverse then throws
            // ArithmeticException, which the catch below turns into SecretRecoveryException.
            den = den.multiply(((BigInteger) xs.get(i)).subtract((BigInteger) xs.get(j)));
          }
        }
        secret = secret.add(((BigInteger) ys.get(i)).multiply(num).multiply(den.modInverse(prime)));
      }
      // mod yields a non-negative value; because it starts with the 0x01 byte, toByteArray adds no
      // sign byte and substring(1) removes just that marker; bytes become text in the default
      // charset.
      return new String(secret.mod(prime).toByteArray()).substring(1);
    } catch (Exception e) {
      LoggerUtil.errorlog(appName, "Exception in secret recovery : " + e);
      throw new SecretRecoveryException("Exception in secret recovery");
    }
  }

  public String encryptData(String key, String inData) throws EncryptDataException, IOException, Base64Exception {
    // The key is base64 text of raw DESede key bytes; the result is base64 ciphertext in ECB mode
    // with PKCS5 padding.
    return new CryptoUtil(appName).encryptData_3des_ecb(base64Decode(key), inData.getBytes());
  }

  public String decryptData(String key, String inData) throws DecryptDataException, Base64Exception, IOException {
    // The ciphertext is base64 text; the decrypted bytes become a String in the platform default
    // charset.
    return new String(new CryptoUtil(appName).decryptData_3des_ecb(base64Decode(key), inData));
  }

  public boolean encryptFile(String key, String inFile, String outFile) throws Base64Exception, EncryptDataException {
    // Uses the same algorithm constant and final argument as decryptFile, so a file encrypted here
    // decrypts there with the same key.
    return new FileUtil(appName).BJS_SymmEncFile(inFile, outFile, base64Decode(key), FileUtil.ALG_3DES, 1);
  }

  public boolean decryptFile(String key, String inFile, String outFile) throws Base64Exception, DecryptDataException {
    return new FileUtil(appName).BJS_SymmDecFile(inFile, outFile, base64Decode(key), FileUtil.ALG_3DES, 1);
  }

  public String pubKeyEncrypt(String base64EncodeCert, String inData) throws Base64Exception, GetCertInfoException, RsaEncryptException {
    return new RsaUtil(appName).BJK_RsaEncrypt(inData.getBytes(), base64Decode(base64EncodeCert));
  }

  public String priKeyDecrypt(String inData) throws Base64Exception, RsaDecryptException {
    // Passes the encryption key, unset in model 5, together with the device fields, which are
    // unset in model 4.
    return new RsaUtil(appName).BJK_RsaDecrypt(inData, initModel, keyType, container, null, encKey, p11Impl);
  }

  public boolean addSignFile(String inFile) {
    // Duplicates are kept, and ArrayList.add returns true for every call.
    return signFileList.add(inFile);
  }

  public boolean addSignString(String inString) {
    return signStringList.add(inString);
  }

  public void clearAllSignData() {
    signFileList.clear();
    signStringList.clear();
  }

  public String signAll() throws RsaSignException, Base64Exception, NoSuchAlgorithmException {
    try {
      // A hash failure is rethrown as RsaSignException without the original HashException
      // attached.
      byte[] digest = new HashUtil(appName).hashAll(signFileList, signStringList, 3);
      return new RsaUtil(appName).BJK_RsaSign(digest, 3, initModel, null, keyType, container, signKey, p11Impl);
    } catch (HashException e) {
      throw new RsaSignException("Exception in hashing the data to sign");
    }
  }

  public boolean verifySignAll(String base64EncodeCert, String inData) throws Base64Exception, GetCertInfoException, RsaVerifySignException, NoSuchAlgorithmException {
    try {
      // Hashes the current queue, so it must hold the same entries as when signAll produced
      // inData.
      byte[] digest = new HashUtil(appName).hashAll(signFileList, signStringList, 3);
      return new RsaUtil(appName).BJK_RsaVerify(digest, inData, base64Decode(base64EncodeCert), 3);
    } catch (HashException e) {
      throw new RsaVerifySignException("Exception in hashing the signed data");
    }
  }

  public String getTotalTsReq() throws TsException, Base64Exception, NoSuchAlgorithmException {
    // The request is built over the hash of the whole queue, the same input signAll signs.
    return new TimeStampUtil(appName).BJT_CreateRequest(new HashUtil(appName).hashAll(signFileList, signStringList, 3));
  }

  public String signDataPkcs7(String inData) throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception {
    try {
      // inData is base64 text and is decoded before signing with signKey, which model 5 never
      // assigns.
      return new Pkcs7Util(appName).BJE_Pkcs7Sign(base64Decode(inData), signKey, toCertificate(signCert));
    } catch (CertificateException e) {
      LoggerUtil.errorlog(appName, "Exception in reading the signing certificate : " + e);
      throw new Pkcs7SignException("Exception in reading the signing certificate");
    }
  }

  public boolean verifySignedDataPkcs7(String pkcs7SignData) throws Base64Exception, Pkcs7VerifySignException {
    return new Pkcs7Util(appName).BJE_Pkcs7Verify(pkcs7SignData);
  }

  public String getP7SignDataInfo(String pkcs7SignData, int infoType) throws Pkcs7DecodeException, Base64Exception {
    ArrayList infoList = new Pkcs7Util(appName).BJE_getP7SignDataInfo(pkcs7SignData);
    // Types 1 to 3 map to list indexes 0 to 2 and others give null; the data is decoded first, so
    // a decode error is thrown even for an out-of-range type.
    return infoType < 1 || infoType > 3 ? null : (String) infoList.get(infoType - 1);
  }

  public String encodeP7EnvelopedData(String base64EncodeCert, String inData) throws Base64Exception, Pkcs7EncodeEnvelopeException, Pkcs7EncodeException {
    return new Pkcs7Util(appName).BJE_Pkcs7EncodeEnvelope(inData, base64Decode(base64EncodeCert), FileUtil.ALG_3DES);
  }

  public String decodeP7EnvelopedData(String inData) throws Base64Exception, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException {
    return new Pkcs7Util(appName).BJE_Pkcs7DecodeEnvelope(inData, encKey);
  }

  public String encodeP7SignAndEnvelopData(String base64EncodeCert, String inData) throws Base64Exception, Pkcs7EncodeEnvelopeException, Pkcs7EncodeException {
    try {
      // The input is base64-encoded because signDataPkcs7 decodes its input; the resulting PKCS#7
      // signature is then enveloped for the given certificate.
      return encodeP7EnvelopedData(base64EncodeCert, signDataPkcs7(base64Encode(inData.getBytes())));
    } catch (Pkcs7SignException e) {
      throw new Pkcs7EncodeException("Exception in signing the data to envelop");
    }
  }

  public String decodeP7SignAndEnvelopData(String inData) throws Base64Exception, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException {
    // Opens the envelope with encKey first, then requires the inner signature to verify before
    // returning anything.
    String p7 = decodeP7EnvelopedData(inData);
    boolean verified;
    try {
      // A verification exception counts as a failed check, so both outcomes end in the same
      // Pkcs7DecodeException.
      verified = verifySignedDataPkcs7(p7);
    } catch (Pkcs7VerifySignException e) {
      verified = false;
    }
    if (!verified) {
      LoggerUtil.errorlog(appName, "The enveloped signature does not verify !");
      throw new Pkcs7DecodeException("The enveloped signature does not verify !");
    }
    // The first signed-data item is base64 text; it is decoded and read in the default charset.
    return new String(base64Decode(getP7SignDataInfo(p7, 1)));
  }

  public String signDataXML(String inData) throws XmlSignException {
    try {
      return new XMLSignUtil(appName).BJX_SignedDataXML_Sign(inData, signKey, toCertificate(signCert));
    } catch (CertificateException e) {
      LoggerUtil.errorlog(appName, "Exception in reading the signing certificate : " + e);
      throw new XmlSignException("Exception in reading the signing certificate");
    }
  }

  public boolean verifySignedDataXML(String inData) throws XmlVerifySignException {
    return new XMLSignUtil(appName).BJX_SignedDataXML_Verify(inData, 3);
  }

  public String getXMLSignatureInfo(String XMLSignedData, int infoType) throws GetXMLSignInfoException, JDOMException {
    return new XMLSignUtil(appName).BJX_getXMLSignatureInfo(XMLSignedData, infoType);
  }

  public String createTimeStampRequest(String inData) throws HashException, TsException, Base64Exception {
    // Uses the same hash call and argument as verifyTimeStamp, so a request and its later check
    // hash the text alike.
    return new TimeStampUtil(appName).BJT_CreateRequest(new HashUtil(appName).BJS_HashBytes(0, inData.getBytes()));
  }

  public String createTimeStampResponse(String inData) throws Base64Exception, TsException {
    try {
      // The response is signed with signKey and the parsed signing certificate; a certificate
      // parse failure becomes TsException.
      return new TimeStampUtil(appName).BJT_CreateResponse(inData, signKey, toCertificate(signCert));
    } catch (CertificateException e) {
      LoggerUtil.errorlog(appName, "Exception in reading the signing certificate : " + e);
      throw new TsException("Exception in reading the signing certificate");
    }
  }

  public boolean verifyTimeStamp(String inData, String stResponse) throws Base64Exception, TsException, HashException {
    return new TimeStampUtil(appName).BJT_Verify(new HashUtil(appName).BJS_HashBytes(0, inData.getBytes()), stResponse);
  }

  public String getTimeStampInfo(String stResponse, int typeId) throws Base64Exception, TsException, ParseException {
    return new TimeStampUtil(appName).BJT_GetInfo(stResponse, typeId);
  }

  public String base64Encode(byte[] inData) throws Base64Exception {
    return new Base64Util(appName).BJS_EncodeBase64(inData);
  }

  public byte[] base64Decode(String inData) throws Base64Exception {
    return new Base64Util(appName).BJS_DecodeBase64(inData);
  }

  public String hash_string(String inData) throws HashException, Base64Exception {
    // Returns HashUtil's text directly, while hash_file base64-encodes the bytes it gets from
    // BJS_HashFile.
    return new HashUtil(appName).BJS_Hash(0, inData.getBytes());
  }

  public String hash_file(String inFile) throws HashException, RsaSignException, Base64Exception {
    return base64Encode(new HashUtil(appName).BJS_HashFile(0, inFile));
  }
}
