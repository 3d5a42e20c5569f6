/*
 * Round-trips time stamps through the "SecXV3Default" engine, which both builds the requests and
 * answers them. It checks verification against the stamped text and against other text.
 * getTimeStampInfo fields 1 to 6 are compared with fixed values, a date pattern, the server
 * certificate's field 2, the text's hash and the certificate itself, and field 7 gives null.
 */
package cn.org.bjca.java.utils;

import static org.junit.Assert.*;

import cn.org.bjca.exception.TsException;
import cn.org.bjca.security.SecurityEngineDeal;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Test;

public class TimeStampTest {

	private final String text = "time stamp me";

	private SecurityEngineDeal engine() throws Exception {
		return SecurityEngineDeal.getInstance("SecXV3Default");
	}

	@Test
	public void roundTripAndInfo() throws Exception {
		SecurityEngineDeal e = engine();
		String resp = e.createTimeStampResponse(e.createTimeStampRequest(text));
		assertTrue(e.verifyTimeStamp(text, resp));
		assertFalse(e.verifyTimeStamp("another text", resp));
		assertEquals("1", e.getTimeStampInfo(resp, 1));
		assertEquals("1.2.3.4.1", e.getTimeStampInfo(resp, 2));
		assertTrue(e.getTimeStampInfo(resp, 3).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(e.getCertInfo(e.getServerCertificate(), 2), e.getTimeStampInfo(resp, 4));
		assertEquals(e.hash_string(text), e.getTimeStampInfo(resp, 5));
		assertEquals(e.getServerCertificate(), e.getTimeStampInfo(resp, 6));
		assertNull(e.getTimeStampInfo(resp, 7));
	}

	@Test(expected = TsException.class)
	public void garbageRequest() throws Exception {
		SecurityEngineDeal e = engine();
		// Base64 of bytes that form no request must make response creation throw TsException.
		e.createTimeStampResponse(e.base64Encode("garbage".getBytes()));
	}

	@Test
	public void totalTsReq() throws Exception {
		SecurityEngineDeal e = engine();
		File f = File.createTempFile("tsfile", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), "file content".getBytes());
		e.clearAllSignData();
		e.addSignFile(f.getPath());
		e.addSignString("s");
		String resp = e.createTimeStampResponse(e.getTotalTsReq());
		// The expected digest is SHA-1 over the file bytes followed by "s", the order the items
		// were added; it is checked with TimeStampUtil and against field 5.
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update("file content".getBytes());
		byte[] digest = md.digest("s".getBytes());
		assertTrue(new TimeStampUtil("").BJT_Verify(digest, resp));
		assertEquals(e.base64Encode(digest), e.getTimeStampInfo(resp, 5));
	}
}
