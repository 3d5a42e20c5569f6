/*
 * Exercises the older engine API through the SecurityEngineDeal instance fetched for the
 * configured application before each test, using certificate files under the test resources. Each
 * test pins down a return convention: booleans for PIN and file calls, integer codes for
 * certificate validation, null for unknown lookups, and VerifyException for P7 signatures or time
 * stamps that don't match their text. Tests that finalize the engine or change the PIN restore or
 * re-fetch it, so every later test can still open the container with 111111.
 */
package com.fenvavia.security;

import static org.junit.Assert.*;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.java.security.SecurityEngineDeal_java;

import com.fenvavia.security.exception.VerifyException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OldApiTest {

  private static final String CERTS = "src/test/resources/certs/";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private SecurityEngineDeal sed;

  @Before
  public void setUp() throws Exception {
    // Set before every getInstance call so each test's engine, including any re-fetched after
    // finalizeBjapi, is built for the same configured application.
    SecurityEngineDeal.applicationName = "BJCASecXV2Default";
    sed = SecurityEngineDeal.getInstance();
  }

  private String cert(String name) throws Exception {
    // The certificate methods take certificates as Base64 text, so the file bytes are encoded with
    // the engine's own encoder.
    return sed.EncodedData_EncodeBase64(Files.readAllBytes(Paths.get(CERTS + name)));
  }

  @Test
  public void setContainer() {
    assertTrue(sed.SetContainer("111111"));
    // A wrong PIN is expected to fail both when opening the container and when changing the PIN.
    assertFalse(sed.SetContainer("000000"));
    assertFalse(sed.ChangePin("000000", "123123"));
  }

  @Test
  public void changePin() throws Exception {
    assertTrue(sed.ChangePin("111111", "654321"));
    // The finally block puts back 111111 even when an assertion fails, since every other test logs
    // in with it.
    try {
      assertTrue(sed.finalizeBjapi());
      // A fresh engine after finalizing checks the new PIN against the key store rather than an
      // existing login.
      sed = SecurityEngineDeal.getInstance();
      assertTrue(sed.SetContainer("654321"));
      assertFalse(sed.SetContainer("111111"));
      assertNotNull(sed.SignedData_Sign("signed after the change"));
    } finally {
      assertTrue(sed.ChangePin("654321", "111111"));
    }
  }

  @Test
  public void finalizeStartsNewEngine() throws Exception {
    assertTrue(sed.finalizeBjapi());
    assertNotSame(sed, SecurityEngineDeal.getInstance());
  }

  @Test
  public void checkValidaty() throws Exception {
    String user = cert("user.cer");
    // Expected codes: 1 for a certificate valid under the CA, -1 for an untrusted issuer, -2 for
    // an expired certificate, 0 when the CA file cannot be read.
    assertEquals(1, sed.Certificate_CheckValidaty(user, CERTS + "ca.cer"));
    assertEquals(-1, sed.Certificate_CheckValidaty(user, CERTS + "untrusted.cer"));
    assertEquals(-2, sed.Certificate_CheckValidaty(cert("expired.cer"), CERTS + "ca.cer"));
    assertEquals(0, sed.Certificate_CheckValidaty(user, CERTS + "missing.cer"));
  }

  @Test
  public void uniqIdByCa() throws Exception {
    assertEquals("UID0001", sed.Certificate_GetUniqIdOidByCAId(cert("user.cer")));
    assertNull(sed.Certificate_GetUniqIdOidByCAId(cert("untrusted.cer")));
  }

  @Test
  public void symmetricIvForms() {
    byte[] data = "data for the application key".getBytes();
    String iv = sed.EncodedData_EncodeBase64("12345678".getBytes());
    // Mode 1 takes a Base64 IV (here of the 8 bytes "12345678") and mode 0 takes none, so
    // differing outputs show the mode changes the result.
    String cbc = sed.SymmEncrypt_Encrypt(1, iv, data);
    String ecb = sed.SymmEncrypt_Encrypt(0, null, data);
    assertNotEquals(cbc, ecb);
    // Decryption takes the Base64 ciphertext text as bytes.
    assertArrayEquals(data, sed.SymmEncrypt_Decrypt(1, iv, cbc.getBytes()));
    assertArrayEquals(data, sed.SymmEncrypt_Decrypt(0, null, ecb.getBytes()));
  }

  @Test
  public void symmetricFile() throws Exception {
    String key = "NjM5NzU3Mzc4MTI1NTYyNDgxMTE1OTky";
    byte[] data = "a file read in blocks of five bytes".getBytes();
    File plain = tmp.newFile(), enc = tmp.newFile(), dec = tmp.newFile(), enc2 = tmp.newFile();
    Files.write(plain.toPath(), data);
    // The 35-byte input is processed in 7 blocks of 5 bytes.
    assertTrue(sed.SymmEncrypt_File(key, plain.getPath(), enc.getPath(), 5));
    assertTrue(sed.SymmDecrypt_File(key, enc.getPath(), dec.getPath(), 5));
    assertArrayEquals(data, Files.readAllBytes(dec.toPath()));
    // The overload reading from memory must write the same bytes as the file-to-file form for the
    // same key and block size.
    assertTrue(sed.SymmEncrypt_File(key, enc2.getPath(), data, 5));
    assertArrayEquals(Files.readAllBytes(enc.toPath()), Files.readAllBytes(enc2.toPath()));
    // The buffer is larger than the plaintext, so only its first 35 bytes are compared.
    byte[] out = new byte[64];
    assertTrue(sed.SymmDecrypt_File(key, enc2.getPath(), out, 5));
    assertArrayEquals(data, Arrays.copyOf(out, data.length));
    // A 4-byte buffer cannot hold the 35 decrypted bytes and is expected to give false.
    assertFalse(sed.SymmDecrypt_File(key, enc2.getPath(), new byte[4], 5));
  }

  @Test
  public void p7VerifyGivesSigner() throws Exception {
    String p7 = sed.SignedDataByP7_Sign("p7 text");
    String signer = sed.SignedDataByP7_Verify("p7 text", p7);
    // Verification returns the signer's certificate in Base64, which must match the engine's own
    // signing certificate.
    assertArrayEquals(sed.GetSignCertificateBytes(), sed.EncodedData_DecodeBase64(signer));
    try {
      sed.SignedDataByP7_Verify("other text", p7);
      fail();
    } catch (VerifyException expected) {
    }
  }

  @Test
  public void timeStampVerifyGivesTime() throws Exception {
    String stamp = sed.TimeStamp_Response(sed.TimeStamp_Request("stamped".getBytes(), 0));
    assertNotNull(sed.TimeStamp_Verify(stamp, "stamped"));
    try {
      sed.TimeStamp_Verify(stamp, "other");
      fail();
    } catch (VerifyException expected) {
    }
  }

  @Test
  public void plainInPutByIndex() {
    // Index 1 of the configured symmKey list is the key that GetPlainInPut2 is expected to select
    // with "1"; index "5" is expected to give null.
    String key = (String) XmlConfig.getAppList("BJCASecXV2Default", "symmKey").get(1);
    assertEquals("pin 1234", sed.GetPlainInPut2(sed.SymmEncrypt_Encrypt(key, "pin 1234"), "1"));
    assertNull(sed.GetPlainInPut2(sed.SymmEncrypt_Encrypt(key, "pin 1234"), "5"));
  }

  @Test
  public void twinsHandOn() throws Exception {
    String sig = sed.SignedData_Sign("twin");
    assertTrue(sed.SignedData_Verify(sed.GetSignCertificate(), "twin", sig));
    // Verification is expected to accept the signature both as Base64 text and as decoded bytes.
    assertTrue(sed.SignedData_Verify(sed.GetSignCertificate(), "twin", sed.EncodedData_DecodeBase64(sig)));
    // The server certificate must equal index 3 of the newer pure-Java engine built for the same
    // application.
    assertEquals(new SecurityEngineDeal_java("BJCASecXV2Default").getServerCertificate(3), sed.GetServerCertificate());
  }
}
