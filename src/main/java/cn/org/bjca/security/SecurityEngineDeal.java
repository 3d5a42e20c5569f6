package cn.org.bjca.security;

import org.jdom.JDOMException;
import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.exception.AlgorithmNotFoundException;
import cn.org.bjca.exception.AppNotfoundException;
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
import cn.org.bjca.java.security.SecurityEngineDeal_java;
import cn.org.bjca.jni.security.SecurityEngineDeal_jni;
import cn.org.bjca.utils.GetPathUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.text.ParseException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * <p>Title: SecurityEngineDeal Class</p>
 * <p>Description: 所有接口定义</p>
 */
public abstract class SecurityEngineDeal implements SuperEngine {
  

	/**
	 * This function set the root path of the product
	 * @param rootPath
	 */
	public synchronized static void setRootPath(String rootPath) {
		// Shares the SecurityEngineDeal.class monitor with the creation block in getInstance, so a
		// root change cannot interleave with engine creation.
		GetPathUtil.setBJCAROOT_Path(rootPath);
		// The log folder is derived from the root, e.g. "/opt/secx" gives "/opt/secx/logs/"; the
		// root is passed without a trailing slash.
		LoggerUtil.setLogPath(rootPath + "/logs/");
	}

  /**
   * This function return an interface to the security part of the
   * product.It should be the first function to be called
   * in a application.Use appName to set the application name, witch is
   * defined in the configuration.
   * @param appName
   * @return SecurityEngineDeal
   * @throws JDOMException
   * @throws IOException
   * @throws InitException
   * @throws AppNotfoundException
   */
  public static SecurityEngineDeal getInstance(String appName) throws JDOMException, IOException,
      InitException, AppNotfoundException {

    // When setRootPath has not been called, the path comes from setConfigPath instead, so a custom
    // root must be set before the first getInstance.
    if (GetPathUtil.getBJCAROOT_Path() == null) {
      GetPathUtil.setConfigPath();
    }

    // first call: load the configuration and start the reload threads, once for all threads
    synchronized (XmlConfig.class) {
      // XmlConfig.version being null is the only marker that the configuration has not been
      // loaded; the three shared threads are single static instances, so this block must start
      // them at most once.
      if (XmlConfig.version == null) {
        System.out.println(version);
        LoggerUtil.systemlog("all", version);
        XmlConfig.loadConfig();
        xmlThread.start();
        p7Thread.start();
        crlThread.start();
      }
    }

    // The application name is checked against the configuration on every call, cached or not, so
    // an unknown name always throws rather than returning null.
    String applicationType = XmlConfig.getWebappsDeviceType(appName);
    if (applicationType == null) {
      LoggerUtil.errorlog(appName, "Not found that application name !");
      LoggerUtil.debuglog(appName, "Not found that application name !");
      throw new AppNotfoundException("Not found that application name !");
    }

    // Lock-free fast path; listApp is a Hashtable, so each call on it is synchronized, and the
    // check is repeated under the lock below.
    if (listApp.containsKey(appName)) {
			return (SecurityEngineDeal) listApp.get(appName);
    }

    synchronized (SecurityEngineDeal.class) {
      // The second check stops two threads that both missed the fast path from building two
      // engines for the same application name.
      if (listApp.containsKey(appName)) {
				return (SecurityEngineDeal) listApp.get(appName);
      }
      SecurityEngineDeal safeEngDeal;
      // Device types "4" and "5" select the pure Java engine backed by BouncyCastle; any other
      // configured type selects the native JNI engine.
      if ("4".equals(applicationType) || "5".equals(applicationType)) {
        LoggerUtil.systemlog("all",
                             appName + " application enter java entrance!");
        Security.addProvider(new BouncyCastleProvider());
        // The first add registers BouncyCastle, or returns -1 if it is already present; after it,
        // this second add must return -1. Any other value means a further copy was installed, and
        // this returns null without caching, so the caller must handle null and the next call
        // retries.
        if (Security.addProvider(new BouncyCastleProvider()) != -1) {
				System.out
						.println(appName
								+ " Add provider failed when application initialization !");
				LoggerUtil
						.errorlog(
								appName,
								appName
										+ " Add provider failed when application initialization !");
          return null;
        }
        safeEngDeal = new SecurityEngineDeal_java(appName);
      }
      else {
			LoggerUtil.systemlog("all", appName + " application enter jni entrance!");
			// safeEngDeal for linux/windows/userdevice
			safeEngDeal = new SecurityEngineDeal_jni(appName);
      }
      // CRL checking runs before the engine is cached; if it throws, listApp is left unchanged and
      // the next call builds a new engine.
      safeEngDeal.verifyCRL();
      // Only fully created engines are cached, one per application name, and later calls return
      // this same instance.
      listApp.put(appName, safeEngDeal);
      return safeEngDeal;
    }
	}

