/*
 * Wraps RSA encryption, decryption, signing and verification. Keys come either from X.509
 * certificates or from a software PrivateKey or P11Interface device, chosen by a mode integer (4
 * for software, 5 for device). Certificates are parsed from encoded bytes with CertificateFactory,
 * and text results travel as Base64 through Base64Util. BJK_RsaSign and BJK_RsaVerify are Base64
 * layers over the NoHash methods, which do the SHA1withRSA work, while the file variants stream
 * the file themselves. Failures inside each try block are logged through the inherited errorlog
 * and debuglog and returned as null or false.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.RsaDecryptException;
import cn.org.bjca.exception.RsaEncryptException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;
import cn.org.bjca.utils.HashUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;

import org.bjca.jce.exception.P11ConnectException;
import org.bjca.jce.interfaces.P11Interface;

public class RsaUtil extends SuperUtil {
	
	public RsaUtil(String appName) { super(appName); }
	
	/**
	 * Encrypts with the certificate's public key using RSA/ECB/PKCS1Padding from the provider
	 * registered as "BC" and returns the ciphertext in Base64. PKCS#1 v1.5 padding costs 11 bytes,
	 * so a 2048-bit key (256 bytes) accepts at most 245 input bytes, and longer input fails in
	 * doFinal.
	 */
	public String BJK_RsaEncrypt(byte[] toBeEncryptedBlob, byte[] cert) throws GetCertInfoException, RsaEncryptException, Base64Exception {
		
		Base64Util base64Util = new Base64Util(applicationName);
		
		try {
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			
			PublicKey publickey = oCert.getPublicKey();
			Cipher cpher = Cipher.getInstance("RSA/ECB/PKCS1Padding","BC");
			cpher.init(Cipher.ENCRYPT_MODE,publickey);//对数据进行加密	
			byte[]rand = cpher.doFinal(toBeEncryptedBlob);
			return base64Util.BJS_EncodeBase64(rand);
		} catch(Exception e) {
			errorlog("Exception in asymmetric encryption of RSA",e);
			debuglog("Exception in asymmetric encryption of RSA");
			e.printStackTrace();
			// Any failure, such as a malformed certificate or oversized input, ends here as null
			// rather than an exception.
			return null;
		}
		
		
	}
	

	/**
	 * Decodes the Base64 input, then decrypts with privateKey in mode 4 or with the device
	 * container and numeric key type in mode 5. Any other mode leaves randString null. The
	 * plaintext becomes a String in the platform default charset, so only bytes that round-trip
	 * through that charset come back intact.
	 */
	public String BJK_RsaDecrypt(
			String encryptedBlob, 
			int m_Iinitmodel,//软件or硬件
			String m_keyType, 
			String m_container, 
			byte[] m_encryptPfx,
			PrivateKey privateKey, 
			P11Interface p11Impl
		) throws Base64Exception, RsaDecryptException {
		
		Base64Util base64Util = new Base64Util(applicationName);
		
		debuglog("start RSA decrypt ...");
		try {
			
			
			byte[] indataByte = base64Util.BJS_DecodeBase64(encryptedBlob);
			String randString = null;
			
			if (m_Iinitmodel == 4) {//软件私钥解密
			    Cipher cpher = Cipher.getInstance("RSA/ECB/PKCS1Padding",
				"BC");
				cpher.init(Cipher.DECRYPT_MODE,privateKey);
				byte[]rand=cpher.doFinal(indataByte);
				randString=new String(rand);
			}

			//硬件私钥解密
			else if (m_Iinitmodel == 5) {
				 try {
					// m_keyType must be a decimal integer, otherwise parseInt throws
					// NumberFormatException and the outer catch returns null.
					byte[]rand = p11Impl.priKeyDecryptByRsa(m_container,Integer.parseInt(m_keyType),indataByte);
					 randString=new String(rand);
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !",e);
					// A device connection failure is logged and not rethrown, so the method goes
					// on to return the still-null randString.
					debuglog("Exception in p11 connection !");
					
				}
			}

 
			
			debuglog("RSA decrypt end...");
			return randString;
		} catch(Exception e) {
			errorlog("Exception in asymmetric decryption of RSA",e);
			debuglog("Exception in asymmetric decryption of RSA");
			e.printStackTrace();
			return null;
		}

	}
	
    /**
     * SHA1withRSA hashes the input itself in mode 4, and mode 5 calls the device's SHA-1 RSA
     * signing. Returns raw signature bytes, or null when the mode is neither 4 nor 5 or any step
     * fails.
     */
    public byte[] BJK_RsaSignNoHash(
    		byte[] toBeSignedBlob, 
    		long hashAlgorithmType, 
    		int m_Iinitmodel, 
    		byte[] m_signPfx,
    		String m_keyType,
    		String m_container,
    		PrivateKey privateKey,
    		P11Interface p11Impl
    	) throws RsaSignException {
    	
    	byte[] signedBuf = null;
    	
    	try {
			
    		if (m_Iinitmodel == 4) {//加签工作在软件中
    			Signature oSign = Signature.getInstance("SHA1withRSA");
    			oSign.initSign(privateKey);
    			oSign.update(toBeSignedBlob);
    			signedBuf = oSign.sign();//加签后的字节
    		}
        	else if(m_Iinitmodel == 5) {//加签工作在硬件中
        		try {
					signedBuf = p11Impl.signByRsaSha1(toBeSignedBlob,m_container,Integer.parseInt(m_keyType));
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !",e);
					debuglog("Exception in p11 connection !");
				}
        		
        	}
		} catch (Exception e) {
			errorlog("Exception in RsaSignNoHash!", e);
			debuglog("Exception in RsaSignNoHash!");
		}
    	
		return signedBuf;
    }
    
	/**
	 * Verifies beSignedBlob over toBeSignedBlob with SHA1withRSA and the certificate's public key.
	 * A parsing or signature-format error also yields false, so false covers both a mismatch and
	 * malformed input.
	 */
	public boolean BJK_RsaVerifyNoHash(byte[] toBeSignedBlob, byte[] beSignedBlob, byte[] cert, long signMethod) throws GetCertInfoException, RsaVerifySignException {
		
		boolean verifyRet = true;
		
		try {
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(cert);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			Signature oSign = Signature.getInstance("SHA1withRSA");
			oSign.initVerify(oCert);
			oSign.update(toBeSignedBlob);
			verifyRet = oSign.verify(beSignedBlob);
			ois.close();
		} catch(Exception e) {
			verifyRet = false;
			debuglog("Exception in verifying signature,RsaVerifyNoHash");
			errorlog("Exception in verifying signature,RsaVerifyNoHash",e);
		}
		
		return verifyRet;
	
	}
	
	/**
	 * Signs through BJK_RsaSignNoHash and Base64-encodes the bytes. The encode sits outside any
	 * try, so a Base64Exception it raises reaches the caller.
	 */
	public String BJK_RsaSign(byte[] toBeSignedBlob, long hashAlgorithmType, int m_Iinitmodel, byte[] m_signPfx,String m_keyType,String m_container,PrivateKey privateKey,P11Interface p11Impl) throws
	     Base64Exception, HashException, RsaSignException {
		
		Base64Util base64Util = new Base64Util(applicationName);
		
		String sdata = null;
		byte[] signValue = BJK_RsaSignNoHash(toBeSignedBlob, hashAlgorithmType, m_Iinitmodel, m_signPfx,m_keyType,m_container,privateKey,p11Impl);
		sdata = base64Util.BJS_EncodeBase64(signValue);

		return sdata;		
  	}
	
	/**
	 * Reverses BJK_RsaSign: decodes the Base64 signature, then delegates to BJK_RsaVerifyNoHash
	 * with the raw certificate bytes.
	 */
	public boolean BJK_RsaVerify(byte[] toBeSignedBlob, String beSignedBlob, byte[] cert, long hashAlgorithmType) throws
    HashException, GetCertInfoException, Base64Exception, RsaVerifySignException {
		
		Base64Util base64Util = new Base64Util(applicationName);
        
        byte[] deBase64SignData = base64Util.BJS_DecodeBase64(beSignedBlob);
        boolean verifyRet = BJK_RsaVerifyNoHash(toBeSignedBlob, deBase64SignData, cert, hashAlgorithmType);
        return verifyRet;

    }
	
	/**
	 * In mode 4 the file is streamed into SHA1withRSA. In mode 5 the whole file is hashed with
	 * HashUtil and that hash value is passed to the device's signByRsa.
	 */
	public String BJK_RsaSign_File(String sFilePath, long signMethod, int m_Iinitmodel, byte[] m_signPfx,String m_keyType,String m_container,PrivateKey privateKey,P11Interface p11Impl) throws HashException, RsaSignException, Base64Exception {
		
		Base64Util base64Util = new Base64Util(applicationName);
		HashUtil hashUtil = new HashUtil(applicationName);
		
		String sdata = null;
		byte[] signResult = null;
		
		try {
			
			if(m_Iinitmodel==4){//软件加签
				Signature oSign = Signature.getInstance("SHA1withRSA");
				oSign.initSign(privateKey);
				try (InputStream in = new FileInputStream(sFilePath)) {
					// Reads up to 0x20000 (131072) bytes at a time, so the file is never held
					// whole. A 300000-byte file arrives as 131072 + 131072 + 37856, and only the
					// len bytes actually read go to update.
					int blockSize = 0x20000;
					byte[] inBytes = new byte[blockSize];
					int len = 0;
					while(true) {
						len = in.read(inBytes);
						if(len == -1) break;
						oSign.update(inBytes,0,len);
					}
					signResult = oSign.sign();
				}
			}
			
			else if(m_Iinitmodel == 5) {
				byte[] hashValue = hashUtil.BJS_HashFile(0L,sFilePath);//调用hash算法，获取hash值
				try {
					signResult = p11Impl.signByRsa(hashValue,m_container,Integer.parseInt(m_keyType));//加签操作，对应上面软加签。
				} catch (P11ConnectException e) {
					System.out.println("Exception in p11 connection !");
					errorlog("Exception in p11 connection !",e);
					debuglog("Exception in p11 connection !");
				}
			}
			

			
			// If the device call failed or the mode was neither 4 nor 5, signResult is still null
			// when it is encoded here.
			sdata = base64Util.BJS_EncodeBase64(signResult);
			return sdata;
		} catch(Exception e) {
			errorlog("Exception in BJK_RsaSign_File!",e);
			debuglog("Exception in BJK_RsaSign_File!");
			return null;
		}
	}
	
	/**
	 * Here both the signature and the certificate arrive as Base64 strings. The file is streamed
	 * in the same chunks as BJK_RsaSign_File mode 4, so such signatures verify against it.
	 */
	public boolean BJK_RsaVerify_File(String sFilePath, String beSignedBlob, String cert, long signMethod) throws Base64Exception, HashException, 
	    GetCertInfoException, RsaVerifySignException {
		
		boolean isSuccess = false;
		try {
			Base64Util base64Util = new Base64Util(applicationName);
			
			byte[] bedecodeBlob = base64Util.BJS_DecodeBase64(beSignedBlob);
			byte[] bcert = base64Util.BJS_DecodeBase64(cert);
			
			CertificateFactory oCf = CertificateFactory.getInstance("X.509");
			InputStream ois = new ByteArrayInputStream(bcert);
			X509Certificate oCert = (X509Certificate)oCf.generateCertificate(ois);
			Signature oSign = Signature.getInstance("SHA1withRSA");
			oSign.initVerify(oCert);
			
			try (InputStream in = new FileInputStream(sFilePath)) {
				int blockSize = 0x20000;
				byte[] inBytes = new byte[blockSize];
				int len = 0;
				while(true) {
					len = in.read(inBytes);
					if(len == -1) break;
					oSign.update(inBytes,0,len);
				}
				isSuccess = oSign.verify(bedecodeBlob);
			}
			ois.close();
		}
		catch(Exception e) {
			errorlog("Exception in BJK_RsaSign_File!",e);
			debuglog("Exception in BJK_RsaSign_File!");
			// Any decode, certificate, I/O or signature error returns false, which callers cannot
			// tell apart from a failed verification.
			return false;
		}
		
		return isSuccess;
		
		
	}

}
