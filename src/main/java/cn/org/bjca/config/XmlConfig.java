package cn.org.bjca.config;

import cn.org.bjca.utils.GetPathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The configuration file config.xml in the root folder: the reload interval, the CAs
 * (&lt;ca name p7b crl uniqidoid/&gt;) and the applications (&lt;webapp name deviceType ...&gt;
 * with their &lt;ca&gt;, &lt;uniqid&gt;, &lt;serialnum&gt; and &lt;symmKey&gt; children).
 */
public class XmlConfig {

  /** The configuration's version; null until the configuration is loaded. */
  public static String version = null;

  private static Document config = null;

  /**
   * Replaces the whole document. version becomes "1.0" when the root has no version attribute.
   */
  public static synchronized void loadConfig() throws JDOMException, IOException {
    config = new SAXBuilder().build(new File(getFilePath("config.xml")));
    version = config.getRootElement().getAttributeValue("version", "1.0");
  }

  /**
   * Writes the in-memory document back over config.xml, including changes made by setAppValue.
   */
  public static synchronized void saveConfig() throws IOException {
    try (OutputStream out = new FileOutputStream(getFilePath("config.xml"))) {
      new XMLOutputter(Format.getRawFormat().setLineSeparator("\n")).output(config, out);
    }
  }

  /** A file path relative to the root folder. */
  public static String getFilePath(String fileName) {
    return GetPathUtil.getBJCAROOT_Path() + "/" + fileName;
  }

  public static long getReloadInterval() {
    // Defaults to 600 when the attribute is absent. A non-numeric value throws
    // NumberFormatException.
    return Long.parseLong(config.getRootElement().getAttributeValue("reloadInterval", "600"));
  }

  /** The device type of an application, null when the application is not configured. */
  public static String getWebappsDeviceType(String appName) {
    return getAppValue(appName, "deviceType");
  }

  public static String getAppValue(String appName, String name) {
    Element app = find("webapp", appName);
    return app == null ? null : app.getAttributeValue(name);
  }

  /**
   * The application must be configured, since find returns null for an unknown one. The change
   * stays in memory until saveConfig.
   */
  public static synchronized void setAppValue(String appName, String name, String value) {
    find("webapp", appName).setAttribute(name, value);
  }

  /** The texts of an application's children of that name. */
  public static ArrayList getAppList(String appName, String name) {
    // Empty, never null, when the application is unknown.
    ArrayList list = new ArrayList();
    Element app = find("webapp", appName);
    if (app != null) {
      for (Iterator it = app.getChildren(name).iterator(); it.hasNext(); ) {
        list.add(((Element) it.next()).getTextTrim());
      }
    }
    return list;
  }

  public static String getCaValue(String caName, String name) {
    Element ca = find("ca", caName);
    return ca == null ? null : ca.getAttributeValue(name);
  }

  public static ArrayList getCaNames() {
    ArrayList list = new ArrayList();
    for (Iterator it = config.getRootElement().getChildren("ca").iterator(); it.hasNext(); ) {
      // A ca element without a name gives a null entry.
      list.add(((Element) it.next()).getAttributeValue("name"));
    }
    return list;
  }

  /**
   * Returns null before loadConfig. The first element whose name matches wins, and every searched
   * element needs a name attribute.
   */
  private static Element find(String elementName, String name) {
    if (config == null) {
      return null;
    }
    for (Iterator it = config.getRootElement().getChildren(elementName).iterator(); it.hasNext(); ) {
      Element e = (Element) it.next();
      if (e.getAttributeValue("name").equals(name)) {
        return e;
      }
    }
    return null;
  }
}
