package cn.org.bjca.utils;

import bjca.org.multi.util.LoggerUtil;

/**
 * Holds the root folder of the product: set by SecurityEngineDeal.setRootPath, else taken from
 * the system property BJCAROOT, else from the environment variable BJCAROOT.
 */
public class GetPathUtil {

  private static String bjcaRootPath = null;

  public static String getBJCAROOT_Path() {
    return bjcaRootPath;
  }

  public static void setBJCAROOT_Path(String rootPath) {
    bjcaRootPath = rootPath;
  }

  public static void setConfigPath() {
    // The system property wins over the environment variable; with neither set, the root and log
    // paths stay unchanged.
    String rootPath = System.getProperty("BJCAROOT");
    if (rootPath == null) {
      rootPath = System.getenv("BJCAROOT");
    }
    if (rootPath != null) {
      setBJCAROOT_Path(rootPath);
      LoggerUtil.setLogPath(rootPath + "/logs/");
    }
  }
}