	/**
	 * The three threads are static and shared by every application engine, so releasing one engine
	 * stops them for all of them. Nothing here clears XmlConfig.version or removes entries from
	 * listApp.
	 */
	public void release() {
		// 释放多个线程
		xmlThread.stop();
		p7Thread.stop();
		crlThread.stop();
	}

	public abstract void initAppValue();

	public abstract void initP7Cert();

	/**
	 * The function get applicationName
	 * @return applicationName
	 */
	public abstract String getApplicationName();

	/**
	 * The function set applicationName
	 * @param applicationName
	 */
	public abstract void setApplicationName(String applicationName);

	/**
	 * This function set debug
	 * @param debug true = debugger;false = don't debugger
	 * @throws InitException
	 * @return void
	 */
	public abstract void setDebug(boolean debug) throws InitException;

  /**
   * This function aims to set the "Algorithm of the certificate"
   *
   * @param signMethod
   * @return void
   * @throws AlgorithmNotFoundException
   */
	public abstract void setSignMethod(String signMethod) throws AlgorithmNotFoundException;
  
  public abstract String getSignMethod();

  /**
	 * This function set "encryptMethod"
	 * @param encryptMethod
	 * @return void
	 * @throws AlgorithmNotFoundException
	 *
	 */
	public abstract void setEncryptMethod(String encryptMethod) throws AlgorithmNotFoundException;
  
  public abstract String getEncryptMethod();

  /**
   * This function return server certificate
   * @return String: Signature Sign cert of the server
   * @throws Base64Exception
   */
  public abstract String getServerCertificate() throws Base64Exception;

  /**
   * This function return server certificate
   * @param certType 1 = Signature Sign ; 2 = Signature Crypto ; 3 = Encryption Crypto
   * @return String: Signature / Encryption cert of the server according to the param
   * @throws Base64Exception
   */
  public abstract String getServerCertificate(int certType) throws Base64Exception;

  /**
   * This function returns a random number of length 10.
   * @return String
   * @throws Base64Exception
   * @throws RandomNumberException
   */
  public abstract String genRandom() throws RandomNumberException, Base64Exception;

  /**
   * This function returns a random number of the given length.
   * @param length
   * @return String
   * @throws Base64Exception
   * @throws RandomNumberException
   */
  public abstract String genRandom(int length) throws RandomNumberException, Base64Exception;

  /**
   * This function get basic information from a certificate
   * 0x00000000 ： subject 0x00000001 ： subjectCN
   * 0x00000002 × subjectOU
   * 0x00000003 ： subjectO
   * 0x00000004 ： subjectL
   * 0x00000005 ： subjectSP
   * 0x00000006 ： subjectC
   * 0x00000007 ： subjectE
   * 0x00000008 ： notBefore
   * 0x00000009 ： notAfter 0x0000000A ： serial
   * 0x0000000B ： issuer 0x0000000C ： issuerCN
   * 0x0000000D ： issuerOU
   * 0x0000000E ： issuerO
   * 0x0000000F ： issuerL
   * 0x00000010 ： issuerSP
   * 0x00000011 ： issuerC
   * 0x00000012 ： issuerE
   * 0x00000013 ： subjectDN
   * 0x00000014 ： issuerDN
   * 0x00000015 ： 签名算法
   * 0x00000016 ： 公钥算法
   * 0x00000017 ： 证书用途
   * 0x00000018 ： 证书版本
   * 0x004a0001 ： patent
   * 0x0000010A  ： G
   * 0x0000010B  ： SN
   * 0x0000010C  ： OU1
   * @param base64EncodeCert
   * @param certInfoType
   * @return String
   * @throws Base64Exception
   * @throws GetCertInfoException
   */
  public abstract String getCertInfo(String base64EncodeCert,
                                     int certInfoType) throws Base64Exception, GetCertInfoException;

