/*
 * Reads or writes a whole file in one call through java.nio.file.Files, so the file must fit in
 * memory.
 */
package cn.org.bjca.utils;

import cn.org.bjca.framework.SuperUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads and writes whole files.
 */
public class FileUtil extends SuperUtil {

  public FileUtil(String appName) {
    super(appName);
  }

  public byte[] readFile(String filePath) throws IOException {
    return Files.readAllBytes(Paths.get(filePath));
  }

  public void writeFile(String filePath, byte[] data) throws IOException {
    // Creates the file, or truncates an existing one, before writing.
    Files.write(Paths.get(filePath), data);
  }
}
