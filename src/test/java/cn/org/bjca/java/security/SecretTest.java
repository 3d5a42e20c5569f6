/*
 * Checks threshold secret sharing on the "SecXV3Default" engine. secretSegment returns shares
 * joined by '#', and secretRecovery accepts a '#'-joined subset of them. Any three of five shares
 * rebuild the secret. Two shares, a share that does not parse, or a threshold above the share
 * count each throw.
 */
package cn.org.bjca.java.security;

import static org.junit.Assert.*;

import cn.org.bjca.exception.SecretRecoveryException;
import cn.org.bjca.exception.SecretSegmentException;
import cn.org.bjca.security.SecurityEngineDeal;

import org.junit.Test;

public class SecretTest {

  private final SecurityEngineDeal e = SecurityEngineDeal.getInstance("SecXV3Default");

  public SecretTest() throws Exception {
  }

  @Test
  public void anyThresholdOfSharesRecovers() throws Exception {
    // Arguments are the secret, a share count of 5, a threshold of 3 and a final 0; splitting on
    // '#' must give five parts.
    String[] shares = e.secretSegment("the secret", 5, 3, 0).split("#");
    assertEquals(5, shares.length);
    assertEquals("the secret", e.secretRecovery(shares[0] + "#" + shares[2] + "#" + shares[4]));
    assertEquals("the secret", e.secretRecovery(shares[1] + "#" + shares[2] + "#" + shares[3]));
  }

  @Test(expected = SecretRecoveryException.class)
  public void tooFewShares() throws Exception {
    String[] shares = e.secretSegment("the secret", 5, 3, 0).split("#");
    e.secretRecovery(shares[0] + "#" + shares[1]);
  }

  @Test(expected = SecretRecoveryException.class)
  public void shareThatDoesNotParse() throws Exception {
    e.secretRecovery("1:1:zz");
  }

  @Test(expected = SecretSegmentException.class)
  public void thresholdAboveShareCount() throws Exception {
    e.secretSegment("the secret", 3, 4, 0);
  }
}
