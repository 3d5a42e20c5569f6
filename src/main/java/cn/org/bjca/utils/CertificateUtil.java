/*
 * Parses X.509 certificates and CRLs from raw bytes and answers questions about them: the public
 * key, numbered basic fields, extension values, the distance to expiry, CRL update times, and a
 * combined verification verdict. BJC_VerifyUsrCertificate ties the rest together. It checks the
 * signature against the trust-chain certificates. Then, depending on the policy string, it checks
 * the start date and expiry tolerance and revocation against the shared CRL table in
 * SuperEngine.listCrl, and finally the serial-number and unique-id blacklists. The checks call
 * back into BJC_GetBasicCertInfo with fixed codes (2 serial, 11 and 12 dates, 20 issuer DN), so
 * those codes and the "yyyy/MM/dd" date text are contracts shared between the methods.
 */
package cn.org.bjca.utils;

import cn.org.bjca.exception.ValidateCertException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.security.SuperEngine;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.jce.provider.X509CRLObject;
import org.bjca.util.P7bUtil;

/**
 * 证书服务类。
 * 
 */
public class CertificateUtil extends SuperUtil{

    /**
     * 构造函数
     * 
     * @param appName
     *            应用系统名
     */
    public CertificateUtil(String appName) {
        super(appName);
    }

    /**
     * 方法说明：获取证书公钥。 该方法实现了读取证书公钥的功能，从证书中得到公钥。 输入参数：参数1：用户证书Byte。 返回参数：用户证书公钥。 前置条件：输入的的用户证书正确。
     * 
     * @param usrCert
     *            待检验证书
     * @return 返回证书公钥
     * @throws CertificateException
     *             证书异常
     */
    public PublicKey getCertPublicKey(byte[] usrCert) throws CertificateException {
        // Uses the default provider, not "BC" as BJC_GetBasicCertInfo does; bad input surfaces to
        // the caller as CertificateException instead of being logged.
        CertificateFactory oCf = CertificateFactory.getInstance("X.509");
        InputStream ois = new ByteArrayInputStream(usrCert);
        X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
        PublicKey pubKey = oCert.getPublicKey();
        return pubKey;
    }

