/*
 * Daemon thread that, at each reload interval, reloads the configuration and only then calls
 * initAppValue on every cached engine, so engines read the freshly loaded values; an interrupt
 * ends it.
 */
package cn.org.bjca.utils;

import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.security.SuperEngine;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reloads the configuration at each reload interval and re-reads each cached engine's values.
 */
public class XmlThread extends Thread {

  public XmlThread() {
    setDaemon(true);
  }

  public void run() {
    while (true) {
      try {
        // The interval is in seconds and is read again each round, so a value changed by
        // loadConfig takes effect at the next sleep.
        Thread.sleep(XmlConfig.getReloadInterval() * 1000);
        XmlConfig.loadConfig();
        for (Iterator it = new ArrayList(SuperEngine.listApp.values()).iterator(); it.hasNext(); ) {
          ((SuperEngine) it.next()).initAppValue();
        }
      } catch (InterruptedException e) {
        return;
      } catch (Exception e) {
        // A failure is logged and the loop continues; engines after a failing one are not
        // refreshed until the next round.
        LoggerUtil.errorlog("all", "Exception in reloading the configuration : " + e);
      }
    }
  }
}
