/*
 * Covers the core SecurityEngineDeal operations on the "SecXV3Default" application: lookup,
 * algorithm settings, server certificates, helpers, certificate parsing and validation, signing,
 * and encryption. Every test shares one instance from getInstance, which returns the same object
 * for the same name, so state such as the list of items to sign carries across tests.
 */
package cn.org.bjca.security;

import static org.junit.Assert.*;

import cn.org.bjca.exception.AlgorithmNotFoundException;
import cn.org.bjca.exception.AppNotfoundException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.Test;

public class EngineTest {

  /**
   * Reads a DER certificate file by short name and returns it Base64 encoded, the form the engine
   * methods take.
   */
  static String cert(String name) throws Exception {
    return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("src/test/resources/certs/" + name + ".cer")));
  }

  /**
   * Writes the content to a temp file deleted at JVM exit; tests pass its path.
   */
  static File file(String content) throws Exception {
    File f = File.createTempFile("engine", ".txt");
    f.deleteOnExit();
    Files.write(f.toPath(), content.getBytes());
    return f;
  }

  private final SecurityEngineDeal e = SecurityEngineDeal.getInstance("SecXV3Default");

  public EngineTest() throws Exception {
  }

  @Test
  public void start() throws Exception {
    SecurityEngineDeal.setRootPath(System.getProperty("BJCAROOT"));
    assertSame(e, SecurityEngineDeal.getInstance("SecXV3Default"));
    assertEquals("SecXV3Default", e.getApplicationName());
    // Loading the application also fills the static CRL map, which holds an entry under "TESTCA".
    assertNotNull(SuperEngine.listCrl.get("TESTCA"));
    try {
      SecurityEngineDeal.getInstance("NoSuchApp");
      fail();
    } catch (AppNotfoundException expected) {
    }
  }

  @Test
  public void settings() throws Exception {
    e.setSignMethod("RSA-SHA1");
    e.setEncryptMethod("T-DES");
    assertEquals("RSA-SHA1", e.getSignMethod());
    assertEquals("T-DES", e.getEncryptMethod());
    try {
      // Unrecognised names throw AlgorithmNotFoundException.
      e.setSignMethod("MD5");
      fail();
    } catch (AlgorithmNotFoundException expected) {
    }
    try {
      e.setEncryptMethod("AES");
      fail();
    } catch (AlgorithmNotFoundException expected) {
    }
  }

  @Test
  public void serverCertificates() throws Exception {
    // Field 17 tells the sign certificate, returned by default and for 2, from the encrypt
    // certificate returned for 3; index 4 gives null.
    assertEquals("SecXV3Default Sign", e.getCertInfo(e.getServerCertificate(), 17));
    assertEquals(e.getServerCertificate(), e.getServerCertificate(2));
    assertEquals("SecXV3Default Encrypt", e.getCertInfo(e.getServerCertificate(3), 17));
    assertNull(e.getServerCertificate(4));
  }

  @Test
  public void randomAndBase64AndHash() throws Exception {
    // genRandom without a length gives 10 bytes once decoded, and genRandom(16) gives 16.
    assertEquals(10, e.base64Decode(e.genRandom()).length);
    assertEquals(16, e.base64Decode(e.genRandom(16)).length);
    assertEquals("YWJj", e.base64Encode("abc".getBytes()));
    assertEquals("abc", new String(e.base64Decode("YW\nJj")));
    assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", e.hash_string("abc"));
    assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", e.hash_file(file("abc").getPath()));
  }

  @Test
  public void certInfo() throws Exception {
    assertEquals("1007", e.getCertInfo(cert("user"), 2));
    assertEquals("Security Test CA", e.getCertInfo(cert("user"), 8));
    assertEquals("UID0001", e.getCertInfoByOid(cert("user"), "1.2.156.112562.2.1.1.1"));
    assertNull(e.getCertInfoByOid(cert("user"), "1.2.3.4"));
  }

  @Test
  public void validateCert() throws Exception {
    // validateCert returns 1 for a good certificate and -1 to -4 for untrusted, expired, revoked
    // and prohibited ones.
    assertEquals(1, e.validateCert(cert("user")));
    assertEquals(-1, e.validateCert(cert("untrusted")));
    assertEquals(-2, e.validateCert(cert("expired")));
    assertEquals(-3, e.validateCert(cert("revoked")));
    assertEquals(-4, e.validateCert(cert("prohibited")));
  }

  @Test
  public void signAndVerifyData() throws Exception {
    String sign = e.signData("hello");
    assertTrue(e.verifySignedData(e.getServerCertificate(), "hello", sign));
    assertFalse(e.verifySignedData(e.getServerCertificate(), "hellO", sign));
    // The signature also fails against the encrypt certificate 3, not only against changed text.
    assertFalse(e.verifySignedData(e.getServerCertificate(3), "hello", sign));
  }

  @Test
  public void signAndVerifyFile() throws Exception {
    String path = file("file content").getPath();
    String sign = e.signFile(path);
    assertTrue(e.verifySignedFile(e.getServerCertificate(), path, sign));
    assertFalse(e.verifySignedFile(e.getServerCertificate(), file("other").getPath(), sign));
  }

  @Test
  public void symmetricDataAndFile() throws Exception {
    // The same Base64 key serves both directions; the file methods write to the given output path
    // and return true.
    String key = "NjM5NzU3Mzc4MTI1NTYyNDgxMTE1OTky";
    assertEquals("secret text", e.decryptData(key, e.encryptData(key, "secret text")));
    File enc = file("");
    File dec = file("");
    assertTrue(e.encryptFile(key, file("file content").getPath(), enc.getPath()));
    assertTrue(e.decryptFile(key, enc.getPath(), dec.getPath()));
    assertEquals("file content", new String(Files.readAllBytes(dec.toPath())));
  }

  @Test
  public void publicKeyEncryption() throws Exception {
    assertEquals("to the server", e.priKeyDecrypt(e.pubKeyEncrypt(e.getServerCertificate(3), "to the server")));
    // Data encrypted to a certificate the engine holds no key for decrypts to null instead of
    // throwing.
    assertNull(e.priKeyDecrypt(e.pubKeyEncrypt(cert("user"), "to another")));
  }

  @Test
  public void signAll() throws Exception {
    // Added items accumulate on the shared instance, so the list is cleared before and after the
    // test.
    e.clearAllSignData();
    e.addSignFile(file("file content").getPath());
    e.addSignString("one");
    String sign = e.signAll();
    assertTrue(e.verifySignAll(e.getServerCertificate(), sign));
    // Adding an item after signing changes the signed set, so the earlier signature no longer
    // verifies.
    e.addSignString("two");
    assertFalse(e.verifySignAll(e.getServerCertificate(), sign));
    e.clearAllSignData();
  }
}