    /**
     * 方法说明：获取证书基本信息。 该方法实现了读取证书中基本信息的功能，从证书中得到相应的信息。 输入参数：参数1：用户证书Byte。 参数2：用户请求的信息类型。 返回参数：相应的字段信息。 前置条件：输入的的用户证书及用户请求的信息类型正确。
     * 
     * @param usrCert
     *            待检验证书
     * @param infoType
     *            证书基本信息类型
     * @return 相应基本信息
     */
    public String BJC_GetBasicCertInfo(byte[] usrCert, long infoType) {
    	Base64Util base64Util=new Base64Util(applicationName);
        String info = null;
        CertificateFactory oCf = null;
        InputStream ois = null;
        SimpleDateFormat dateformat = null;
        X509Certificate oCert = null;
        try {
            // Asks for the "BC" provider by name; if it is not registered, the outer catch turns
            // that into a null result like any other failure.
            oCf = CertificateFactory.getInstance("X.509", "BC");
            ois = new ByteArrayInputStream(usrCert);
            dateformat = new SimpleDateFormat("yyyy/MM/dd");
            oCert = (X509Certificate) oCf.generateCertificate(ois);
            String striC = null;
            String striO = null;
            String striOU = null;
            String striS = null;
            String striCN = null;
            String striL = null;
            String striE = null;
            // The subject DN is split on bare commas, so each token is one KEY=value pair only
            // while values contain no commas.
            String infoSubjectDN = oCert.getSubjectDN().getName().trim();
            StringTokenizer stSubjectDN = new StringTokenizer(infoSubjectDN, ",");
            while (stSubjectDN.hasMoreTokens()) {
                String strSubj = stSubjectDN.nextToken().trim();
                // Each token goes to the first key test it passes, and a later token for the same
                // key overwrites an earlier one; for "OU=A, OU=B" striOU ends as "B". The value is
                // taken from just after wherever the key text was found in the token.
                if (strSubj.indexOf("C=") != -1) {
                    striC = strSubj.substring(strSubj.indexOf("C=") + 2);
                    continue;
                }
                if (strSubj.indexOf("O=") != -1) {
                    striO = strSubj.substring(strSubj.indexOf("O=") + 2);
                    continue;
                }
                if (strSubj.indexOf("OU=") != -1) {
                    striOU = strSubj.substring(strSubj.indexOf("OU=") + 3);
                    continue;
                }
                if (strSubj.indexOf("ST=") != -1) {
                    striS = strSubj.substring(strSubj.indexOf("ST=") + 3);
                    continue;
                }
                if (strSubj.indexOf("CN=") != -1) {
                    striCN = strSubj.substring(strSubj.indexOf("CN=") + 3);
                    continue;
                }
                if (strSubj.indexOf("L=") != -1) {
                    striL = strSubj.substring(strSubj.indexOf("L=") + 2);
                    continue;
                }
                // Both the "EMAILADDRESS=" and the "E=" spellings fill the same e-mail slot.
                if (strSubj.indexOf("EMAILADDRESS=") != -1) {
                    striE = strSubj.substring(strSubj.indexOf("EMAILADDRESS=") + 13);
                    continue;
                }
                if (strSubj.indexOf("E=") != -1)
                    striE = strSubj.substring(strSubj.indexOf("E=") + 2);
            }

            String strC = null;
            String strO = null;
            String strOU = null;
            String strS = null;
            String strCN = null;
            String strL = null;
            String strE = null;
            // Each alternative-name entry is a List whose element 1 holds the name value; when the
            // certificate has no such extension the list is null and every strX field stays null.
            Collection altNames = oCert.getSubjectAlternativeNames();
            if (altNames != null) {
                Iterator nameIterator = altNames.iterator();
                while (nameIterator.hasNext()) {
                    List altName = (List) nameIterator.next();
                    String strName = altName.get(1).toString();
                    debuglog(strName);  
                    StringTokenizer st = new StringTokenizer(strName, ",");
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken().trim();
                        // Only "C=" must start the token; the other keys may occur anywhere, yet
                        // their value is always cut at a fixed offset, assuming the key leads the
                        // token.
                        if (token.indexOf("C=") == 0) {
                            strC = token.substring(2);
                            continue;
                        }
                        if (token.indexOf("O=") != -1) {
                            strO = token.substring(2);
                            continue;
                        }

                        if (token.indexOf("OU=") != -1) {
                            strOU = token.substring(3);
                            continue;
                        }

                        if (token.indexOf("ST=") != -1) {
                            strS = token.substring(3);
                            continue;
                        }
                        if (token.indexOf("CN=") != -1) {
                            strCN = token.substring(3);
                            continue;
                        }
                        if (token.indexOf("L=") != -1) {
                            strL = token.substring(2);
                            continue;
                        }
                        if (token.indexOf("E=") != -1) {
                            strE = token.substring(2);
                        }
                    }

                }

            }
            String infostr = null;
            // Maps codes to fields: 1 version, 2 serial, 3 signature algorithm name, 8 issuer CN,
            // 11 and 12 validity dates, 13–19 subject C/O/OU/ST/CN/L/E, 20 issuer DN, 21 subject
            // DN, 22 extension text, 23–29 alternative-name fields, 30 Base64 key. Any other code
            // yields null.
            switch ((int) infoType) {
            case 1:
                info = String.valueOf(oCert.getVersion());
                break;

            case 2:
                // BigInteger hex is lower case with no leading zeros, so serial 255 gives "ff";
                // blacklist entries compared with this value must use the same form.
                info = oCert.getSerialNumber().toString(16);
                break;

            case 3:
                info = oCert.getSigAlgName();
                break;
            case 8:
                infostr = oCert.getIssuerDN().getName();
                StringTokenizer stIssuerDN = new StringTokenizer(infostr, ",");
                while (stIssuerDN.hasMoreTokens()) {
                    String strIss = stIssuerDN.nextToken().trim();
                    // Only issuer tokens starting with "CN=" count, and the last one wins; with
                    // none, info stays null.
                    if (strIss.indexOf("CN=") == 0) {
                        info = strIss.substring(3);
                    }
                }
                break;

            case 11:
                Date beforedate = oCert.getNotBefore();
                // Dates keep only the day, so later parsing treats them as local midnight of that
                // day.
                info = dateformat.format(beforedate);
                break;

            case 12:
                Date afterdate = oCert.getNotAfter();
                info = dateformat.format(afterdate);
                break;

            case 13:
                info = striC;
                break;

            case 14:
                info = striO;
                break;
            case 15:
                info = striOU;
                break;
            case 16:
                info = striS;
                break;
            case 17:
                info = striCN;
                break;
            case 18:
                info = striL;
                break;
            case 19:
                info = striE;
                break;

            case 20:
                info = oCert.getIssuerDN().getName().trim();
                break;

            case 21:
                info = infoSubjectDN;
                break;
            case 22:
                // getExtensionValue returns the DER octet-string wrapper; the first two characters
                // dropped are the tag and length bytes when the length fits in one byte. If the
                // extension is absent, the null value makes the String constructor throw, and the
                // method returns null.
                info = new String(oCert.getExtensionValue("2.16.840.1.113732.2"), "utf-8");
                info = info.substring(2);
                break;

            case 23:
                info = strC;
                break;
            case 24:
                info = strO;
                break;
            case 25:
                info = strOU;
                break;
            case 26:
                info = strS;
                break;
            case 27:
                info = strCN;
                break;
            case 28:
                info = strL;
                break;
            case 29:
                info = strE;
                break;
            case 30:
            	  // Re-reads the encoded key as SubjectPublicKeyInfo so that only the key
            	  // structure inside the bit string, without the algorithm identifier, is Base64
            	  // encoded.
            	  byte[] byteBuf = oCert.getPublicKey().getEncoded();  
                  ByteArrayInputStream bIn = new ByteArrayInputStream(byteBuf);  
                  ASN1InputStream aIn = new ASN1InputStream(bIn);  
                  ASN1Sequence seq = (ASN1Sequence)aIn.readObject();  
                  SubjectPublicKeyInfo subPubKeyInfo = new SubjectPublicKeyInfo(seq);  
                  info = base64Util.BJS_EncodeBase64(subPubKeyInfo.getPublicKey().getEncoded());
                break;
            default:
                info = null;
            }
            ois.close();

        } catch (Exception e) {
            // Every failure lands here, including parse errors, a missing provider or a missing
            // extension, so callers see null and must handle it.
            info = null;
            errorlog("Exception in parsing certificate", e);
            debuglog("Exception in parsing certificate");
        }
        return info;

    }

    /**
     * 方法说明：获取证书拓展信息。 该方法实现了读取证书拓展信息的功能，从证书中得到相应的信息。 输入参数：参数1：用户证书Byte。 参数2：用户请求的OID号。 返回参数：相应的字段信息。 前置条件：输入的的OID号正确。
     * 
     * @param usrCert
     *            待检验证书
     * @param infoID
     *            证书OID号
     * @return 相应拓展信息
     */
    public String BJC_GetExtCertInfo(byte[] usrCert, String infoID) {
        String info = null;
        try {
            CertificateFactory oCf = CertificateFactory.getInstance("X.509");
            InputStream ois = new ByteArrayInputStream(usrCert);
            X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
            // An absent OID makes getExtensionValue return null and the constructor throw
            // NullPointerException; that case returns null without logging, unlike other failures.
            try {
                info = new String(oCert.getExtensionValue(infoID),
                        "utf-8");
            } catch (NullPointerException e) {
                return null;
            }
            // Values of two characters or fewer are returned unstripped.
            if (info.length() > 2) {
                info = info.substring(2);
            }

        } catch (Exception e) {
            info = null;
            errorlog("Exception in getting certificate extension value:" + infoID , e);
            debuglog("Exception in getting certificate extension value:" + infoID );
        }
        return info;
    }

    /**
     * 方法说明：春检证书信息。 该方法实现了从证书中取得相关信息进行检验的功能。 输入参数：参数1：用户证书Byte。 返回参数：验证结果。 前置条件：输入的的OID号正确。
     * 
     * @param usrCert
     *            待检验证书
     * @param p7List
     *            信任链
     * @param m_verifyTime
     *            过期证书策略参数
     * @param m_policytype
     *            证书策略参数
     * @param m_catypeList
     *            CRL调用策略参数
     * @param m_appProhibitsList
     *            证书黑名单
     * @param m_uniqidoid
     *            证书唯一标示扩展域
     * @return -1代表证书不可信 -2代表证书过期
     * @throws CertificateException
     *             类型不匹配异常
     */
    public int BJC_VerifyUsrCertificate(byte[] usrCert, ArrayList p7List,
            String m_verifyTime, String m_policytype, ArrayList m_catypeList,
            Properties m_appProhibitsList, String m_uniqidoid) throws CertificateException, ValidateCertException {

        // Iterates a shallow copy of the list, so changes the caller makes to p7List do not affect
        // this loop.
        ArrayList cloneP7List = (ArrayList) p7List.clone();
        int retValue = 0;
        CertificateFactory oCf = CertificateFactory.getInstance("X.509");
        InputStream ois = new ByteArrayInputStream(usrCert);
        X509Certificate oCert = (X509Certificate) oCf.generateCertificate(ois);
        // Serial comes back as lower-case hex through code 2 and is matched against the
        // "serialnum" blacklist at the end.
        String serialNum = this.BJC_GetBasicCertInfo(usrCert, 2L);
        debuglog("Certificate serial number == " + serialNum);
        // 1,对用户证书进行公钥验证
        try {
            int p7Length = cloneP7List.size();
            // Stops at the first chain certificate whose key verifies the signature, giving 1. A
            // failure leaves -1 only if no later certificate succeeds. With an empty list retValue
            // stays 0 and the remaining checks still run.
            for (int i = 0; i < p7Length; i++) {
                Certificate p7Obj = (Certificate) cloneP7List.get(i);
                debuglog("P7 certificate content == " + p7Obj.hashCode());
                PublicKey oPbKey = p7Obj.getPublicKey();
                try {
                    oCert.verify(oPbKey);
                    retValue = 1;
                    break;
                } catch (Exception ex) {
                    retValue = -1;
                }
            }
            if (retValue == -1) {
                debuglog("The certificate is not trusted");
                return -1;
            }
        } catch (Exception e) {
            errorlog("Exception in verifying certificate's p7", e);
            debuglog("Exception in verifying certificate's p7");
            throw new ValidateCertException("Exception in verifying certificate's p7");
        }

        // 过期策略。
        // 当m_policytype的值等于1时，表示按系统缺省方式来判断证书的有效性，
        // 此时还要根据verifyTime是否为空来决定是否进行过期判断。
        // 当m_policytype的值等于2时，表示按需要对证书的过期时间进行判断。
        if ("1".equals(m_policytype) || "2".equals(m_policytype)) {
        	// Start dates are compared by day, so a certificate that becomes valid later today
        	// already counts as effective; a future start day gives -5 before expiry is
        	// considered.
        	boolean isEffective = isCertEffective(usrCert);
        	if(!isEffective){
            	return -5;
            }
            String verifyTime = m_verifyTime;
            // A null or empty tolerance skips the expiry check entirely.
            if (!(verifyTime == null || verifyTime.equals(""))) {
                boolean bValidaty;
                int iday = 0;
                try {
                    iday = this.BJC_CheckCertValidity(usrCert, null);

                } catch (Exception e) {
                    retValue = 0;
                    errorlog("Exception in verifying certificate's validity", e);
                    debuglog("Exception in verifying certificate's validity");
                    throw new ValidateCertException("Exception in verifying certificate's validity");
                }
                // iday is days past notAfter (negative while still valid) and must be strictly
                // below the tolerance. With an expiry 3 days ago, "5" passes and "3" returns -2.
                // With notAfter today, iday is 0, so "0" also returns -2. A non-numeric tolerance
                // throws NumberFormatException out of the method.
                bValidaty = iday < Integer.parseInt(verifyTime);
                debuglog("Actual expired days == " + iday);
                debuglog("Allowed to expire days == " + verifyTime);
                if (!bValidaty) {
                    debuglog("The certificate is expired!");
                    return -2;
                }
            }
        }

        // crl有效性验证。
        // 当m_policytype的值等于2时，表示按需要有效性进行验证。
        if ("2".equals(m_policytype)) {
        	// Works on a snapshot of the shared CRL table keyed by CA name; names absent from the
        	// table are skipped.
        	Hashtable listCrl=(Hashtable)SuperEngine.listCrl.clone();
            for (int i = 0; i < m_catypeList.size(); i++) {
                String caName = (String) m_catypeList.get(i);
                String issuerDn = this.BJC_GetBasicCertInfo(usrCert, 20L);
                X509CRLObject crlObj = null;
                try {
                   crlObj = (X509CRLObject) listCrl.get(caName);
                } catch (Exception e) {
                	crlObj=null;
                    errorlog("Exception in getting crl content from list", e);
                    debuglog("Exception in getting crl content from list");
                }
                if (crlObj == null) {
                    continue;
                }
                try {
                    String crlIssuerDN = crlObj.getIssuerDN().getName();
                    debuglog(caName + " CRL issuer DN == " + crlIssuerDN);
                    debuglog(caName + " cert issuer DN == " + issuerDn);
                    // Both DNs are parsed into X509Name objects so they are matched as names, not
                    // by their text, since they come from different getName calls.
                    X509Name certIssuerX509DN = new X509Name(issuerDn);
                    X509Name crlIssuerX509DN = new X509Name(crlIssuerDN);
                    if (!certIssuerX509DN.equals(crlIssuerX509DN)) {
                        continue;
                    }
                    debuglog("start verify " + caName + " CRL ");
                    debuglog("the usercert == " + oCert);
                    // A revoked certificate returns -3 at once; the remaining CA names are not
                    // examined.
                    boolean isOnCRL = crlObj.isRevoked(oCert);
                    debuglog("verify result == " + isOnCRL);
                    if (isOnCRL) {
                        return -3;
                    }
                } catch (Exception e) {
                	errorlog("Exception in validating certificate by CRL", e);
                    debuglog("Exception in validating certificate by CRL");
                    throw new ValidateCertException("Exception in validating certificate by CRL");
                }
            }
        }

        // 黑名单检查
        String uniqid = "";
        try {
            debuglog("The application oid == " + m_uniqidoid);
            debuglog("The user certificate == " + usrCert);
            // Reads the unique id from the extension named by m_uniqidoid; an absent extension
            // becomes "".
            uniqid = this.BJC_GetExtCertInfo(usrCert, m_uniqidoid);
            if (uniqid == null) {
                uniqid = "";
            }
            debuglog("The user id == " + uniqid);
        } catch (Exception e) {
            uniqid = "";
            errorlog("Exception in getting certificate's unique id",e);
            debuglog("Exception in getting certificate's unique id"+ m_uniqidoid);
        }
        // Both "uniqid" and "serialnum" must map to lists, since indexOf is called on them
        // directly.
        ArrayList listUniqid = (ArrayList) m_appProhibitsList.get("uniqid");
        debuglog("The black list of user id == " + listUniqid);
        ArrayList listSerialnum = (ArrayList) m_appProhibitsList
                .get("serialnum");
        debuglog("The black list of serialnum  == " + listSerialnum);
        // A match on either list gives -4, replacing whatever retValue held; if the list contains
        // "", a certificate without the extension also matches.
        if (listUniqid.indexOf(uniqid) > -1) {
            retValue = -4;
            debuglog("The certificate has been frozen!");
        }
        if (listSerialnum.indexOf(serialNum) > -1) {
            retValue = -4;
            debuglog("The certificate has been frozen!");
        }
        return retValue;
    }

    /**
     * 方法说明：检验证书过期时间。 该方法实现了从证书中判断证书是否过期的功能。 输入参数：参数1：用户证书Byte。 参数2：期望过期时间。 返回参数：过期相差天数。 前置条件：输入的的证书正确。
     * 
     * @param usrCert
     *            待检验证书
     * @param sDate
     *            期望过期时间
     * @return 过期相差天数
     * @throws IllegalArgumentException
     *             证书或期望过期时间无法解析
     */
    public int BJC_CheckCertValidity(byte[] usrCert, String sDate) {
        int iday = 0;
        try {
            // compDate is now, or midnight of sDate; notAfter comes back through code 12 and is
            // parsed to midnight of its day.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
            Date compDate = null;

            if (sDate == null || sDate.equals("")) {
                compDate = new Date();
            } else {
                compDate = dateformat.parse(sDate);
            }
            String strdateto = this.BJC_GetBasicCertInfo(usrCert, 12L);
            Date dateto = dateformat.parse(strdateto);
            // Whole days, truncated toward zero: a notAfter 10 days ahead gives 10 and so returns
            // -10, while one 3 days behind returns 3. A notAfter earlier the same day gives 0.
            long ldate = (dateto.getTime() - compDate.getTime()) / 86400000L;
            iday = (int) ldate;
        } catch (Exception e) {
            errorlog("Exception in checking the validity of the certificate", e);
            debuglog("Exception in checking the validity of the certificate");
            // A null or unparseable date from either side ends here and is rethrown as
            // IllegalArgumentException.
            throw new IllegalArgumentException("Exception in checking the validity of the certificate");
        }
        return -iday;
    }
    
    
    public boolean isCertEffective(byte[] usrCert){
    	Date nowData=new java.util.Date();
    	SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
    	// Takes the notBefore day through code 11 and compares its midnight with the current time,
    	// so true is returned from the start of the start day.
    	String strStartDate = this.BJC_GetBasicCertInfo(usrCert, 11L);
    	try {
    		Date dateto = dateformat.parse(strStartDate);
			if(dateto.getTime()<=nowData.getTime()){
				return true;
			}else{
				return false;
			}
    	}catch(ParseException e){
    		errorlog("Exception in parse the cert start date !!!", e);
    		debuglog("Exception in parse the cert start date !!!");
    		return false;
    	}	
    }
    /**
     * 方法说明：获取CRL中信息。 该方法实现了从CRL证书中取得相关信息的功能。 输入参数：参数1：CRL信息。 返回参数：所需信息，出错时为null。 前置条件：输入的的证书正确。
     * 
     * @param crlByte
     *            CRL信息
     * @param infoType
     *            所需信息类型
     * @return 所需信息
     */
    public String getCRLInfo(byte[] crlByte, int infoType) {
        try {
            ByteArrayInputStream bIn = new ByteArrayInputStream(crlByte);
            ASN1InputStream aIn = new ASN1InputStream(bIn);
            // Expects DER bytes of a CRL, read directly as an ASN.1 sequence.
            ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
            CertificateList certList = new CertificateList(seq);
            String thisUpdateTime = (certList.getThisUpdate().getTime()) + "";
            // Both times are read before infoType is checked, so a CRL without nextUpdate fails
            // here and returns null even for code 1.
            String nextUpdateTime = (certList.getNextUpdate().getTime()) + "";
            // Code 1 gives thisUpdate and code 2 gives nextUpdate, both as BC Time text; any other
            // code returns null.
            if (infoType == 1) {
                return thisUpdateTime;
            } else if (infoType == 2) {
                return nextUpdateTime;
            }
        } catch (Exception e) {
        	errorlog("Exception in getting crl's infomation !!!", e);
    		debuglog("Exception in getting crl's infomation !!!");
        }
        return null;
    }

    /**
     * 方法说明：检验CRL是否有效（服务器端将调用该方法用来验证 客户端的CRL是否与自身的一致）。 该方法用信任链中第一个证书的公钥验证CRL签名。 输入参数：参数1：CRL信息。 参数2：信任链P7
     * 
     * @param crlByte
     *            证书吊销列表
     * @param p7Byte
     *            信任链证书数据
     * @return CRL签名验证通过返回true，否则返回false
     * @throws CertificateException
     *             证书异常
     * @throws CryptoException
     *             密码异常
     * @throws CRLException
     *             CRL异常
     */
    public boolean isCRLValid(byte[] crlByte, byte[] p7Byte)
            throws CertificateException, CRLException, CryptoException {
        X509CRL crlObj = null;
        ByteArrayInputStream byteIn = new ByteArrayInputStream(crlByte);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        crlObj = (X509CRL) cf.generateCRL(byteIn);
        Certificate[] p7certList = P7bUtil.getCertChain(p7Byte);
        // Only the first certificate of the chain is used; an empty chain throws out of the
        // method.
        Certificate p7ChildCert = p7certList[0];
        PublicKey oPbKey = p7ChildCert.getPublicKey();
        // Any verification failure, whether a bad signature, a wrong key or a provider problem, is
        // reported as false.
        try {
            crlObj.verify(oPbKey);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 方法说明：检验P7证书。 首先确认一个证书链的有效性（不包括CRL检验）。服务端在获取客户端信任链之后将调用该方法进行信任链的验证以决定是否更新。 输入参数：参数1：信任链P7
     * 
     * @param p7Byte
     *            p7证书
     * @return 1代表有效 -1代表证书为空 -2代表证书过期
     * @throws CryptoException
     *             密码异常
     * @throws CertificateException
     *             证书异常
     */
    public int validateP7Cert(byte[] p7Byte) throws CryptoException,
            CertificateException {
        Certificate[] p7certList = P7bUtil.getCertChain(p7Byte);
        int p7Len = p7certList.length;
        for (int i = 0; i < p7Len; i++) {
            // A null slot in the chain stops the check with -1.
            if (p7certList[i] == null) {
                return -1;
            }
            // 查看证书是否过期
            int expiredDay = BJC_CheckCertValidity(p7certList[i].getEncoded(),null);
            if (expiredDay > 0) {
                return -2;
            }
        }
        return 1;
    }

    /**
     * Reads a CRL file and prints its thisUpdate time.
     */
    public static void main(String args[]) {
        try {
            FileUtil fileU = new FileUtil("");
            byte[] cert = fileU.readFile("c:\\zhengshu\\CA0C01.crl");
            CertificateUtil certU = new CertificateUtil("");
           System.out.println(certU.getCRLInfo(cert, 1));
        } catch (Exception e) {
        	 e.printStackTrace();
        }

    }
}
