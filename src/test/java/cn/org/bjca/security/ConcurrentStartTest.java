package cn.org.bjca.security;

import static org.junit.Assert.*;

import cn.org.bjca.config.XmlConfig;

import org.junit.Test;

/** Runs in a JVM of its own: the first getInstance calls come before the configuration is loaded. */
public class ConcurrentStartTest {

  @Test
  public void twoFirstCallsAtOnce() throws Exception {
    SecurityEngineDeal[] engines = new SecurityEngineDeal[2];
    Exception[] errors = new Exception[2];
    Thread[] threads = new Thread[2];
    // holding the configuration's lock lets both calls reach the first load before either loads
    synchronized (XmlConfig.class) {
      for (int i = 0; i < 2; i++) {
        int n = i;
        threads[n] = new Thread(() -> {
          try {
            engines[n] = SecurityEngineDeal.getInstance("SecXV3Default");
          } catch (Exception e) {
            errors[n] = e;
          }
        });
        threads[n].start();
      }
      // Waits until both threads are parked on the lock, so neither has loaded the configuration
      // before release.
      while (threads[0].getState() != Thread.State.BLOCKED || threads[1].getState() != Thread.State.BLOCKED) {
        Thread.sleep(10);
      }
    }
    // The join comes after the lock is released. Joining inside the block would deadlock, since
    // both threads wait for that lock.
    threads[0].join();
    threads[1].join();
    assertNull(errors[0]);
    assertNull(errors[1]);
    // The racing first calls must both succeed and get one shared instance.
    assertSame(engines[0], engines[1]);
  }
}
