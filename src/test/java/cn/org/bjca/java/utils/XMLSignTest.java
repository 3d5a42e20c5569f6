/*
 * Signs a small XML order with the "SecXV3Default" engine and verifies it both there and through
 * SecurityUtil. getXMLSignatureInfo gives the document without its signature for 1, the signer
 * certificate for 2, a non-null value for 3 and null for 4. Input that is not XML cannot be
 * signed, and unsigned XML throws on verify.
 */
package cn.org.bjca.java.utils;

import static org.junit.Assert.*;

import cn.org.bjca.exception.XmlSignException;
import cn.org.bjca.exception.XmlVerifySignException;
import cn.org.bjca.security.SecurityEngineDeal;
import cn.org.bjca.security.SecurityUtil;
import org.junit.Test;

public class XMLSignTest {

	private static final String XML = "<order><id>1</id><sum>10</sum></order>";

	@Test
	public void signVerifyAndInfo() throws Exception {
		SecurityEngineDeal e = SecurityEngineDeal.getInstance("SecXV3Default");
		String signed = e.signDataXML(XML);
		assertTrue(e.verifySignedDataXML(signed));
		String doc = e.getXMLSignatureInfo(signed, 1);
		assertTrue(doc.contains("<id>1</id><sum>10</sum>"));
		assertFalse(doc.contains("Signature"));
		assertEquals(e.getServerCertificate(), e.getXMLSignatureInfo(signed, 2));
		assertNotNull(e.getXMLSignatureInfo(signed, 3));
		assertNull(e.getXMLSignatureInfo(signed, 4));
		assertTrue(SecurityUtil.getInstance().verifySignedDataXML(signed));
		assertEquals(e.getServerCertificate(), SecurityUtil.getInstance().getXMLSignatureInfo(signed, 2));
		// Editing an element value in the signed text afterwards must make verification return
		// false.
		assertFalse(e.verifySignedDataXML(signed.replace("<sum>10</sum>", "<sum>99</sum>")));
	}

	@Test(expected = XmlSignException.class)
	public void signNotXml() throws Exception {
		SecurityEngineDeal.getInstance("SecXV3Default").signDataXML("not xml");
	}

	@Test(expected = XmlVerifySignException.class)
	public void verifyUnsigned() throws Exception {
		SecurityEngineDeal.getInstance("SecXV3Default").verifySignedDataXML(XML);
	}
}
