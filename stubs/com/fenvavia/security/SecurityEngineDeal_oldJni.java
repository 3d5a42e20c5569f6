package com.fenvavia.security;

/**
 * Stand-in for the older API's native engine, the Java side of a native library driving OS key
 * stores and USB keys, which these machines lack: applications of its device types run on the
 * software key of their configuration through the older pure-Java engine.
 */
public class SecurityEngineDeal_oldJni extends SecurityEngineDeal_oldJava {

  public SecurityEngineDeal_oldJni(String appName) {
    super(appName);
  }
}