  /**
   * This function aims to get extension information from a certificate
   * @param base64EncodeCert
   * @param entryOid
   * @return String
   * @throws Base64Exception
   * @throws GetCertInfoException
   */
  public abstract String getCertInfoByOid(String base64EncodeCert,
                                          String entryOid) throws Base64Exception, GetCertInfoException;

  /**
   * This function verify whether a certificate is valid
   *
   * @param base64EncodeCert cert
   * @return 1:valid  -1:Invalid
   * @throws CertificateException
   * @throws GetCertInfoException
   * @throws Base64Exception
   * @throws ValidateCertException
   */
  public abstract int validateCert(String base64EncodeCert) throws CertificateException, Base64Exception, ValidateCertException, GetCertInfoException;

  /**
   * This function sign the input data and
   * return signature value.
   * @param inData
   * @return String value
   * @throws Base64Exception
   * @throws HashException
   * @throws RsaSignException
   */
  public abstract String signData(String inData) throws Base64Exception, HashException, RsaSignException;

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
  public abstract boolean verifySignedData(String base64EncodeCert, String inData,
                                           String signValue) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException;

  /**
   * This function sign a file named inFile and
   * return signature value.
   * @param inFile
   * @return String value
   * @throws HashException
   * @throws RsaSignException
   * @throws Base64Exception
   */
  public abstract String signFile(String inFile) throws HashException, RsaSignException, Base64Exception;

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
  public abstract boolean verifySignedFile(String base64EncodeCert, String inFile,
                                           String signValue) throws Base64Exception, HashException, GetCertInfoException, RsaVerifySignException;

  /**
   * This function splits a secret into segments.
   * @param secert
   * @return String value
   * @throws SecretSegmentException
   */
  public abstract String secretSegment(String secert, int m, int n,
                                       int k) throws SecretSegmentException;

  /**
   * This function recovers a secret from its segments.
   * @param seg
   * @return String value
   * @throws SecretRecoveryException
   */
  public abstract String secretRecovery(String seg) throws SecretRecoveryException;

  /**
   * This function encrypt a data.
   *
   * @param key
   * @param inData
   * @return String value
   * @throws EncryptDataException
   * @throws Base64Exception
   * @throws IOException
   */
  public abstract String encryptData(String key, String inData) throws EncryptDataException, IOException, Base64Exception;

  /**
   * This function decrypt a data.
   * @param key
   * @param inData
   * @return String value
   * @throws Base64Exception
   * @throws IOException
   * @throws DecryptDataException
   */
  public abstract String decryptData(String key, String inData) throws DecryptDataException, Base64Exception, IOException;

  /**
   * This function encrypt a file.
   * @param key
   * @param inFile
   * @param outFile
   * @return true if encrypt success.
   * @throws Base64Exception
   * @throws EncryptDataException
   */
  public abstract boolean encryptFile(String key, String inFile,
                                      String outFile) throws Base64Exception, EncryptDataException;

  /**
   * This function decrypt a file.
   * @param key
   * @param inFile
   * @param outFile
   * @return true if decrypt success.
   * @throws Base64Exception
   * @throws DecryptDataException
   */
  public abstract boolean decryptFile(String key, String inFile,
                                      String outFile) throws Base64Exception, DecryptDataException;

