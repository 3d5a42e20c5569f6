package cn.org.bjca.jni.security;

import cn.org.bjca.java.security.SecurityEngineDeal_java;

/**
 * Stand-in for the native engine, the Java side of a native library driving OS key stores and
 * USB keys, which these machines lack: applications of its device types run on the software
 * key of their configuration through the pure-Java engine.
 */
public class SecurityEngineDeal_jni extends SecurityEngineDeal_java {

  public SecurityEngineDeal_jni(String appName) {
    super(appName);
  }
}
