package com.fenvavia.security;

import static org.junit.Assert.*;

import org.junit.Test;

/** Runs in a JVM of its own: nothing else has registered the provider first. */
public class OldNativeFirstTest {

  @Test
  public void nativeTypeStartedFirst() throws Exception {
    // Must run first in a fresh JVM, so the native type registers the provider itself.
    SecurityEngineDeal.applicationName = "SecXNative";
    SecurityEngineDeal sed = SecurityEngineDeal.getInstance();
    assertEquals("SecXV3Default Sign", sed.Certificate_GetInfo(sed.GetSignCertificate(), 17));
    assertEquals("text", sed.EncryptedData_Decrypt(sed.EncryptedData_Encrypt(sed.GetServerCertificate(), "text")));
  }
}
