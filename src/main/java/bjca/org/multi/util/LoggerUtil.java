package bjca.org.multi.util;

import cn.org.bjca.config.XmlConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the system, error and debug log lines to security.log in the log folder
 * (standard error until a folder is set). Debug lines are written only for an
 * application whose debug setting is "true".
 */
public class LoggerUtil {

  /**
   * Null until setLogPath is called, so lines go to standard error until then.
   */
  private static String logPath = null;

  public static void setLogPath(String path) {
    logPath = path;
  }

  public static void systemlog(String appName, String message) {
    write("SYSTEM", appName, message);
  }

  public static void errorlog(String appName, String message) {
    write("ERROR", appName, message);
  }

  public static void debuglog(String appName, String message) {
    // The debug flag is read from the configuration on every call, so setDebug takes effect at
    // once. Before loading, getAppValue gives null and no debug line is written.
    if ("true".equals(XmlConfig.getAppValue(appName, "debug"))) {
      write("DEBUG", appName, message);
    }
  }

  /**
   * Synchronized so lines from concurrent threads do not interleave in the file.
   */
  private static synchronized void write(String level, String appName, String message) {
    String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " [" + level + "] "
        + appName + " : " + message;
    if (logPath != null) {
      new File(logPath).mkdirs();
      // The file is opened in append mode and closed after each line. A failed write falls through
      // to standard error.
      try (FileWriter out = new FileWriter(new File(logPath, "security.log"), true)) {
        out.write(line + System.lineSeparator());
        return;
      } catch (IOException e) {
        // falls through to standard error
      }
    }
    System.err.println(line);
  }
}