  /**
   * This function pubkey encrypts a data.
   * @param base64EncodeCert
   * @param inData
   * @return String value
   * @throws Base64Exception
   * @throws GetCertInfoException
   * @throws RsaEncryptException
   */
  public abstract String pubKeyEncrypt(String base64EncodeCert,
                                       String inData) throws Base64Exception, GetCertInfoException, RsaEncryptException;

  /**
   * This function prikey decrypts a data.
   * @param inData
   * @return String value
   * @throws Base64Exception
   * @throws RsaDecryptException
   */
  public abstract String priKeyDecrypt(String inData) throws Base64Exception, RsaDecryptException;
  
  /**
   * This function add file for sign.
   * @param inFile
   * @return true if set success.
   */
  public abstract boolean addSignFile(String inFile);

  /**
   * This function add string for sign.
   * @param inString
   * @return true if set success.
   */
  public abstract boolean addSignString(String inString);

  /**
   * This function clean all Sign data.
   * @return void.
   */
  public abstract void clearAllSignData();

  /**
   * This function sign all the datas.
   * @return sign result.
   * @throws RsaSignException
   * @throws Base64Exception
   * @throws NoSuchAlgorithmException
   */
  public abstract String signAll() throws RsaSignException, Base64Exception, NoSuchAlgorithmException;

  /**
   * This function verify signature of all the datas
   * @param base64EncodeCert
   * @param inData
   * @return true if verify positive. false verify negative.
   * @throws Base64Exception
   * @throws GetCertInfoException
   * @throws RsaVerifySignException
   * @throws NoSuchAlgorithmException
   */
  public abstract boolean verifySignAll(String base64EncodeCert,
                                        String inData) throws Base64Exception, GetCertInfoException, RsaVerifySignException, NoSuchAlgorithmException;

  /**
   * This function get time stamp request base64.
   * @return String.
   * @throws TsException
   * @throws Base64Exception
   * @throws NoSuchAlgorithmException
   */
  public abstract String getTotalTsReq() throws TsException, Base64Exception, NoSuchAlgorithmException;

  /**
   * This function name_value function signature of Pkcs7 and return signature value.
   * @param inData(base64)
   * @return String value
   * @throws Base64Exception
   * @throws Pkcs7SignException
   * @throws Pkcs7EncodeException
   */
  public abstract String signDataPkcs7(String inData) throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception;

  /**
   * This function verify signature value of Pkcs7
   * @param pkcs7SignData(base64	)
   * @return true if verify success. or false.
   * @throws Pkcs7VerifySignException, Base64Exception
   */
  public abstract boolean verifySignedDataPkcs7(String pkcs7SignData) throws Base64Exception, Pkcs7VerifySignException;

  /**
   * This function get information from signature data of Pkcs7.
   * @param pkcs7SignData
   * @param infoType
   * @return String value
   * @throws Base64Exception
   * @throws Pkcs7DecodeException
   */
  public abstract String getP7SignDataInfo(String pkcs7SignData, int infoType) throws Pkcs7DecodeException, Base64Exception;

  /**
   * This function name_value function enveloped of Pkcs7 and return enveloped value.
   * @param base64EncodeCert
   * @param inData
   * @return String value
   * @throws Base64Exception
   * @throws Pkcs7EncodeEnvelopeException
   * @throws Pkcs7EncodeException
   */
  public abstract String encodeP7EnvelopedData(String base64EncodeCert, String inData) throws Base64Exception, Pkcs7EncodeEnvelopeException, Pkcs7EncodeException;

  /**
   * This function get inData from data enveloped by Pkcs7.
   * @param inData
   * @return String value
   * @throws Base64Exception
   * @throws Pkcs7DecodeEnvelopeException
   * @throws Pkcs7DecodeException
   */
  public abstract String decodeP7EnvelopedData(String inData) throws Base64Exception, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException;

