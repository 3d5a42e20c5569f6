/*
 * Daemon thread that, after each reload interval, calls initP7Cert on every cached engine; it
 * sleeps first, so the first reload comes one interval after start, and an interrupt ends it.
 */
package cn.org.bjca.utils;

import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.security.SuperEngine;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Re-reads each cached engine's trust chains at each reload interval.
 */
public class P7Thread extends Thread {

  public P7Thread() {
    setDaemon(true);
  }

  public void run() {
    while (true) {
      try {
        Thread.sleep(XmlConfig.getReloadInterval() * 1000);
        // Iterating a copy of the map's values keeps the loop independent of engines added or
        // removed meanwhile.
        for (Iterator it = new ArrayList(SuperEngine.listApp.values()).iterator(); it.hasNext(); ) {
          ((SuperEngine) it.next()).initP7Cert();
        }
      } catch (InterruptedException e) {
        return;
      } catch (Exception e) {
        // A failure is logged and the loop goes on; engines after a failing one wait for the next
        // round.
        LoggerUtil.errorlog("all", "Exception in reloading the trust chains : " + e);
      }
    }
  }
}
