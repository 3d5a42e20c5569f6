/*
 * Builds and reads CMS (PKCS#7) structures with Bouncy Castle's "BC" provider: attached SHA-1
 * signatures, their verification and field extraction, and key-transport envelopes. Each method
 * takes or gives Base64 through a fresh Base64Util of the same application. A library failure is
 * logged twice and turned into one of the class's own exceptions, except that a failed signature
 * check in verification gives false. Signing encodes the DER in a separate try, so an encoding
 * failure surfaces as its own exception type.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.exception.Pkcs7EncodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7EncodeException;
import cn.org.bjca.exception.Pkcs7SignException;
import cn.org.bjca.exception.Pkcs7VerifySignException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;

public class Pkcs7Util extends SuperUtil {

	public Pkcs7Util(String appName) { super(appName); }

	/** Signs data (SHA-1, content attached, signer certificate carried); returns the Base64 DER SignedData. */
	public String BJE_Pkcs7Sign(byte[] data, PrivateKey key, X509Certificate cert) throws Pkcs7SignException, Pkcs7EncodeException, Base64Exception {
		CMSSignedData signed;
		try {
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSigner(key, cert, CMSSignedDataGenerator.DIGEST_SHA1);
			// Carrying the signer certificate lets the verify and decode methods find it by signer
			// id without the caller supplying it.
			gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
			// true keeps the content inside the SignedData, which BJE_getP7SignDataInfo relies on
			// to return it; "BC" must be a registered provider, or generate fails and
			// Pkcs7SignException results.
			signed = gen.generate(new CMSProcessableByteArray(data), true, "BC");
		} catch (Exception e) {
			errorlog("Exception in pkcs7 sign", e);
			debuglog("Exception in pkcs7 sign");
			throw new Pkcs7SignException("Exception in pkcs7 sign");
		}
		byte[] der;
		try {
			// The ContentInfo wrapper is encoded, which is the form the CMSSignedData(byte[])
			// constructor in the verify and decode methods parses.
			der = signed.getContentInfo().getEncoded("DER");
		} catch (Exception e) {
			errorlog("Exception in pkcs7 encode", e);
			debuglog("Exception in pkcs7 encode");
			throw new Pkcs7EncodeException("Exception in pkcs7 encode");
		}
		return new Base64Util(applicationName).BJS_EncodeBase64(der);
	}

	/** Verifies every signer of a Base64 P7 with the certificate it carries; false if one does not verify. */
	public boolean BJE_Pkcs7Verify(String p7) throws Pkcs7VerifySignException {
		CMSSignedData signed;
		CertStore certs;
		try {
			// A Base64 or parsing failure here throws Pkcs7VerifySignException, unlike a failed
			// signature check below, which returns false.
			signed = new CMSSignedData(new Base64Util(applicationName).BJS_DecodeBase64(p7));
			certs = signed.getCertificatesAndCRLs("Collection", "BC");
		} catch (Exception e) {
			errorlog("Exception in pkcs7 verify", e);
			debuglog("Exception in pkcs7 verify");
			throw new Pkcs7VerifySignException("Exception in pkcs7 verify");
		}
		try {
			Collection signers = signed.getSignerInfos().getSigners();
			for (Object o : signers) {
				SignerInformation signer = (SignerInformation) o;
				// Takes the first carried certificate matching the signer id; when none matches,
				// next() throws NoSuchElementException and the catch returns false.
				X509Certificate cert = (X509Certificate) certs.getCertificates(signer.getSID()).iterator().next();
				if (!signer.verify(cert.getPublicKey(), "BC")) return false;
			}
			// A P7 with no signers gives false rather than passing vacuously; with two signers
			// that both verify it gives true, and if the second fails the loop has already
			// returned false.
			return !signers.isEmpty();
		} catch (Exception e) {
			errorlog("Exception in pkcs7 verify", e);
			debuglog("Exception in pkcs7 verify");
			return false;
		}
	}

	/** Returns [content, signer certificate, signature value], all Base64, of the first signer of a Base64 P7. */
	public ArrayList BJE_getP7SignDataInfo(String p7) throws Pkcs7DecodeException {
		try {
			Base64Util base64Util = new Base64Util(applicationName);
			CMSSignedData signed = new CMSSignedData(base64Util.BJS_DecodeBase64(p7));
			// Only the first signer is read; with no signers next() throws and the call ends in
			// Pkcs7DecodeException.
			SignerInformation signer = (SignerInformation) signed.getSignerInfos().getSigners().iterator().next();
			X509Certificate cert = (X509Certificate) signed.getCertificatesAndCRLs("Collection", "BC").getCertificates(signer.getSID()).iterator().next();
			ArrayList info = new ArrayList();
			// A detached P7 has no signed content, so getSignedContent gives null and the call
			// ends in Pkcs7DecodeException.
			info.add(base64Util.BJS_EncodeBase64((byte[]) signed.getSignedContent().getContent()));
			info.add(base64Util.BJS_EncodeBase64(cert.getEncoded()));
			// The bare signature value of the first signer, not a whole P7.
			info.add(base64Util.BJS_EncodeBase64(signer.getSignature()));
			return info;
		} catch (Exception e) {
			errorlog("Exception in pkcs7 decode", e);
			debuglog("Exception in pkcs7 decode");
			throw new Pkcs7DecodeException("Exception in pkcs7 decode");
		}
	}

	/** Envelopes the text for the DER certificate with T-DES (algId 102 only); returns the Base64 DER EnvelopedData. */
	public String BJE_Pkcs7EncodeEnvelope(String inData, byte[] cert, int algId) throws Pkcs7EncodeEnvelopeException, Base64Exception {
		byte[] der;
		try {
			// The check sits inside the try, so an unsupported algId also comes out as
			// Pkcs7EncodeEnvelopeException.
			if (algId != FileUtil.ALG_3DES) throw new IllegalArgumentException("unsupported algId " + algId);
			CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
			gen.addKeyTransRecipient((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert)));
			// inData.getBytes() uses the platform default charset, and BJE_Pkcs7DecodeEnvelope
			// rebuilds the text with the default charset of its own JVM, so both ends need the
			// same charset for non-ASCII text.
			der = gen.generate(new CMSProcessableByteArray(inData.getBytes()), CMSEnvelopedDataGenerator.DES_EDE3_CBC, "BC").getContentInfo().getEncoded("DER");
		} catch (Exception e) {
			errorlog("Exception in pkcs7 envelope", e);
			debuglog("Exception in pkcs7 envelope");
			throw new Pkcs7EncodeEnvelopeException("Exception in pkcs7 envelope");
		}
		return new Base64Util(applicationName).BJS_EncodeBase64(der);
	}

	/** Opens a Base64 envelope with the private key and returns its text. */
	public String BJE_Pkcs7DecodeEnvelope(String envelope, PrivateKey key) throws Pkcs7DecodeEnvelopeException {
		try {
			CMSEnvelopedData enveloped = new CMSEnvelopedData(new Base64Util(applicationName).BJS_DecodeBase64(envelope));
			// Only the first recipient is tried, so an envelope for several certificates opens
			// only with the key of the first.
			RecipientInformation recipient = (RecipientInformation) enveloped.getRecipientInfos().getRecipients().iterator().next();
			return new String(recipient.getContent(key, "BC"));
		} catch (Exception e) {
			errorlog("Exception in pkcs7 open envelope", e);
			debuglog("Exception in pkcs7 open envelope");
			throw new Pkcs7DecodeEnvelopeException("Exception in pkcs7 open envelope");
		}
	}
}
