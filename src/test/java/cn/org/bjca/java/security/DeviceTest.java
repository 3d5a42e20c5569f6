/*
 * Runs the engines configured as "SecXDevice" and "SecXNative" end to end. Each test signs data
 * and files and verifies them with the engine's own server certificate, then encrypts to
 * certificate 3 and decrypts with the engine's private key. One test points the device
 * configuration at an unknown container and expects null results plus a log entry. Its finally
 * block restores the container and re-reads the configuration so later tests on the same instance
 * still work.
 */
package cn.org.bjca.java.security;

import static org.junit.Assert.*;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.jni.security.SecurityEngineDeal_jni;
import cn.org.bjca.security.SecurityEngineDeal;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class DeviceTest {

  @Test
  public void deviceKeySignsAndDecrypts() throws Exception {
    SecurityEngineDeal e = SecurityEngineDeal.getInstance("SecXDevice");
    assertTrue(e.verifySignedData(e.getServerCertificate(), "hello", e.signData("hello")));
    File f = File.createTempFile("device", ".txt");
    f.deleteOnExit();
    Files.write(f.toPath(), "file content".getBytes());
    assertTrue(e.verifySignedFile(e.getServerCertificate(), f.getPath(), e.signFile(f.getPath())));
    assertEquals("to the device", e.priKeyDecrypt(e.pubKeyEncrypt(e.getServerCertificate(3), "to the device")));
  }

  @Test
  public void missingContainerGivesNull() throws Exception {
    SecurityEngineDeal e = SecurityEngineDeal.getInstance("SecXDevice");
    // The changed container value is picked up by the initAppValue call that follows.
    XmlConfig.setAppValue("SecXDevice", "container", "nosuchcontainer");
    try {
      e.initAppValue();
      assertNull(e.signData("hello"));
      assertNull(e.priKeyDecrypt(e.pubKeyEncrypt(e.getServerCertificate(3), "x")));
      // The log is read from logs/security.log under the directory named by the root system
      // property.
      String log = new String(Files.readAllBytes(Paths.get(System.getProperty("BJCAROOT"), "logs/security.log")));
      assertTrue(log.contains("SecXDevice : Exception in p11 connection"));
    } finally {
      XmlConfig.setAppValue("SecXDevice", "container", "bjcacontainer");
      e.initAppValue();
    }
  }

  @Test
  public void nativeDeviceTypeRunsOnStandIn() throws Exception {
    SecurityEngineDeal e = SecurityEngineDeal.getInstance("SecXNative");
    assertTrue(e instanceof SecurityEngineDeal_jni);
    assertTrue(e.verifySignedData(e.getServerCertificate(), "hello", e.signData("hello")));
  }
}