  /**
   * This function name_value function enveloped signature of Pkcs7 and return enveloped signature value.
   * @param base64EncodeCert
   * @param inData
   * @return String value
   * @throws Base64Exception
   * @throws Pkcs7EncodeEnvelopeException
   * @throws Pkcs7EncodeException
   */
  public abstract String encodeP7SignAndEnvelopData(String base64EncodeCert, String inData) throws Base64Exception, Pkcs7EncodeEnvelopeException, Pkcs7EncodeException;

  /**
   * This function get inData from enveloped signature data by Pkcs7.
   * @param inData
   * @return String value
   * @throws Base64Exception
   * @throws Pkcs7DecodeEnvelopeException
   * @throws Pkcs7DecodeException
   */
  public abstract String decodeP7SignAndEnvelopData(String inData) throws Base64Exception, Pkcs7DecodeEnvelopeException, Pkcs7DecodeException;

  /**
   * This function name_value function signature of XML and return signature value.
   * @param inData
   * @return String value
   * @throws XmlSignException
   */

  public abstract String signDataXML(String inData) throws XmlSignException;

  /**
   * This function verify input data is succuess.
   * @param inData
   * @return true if verify success. false if verify fail.
   * @throws XmlVerifySignException
   */

  public abstract boolean verifySignedDataXML(String inData) throws XmlVerifySignException;

  /**
   * This function get info from signature data of xml
   * @param XMLSignedData
   * @param infoType
   * @return String value
   * @throws GetXMLSignInfoException
   * @throws JDOMException
   */

  public abstract String getXMLSignatureInfo(String XMLSignedData,
                                    int infoType) throws GetXMLSignInfoException, JDOMException;

  /**
   * This function create a timestamp request
   * @param inData
   * @return timestamp request
   * @throws TsException
   * @throws Base64Exception
   * @throws HashException
   */
  public abstract String createTimeStampRequest(String inData) throws HashException, TsException, Base64Exception;

  /**
   * This function create a timestamp response
   * @param inData
   * @return timestamp response
   * @throws Base64Exception
   * @throws TsException
   */
  public abstract String createTimeStampResponse(String inData) throws Base64Exception, TsException;

  /**
   * This function verify timestamp value
   * @param inData
   * @param stResponse
   * @return true if verify success. false if verify fail.
   * @throws Base64Exception
   * @throws TsException
   * @throws HashException
   */
  public abstract boolean verifyTimeStamp(String inData, String stResponse) throws Base64Exception, TsException, HashException;

  /**
   * This function get timestamp information
   * @param stResponse
   * @param typeId :
   * 0x00000001 TS.GetVersionInfo
   * 0x00000002 TS.GetPolicyInfoFromTR
   * 0x00000003 TS.GetBGDateTime
   * 0x00000004 TS.GetBGDTCertSerialNumFromTR
   * 0x00000005 TS.GetBytesMD
   * 0x00000006 TS_GetBGDTCertFromCMS
   * @return timestamp information
   * @throws Base64Exception
   * @throws TsException
   * @throws ParseException
   */
  public abstract String getTimeStampInfo(String stResponse,
                                 int typeId) throws Base64Exception, TsException, ParseException;

  /**
   * This function chang byte[] to base64
   * @param inData
   * @return base64 of inData
   * @throws Base64Exception
   */
  public abstract String base64Encode(byte[] inData) throws Base64Exception;

  /**
   * This function chang base64 to byte[]
   * @param inData
   * @return byte of inData
   * @throws Base64Exception
   */
  public abstract byte[] base64Decode(String inData) throws Base64Exception;

  /**
   * This function do hash of data.
   * @param inData
   * @return base64 of data.
   * @throws HashException
   * @throws Base64Exception
   */
  public abstract String hash_string(String inData) throws HashException, Base64Exception;

  /**
   * This function do hash of file.
   * @param inFile
   * @return base64 of data.
   * @throws HashException
   * @throws RsaSignException
   * @throws Base64Exception
   */
  public abstract String hash_file(String inFile) throws HashException, RsaSignException, Base64Exception;
}
