package com.fenvavia.security;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the older API's native engine, the Java side of a native library driving OS key
 * stores and USB keys, which these machines lack: applications of its device types run on the
 * software key of their configuration through the older pure-Java engine.
 */
public class SecurityEngineDeal_oldJni extends SecurityEngineDeal_oldJava {

  static {
    // The pure-Java engines underneath need the provider that getInstance registers only for them.
    Security.addProvider(new BouncyCastleProvider());
  }

  public SecurityEngineDeal_oldJni(String appName) {
    super(appName);
  }
}
