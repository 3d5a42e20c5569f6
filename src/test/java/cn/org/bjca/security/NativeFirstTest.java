package cn.org.bjca.security;

import static org.junit.Assert.*;

import org.junit.Test;

/** Runs in a JVM of its own: nothing else has registered the provider first. */
public class NativeFirstTest {

  @Test
  public void nativeTypeStartedFirst() throws Exception {
    // Starting the native type first must still give working certificates, validation and
    // decryption.
    SecurityEngineDeal e = SecurityEngineDeal.getInstance("SecXNative");
    assertEquals("SecXV3Default Sign", e.getCertInfo(e.getServerCertificate(), 17));
    assertEquals(1, e.validateCert(e.getServerCertificate()));
    assertEquals("text", e.priKeyDecrypt(e.pubKeyEncrypt(e.getServerCertificate(3), "text")));
  }
}
