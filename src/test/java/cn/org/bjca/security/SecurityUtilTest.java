/*
 * Exercises SecurityUtil, which is used without any application name. It runs against data made by
 * the "SecXV3Default" engine and against files under the root directory given by a system
 * property. It covers the random, Base64 and hash helpers, certificate fields and validity, and
 * CRL parsing and checks. It also covers signature verification, and symmetric and public-key
 * encryption that must interoperate with the engine.
 */
package cn.org.bjca.security;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class SecurityUtilTest {

  private final SecurityUtil u = SecurityUtil.getInstance();

  /**
   * Reads a file relative to the directory named by the root system property.
   */
  private static byte[] root(String name) throws Exception {
    return Files.readAllBytes(Paths.get(System.getProperty("BJCAROOT"), name));
  }

  @Test
  public void randomBase64AndHash() throws Exception {
    assertEquals(10, u.base64Decode(u.genRandom()).length);
    assertEquals(5, u.base64Decode(u.genRandom(5)).length);
    assertEquals("YWJj", u.base64Encode("abc".getBytes()));
    assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", u.hash_string("abc"));
    // Here hash_file returns raw bytes, unlike the engine's Base64 result, so it is encoded before
    // comparing.
    assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", u.base64Encode(u.hash_file(EngineTest.file("abc").getPath())));
  }

  @Test
  public void certificates() throws Exception {
    String user = EngineTest.cert("user");
    assertEquals("Valid User", u.getCertInfo(user, 17));
    assertEquals("UID0001", u.getCertInfoByOid(user, "1.2.156.112562.2.1.1.1"));
    // checkCertValidity is negative for a current certificate and positive for an expired one;
    // bytes that are not a certificate throw IllegalArgumentException.
    assertTrue(u.checkCertValidity(u.base64Decode(user), null) < 0);
    assertTrue(u.checkCertValidity(u.base64Decode(EngineTest.cert("expired")), null) > 0);
    try {
      u.checkCertValidity("not a certificate".getBytes(), null);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    assertEquals("Beijing", u.getCertInfo(EngineTest.cert("untrusted"), 16));
    // validateP7Cert takes a PKCS#7 certificate bundle and returns 1 for the test CA file.
    assertEquals(1, u.validateP7Cert(root("ca/testca.p7b")));
  }

  @Test
  public void crl() throws Exception {
    assertNotNull(u.getCRLInfo(root("ca/testca.crl"), 2));
    assertNull(u.getCRLInfo(root("ca/testca.crl"), 3));
    // isCRLValid is true with the CA's p7b bundle and false with an unrelated certificate.
    assertTrue(u.isCRLValid(root("ca/testca.crl"), root("ca/testca.p7b")));
    assertFalse(u.isCRLValid(root("ca/testca.crl"), Files.readAllBytes(Paths.get("src/test/resources/certs/untrusted.cer"))));
  }

  @Test
  public void verifySignatures() throws Exception {
    SecurityEngineDeal e = SecurityEngineDeal.getInstance("SecXV3Default");
    String path = EngineTest.file("file content").getPath();
    assertTrue(u.verifySignedData(e.getServerCertificate(), "hello", e.signData("hello")));
    assertFalse(u.verifySignedData(e.getServerCertificate(), "hellO", e.signData("hello")));
    assertTrue(u.verifySignedFile(e.getServerCertificate(), path, e.signFile(path)));
  }

  @Test
  public void encryption() throws Exception {
    SecurityEngineDeal e = SecurityEngineDeal.getInstance("SecXV3Default");
    String key = "NjM5NzU3Mzc4MTI1NTYyNDgxMTE1OTky";
    assertEquals("secret text", u.decryptData(key, u.encryptData(key, "secret text")));
    File enc = EngineTest.file("");
    File dec = EngineTest.file("");
    assertTrue(u.encryptFile(key, EngineTest.file("file content").getPath(), enc.getPath()));
    assertTrue(u.decryptFile(key, enc.getPath(), dec.getPath()));
    assertEquals("file content", new String(Files.readAllBytes(dec.toPath())));
    // Public-key encryption by the helper must decrypt with the engine's private key.
    assertEquals("to the server", e.priKeyDecrypt(u.pubKeyEncrypt(e.getServerCertificate(3), "to the server")));
  }
}
