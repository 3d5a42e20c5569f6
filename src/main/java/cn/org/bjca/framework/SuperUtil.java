package cn.org.bjca.framework;

import bjca.org.multi.util.LoggerUtil;

/**
 * Base of the util classes: holds the application name and logs under it.
 */
public class SuperUtil {

  protected String applicationName;

  public SuperUtil(String appName) {
    applicationName = appName;
  }

  /**
   * The exception is logged through its toString, so no stack trace is written.
   */
  protected void errorlog(String message, Exception e) {
    LoggerUtil.errorlog(applicationName, message + " : " + e);
  }

  protected void debuglog(String message) {
    LoggerUtil.debuglog(applicationName, message);
  }
}
