package cn.org.bjca.jni.security;

import cn.org.bjca.java.security.SecurityEngineDeal_java;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the native engine, the Java side of a native library driving OS key stores and
 * USB keys, which these machines lack: applications of its device types run on the software
 * key of their configuration through the pure-Java engine.
 */
public class SecurityEngineDeal_jni extends SecurityEngineDeal_java {

  static {
    // The pure-Java engines underneath need the provider that getInstance registers only for them.
    Security.addProvider(new BouncyCastleProvider());
  }

  public SecurityEngineDeal_jni(String appName) {
    super(appName);
  }
}
