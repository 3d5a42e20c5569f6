/*
 * Tests PKCS#7 signing and enveloping on the "SecXV3Default" engine, and checks that SecurityUtil
 * reads and verifies what the engine produces. Data to sign is passed in as Base64 text.
 * getP7SignDataInfo returns the content for 1, the signer certificate for 2, a non-null value for
 * 3 and null for 4. Tampered signatures and envelopes made for a foreign certificate must fail
 * with the listed exceptions.
 */
package cn.org.bjca.java.utils;

import static org.junit.Assert.*;

import cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import cn.org.bjca.exception.Pkcs7DecodeException;
import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.security.SecurityUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.Test;

public class Pkcs7Test {

	private static final String TEXT = "pkcs7 test data";

	private SecurityEngineDeal engine() throws Exception {
		return SecurityEngineDeal.getInstance("SecXV3Default");
	}

	@Test
	public void signVerifyAndInfo() throws Exception {
		SecurityEngineDeal e = engine();
		String in = Base64.getEncoder().encodeToString(TEXT.getBytes());
		String p7 = e.signDataPkcs7(in);
		assertTrue(e.verifySignedDataPkcs7(p7));
		assertEquals(in, e.getP7SignDataInfo(p7, 1));
		assertEquals(e.getServerCertificate(), e.getP7SignDataInfo(p7, 2));
		assertNotNull(e.getP7SignDataInfo(p7, 3));
		assertNull(e.getP7SignDataInfo(p7, 4));
		assertTrue(SecurityUtil.getInstance().verifySignedDataPkcs7(p7));
		assertEquals(in, SecurityUtil.getInstance().getP7SignDataInfo(p7, 1));
	}

	@Test
	public void tamperedContentDoesNotVerify() throws Exception {
		SecurityEngineDeal e = engine();
		byte[] der = Base64.getDecoder().decode(e.signDataPkcs7(Base64.getEncoder().encodeToString(TEXT.getBytes())));
		// Finds the first byte of the plain content inside the DER by matching it as ISO-8859-1,
		// which maps each byte to one char so the index is a byte offset, then flips that byte's
		// low bit.
		der[new String(der, "ISO-8859-1").indexOf(TEXT)] ^= 1;
		String tampered = Base64.getEncoder().encodeToString(der);
		assertFalse(e.verifySignedDataPkcs7(tampered));
		try {
			// Enveloping the tampered signed data for certificate 3 succeeds; the failure must
			// come when decoding checks the inner signature.
			e.decodeP7SignAndEnvelopData(e.encodeP7EnvelopedData(e.getServerCertificate(3), tampered));
			fail();
		} catch (Pkcs7DecodeException expected) {
		}
	}

	@Test
	public void envelopeRoundTrips() throws Exception {
		SecurityEngineDeal e = engine();
		String cert = e.getServerCertificate(3);
		assertEquals(TEXT, e.decodeP7EnvelopedData(e.encodeP7EnvelopedData(cert, TEXT)));
		assertEquals(TEXT, e.decodeP7SignAndEnvelopData(e.encodeP7SignAndEnvelopData(cert, TEXT)));
		assertEquals(TEXT, e.decodeP7EnvelopedData(SecurityUtil.getInstance().encodeP7EnvelopedData(cert, TEXT)));
	}

	@Test(expected = Pkcs7DecodeEnvelopeException.class)
	public void envelopeForAnotherCertificateFails() throws Exception {
		SecurityEngineDeal e = engine();
		String other = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("src/test/resources/certs/user.cer")));
		e.decodeP7EnvelopedData(e.encodeP7EnvelopedData(other, TEXT));
	}
}
