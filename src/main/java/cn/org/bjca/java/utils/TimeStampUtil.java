/*
 * Issues and checks RFC 3161 time stamps with Bouncy Castle: a request over a caller's SHA-1 hash,
 * a response granting it with a token signed by a given key, verification of a response against a
 * hash, and reading single fields from it. Requests and responses travel as Base64. The private
 * token() and cert() helpers are shared by verification and info reading to parse a response and
 * find the certificate its token carries. Library failures are logged and become TsException,
 * while any failure inside verification proper gives false.
 */
package cn.org.bjca.java.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.TsException;
import cn.org.bjca.framework.SuperUtil;
import cn.org.bjca.utils.Base64Util;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.tsp.TimeStampTokenInfo;

public class TimeStampUtil extends SuperUtil {

	/**
	 * Policy OID written into each token that BJT_CreateResponse issues, so BJT_GetInfo type 2
	 * returns it for those tokens.
	 */
	private static final String POLICY = "1.2.3.4.1";

	public TimeStampUtil(String appName) { super(appName); }

	/** Creates an RFC 3161 request (certReq, random nonce) over a SHA-1 hash; returns it in Base64. */
	public String BJT_CreateRequest(byte[] sha1Hash) throws TsException, Base64Exception {
		byte[] req;
		try {
			TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
			// Asks the authority to embed its certificate, which cert() needs for BJT_Verify and
			// BJT_GetInfo types 4 and 6.
			gen.setCertReq(true);
			// A 64-bit random nonce makes each request distinct.
			req = gen.generate(TSPAlgorithms.SHA1, sha1Hash, new BigInteger(64, new SecureRandom())).getEncoded();
		} catch (Exception e) {
			errorlog("Exception in creating time stamp request", e);
			debuglog("Exception in creating time stamp request");
			throw new TsException("Exception in creating time stamp request");
		}
		return new Base64Util(applicationName).BJS_EncodeBase64(req);
	}

	/** Grants a Base64 request with a token signed by key and carrying cert; returns the response in Base64. */
	public String BJT_CreateResponse(String request, PrivateKey key, X509Certificate cert) throws TsException, Base64Exception {
		Base64Util base64Util = new Base64Util(applicationName);
		// Decoding happens before the try, so bad Base64 escapes as Base64Exception, not
		// TsException.
		byte[] in = base64Util.BJS_DecodeBase64(request);
		byte[] resp;
		try {
			TimeStampTokenGenerator tokGen = new TimeStampTokenGenerator(key, cert, TSPAlgorithms.SHA1, POLICY);
			// Puts the TSA certificate into each token so a verifier can find it by signer id.
			tokGen.setCertificatesAndCRLs(CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(Collections.singleton(cert)), "BC"));
			Date now = new Date();
			// Only SHA-1 requests are accepted; the serial number is the milliseconds of the same
			// Date that becomes the token's generation time.
			resp = new TimeStampResponseGenerator(tokGen, Collections.singleton(TSPAlgorithms.SHA1))
					.generate(new TimeStampRequest(in), BigInteger.valueOf(now.getTime()), now, "BC").getEncoded();
		} catch (Exception e) {
			errorlog("Exception in creating time stamp response", e);
			debuglog("Exception in creating time stamp response");
			throw new TsException("Exception in creating time stamp response");
		}
		return base64Util.BJS_EncodeBase64(resp);
	}

	/** True when the token verifies with the certificate it carries and stamps sha1Hash. */
	public boolean BJT_Verify(byte[] sha1Hash, String response) throws TsException, Base64Exception {
		// Parsing sits outside the try, so an unreadable response throws TsException instead of
		// giving false.
		TimeStampToken token = token(response);
		try {
			// validate throws when the signature or certificate does not check out, and the catch
			// turns that into false.
			token.validate(cert(token), "BC");
			// Compares the stamped imprint byte for byte; a hash of another length or a null
			// sha1Hash gives false.
			return Arrays.equals(sha1Hash, token.getTimeStampInfo().getMessageImprintDigest());
		} catch (Exception e) {
			errorlog("Exception in verifying time stamp", e);
			debuglog("Exception in verifying time stamp");
			return false;
		}
	}

	/** Returns an item of a Base64 response: 1 version, 2 policy, 3 time, 4 TSA cert serial, 5 imprint, 6 TSA cert; else null. */
	public String BJT_GetInfo(String response, int typeId) throws TsException, Base64Exception {
		TimeStampToken token = token(response);
		TimeStampTokenInfo info = token.getTimeStampInfo();
		Base64Util base64Util = new Base64Util(applicationName);
		try {
			switch (typeId) {
			// The version is read as the first field of the TSTInfo sequence, where RFC 3161
			// places it.
			case 1: return String.valueOf(DERInteger.getInstance(((ASN1Sequence) info.toTSTInfo().toASN1Object()).getObjectAt(0)).getValue());
			case 2: return info.getPolicy();
			// Formats in the JVM's default time zone, with a 24-hour clock.
			case 3: return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(info.getGenTime());
			// Lowercase hexadecimal without leading zeros; for example serial 255 gives "ff".
			case 4: return cert(token).getSerialNumber().toString(16);
			case 5: return base64Util.BJS_EncodeBase64(info.getMessageImprintDigest());
			case 6: return base64Util.BJS_EncodeBase64(cert(token).getEncoded());
			// Any other typeId gives null without error.
			default: return null;
			}
		} catch (Exception e) {
			errorlog("Exception in getting time stamp info", e);
			debuglog("Exception in getting time stamp info");
			throw new TsException("Exception in getting time stamp info");
		}
	}

	/**
	 * Decoding errors throw Base64Exception; a response that does not parse, or carries no token
	 * as a rejected one does, throws TsException.
	 */
	private TimeStampToken token(String response) throws TsException, Base64Exception {
		byte[] in = new Base64Util(applicationName).BJS_DecodeBase64(response);
		try {
			TimeStampToken token = new TimeStampResponse(in).getTimeStampToken();
			if (token != null) return token;
		} catch (Exception e) {
			errorlog("Exception in parsing time stamp response", e);
		}
		// Reached both after a parse exception and when the token is null, so the debug line and
		// exception cover both cases.
		debuglog("Exception in parsing time stamp response");
		throw new TsException("Exception in parsing time stamp response");
	}

	private X509Certificate cert(TimeStampToken token) throws Exception {
		// A token whose carried certificates do not match its signer id makes next() throw, which
		// the callers report as false or TsException.
		return (X509Certificate) token.getCertificatesAndCRLs("Collection", "BC").getCertificates(token.getSID()).iterator().next();
	}
}
