package cn.org.bjca.utils;

import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.security.SuperEngine;

import java.util.Iterator;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.jce.provider.X509CRLObject;

/**
 * Loads each CA's CRL into SuperEngine.listCrl under the CA name, again at each reload interval.
 */
public class CRLThread extends Thread {

  public CRLThread() {
    // A daemon thread does not keep the JVM alive.
    setDaemon(true);
  }

  /**
   * Loads the CRL of one CA into SuperEngine.listCrl.
   * @return false when the CA has no CRL that can be read
   */
  public static boolean loadCRL(String caName) {
    String crlFile = XmlConfig.getCaValue(caName, "crl");
    if (crlFile == null) {
      return false;
    }
    try {
      byte[] crl = new FileUtil(caName).readFile(XmlConfig.getFilePath(crlFile));
      ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(crl).readObject();
      // Replaces the CA's earlier CRL; a failed load leaves the earlier one in place.
      SuperEngine.listCrl.put(caName, new X509CRLObject(new CertificateList(seq)));
      return true;
    } catch (Exception e) {
      LoggerUtil.errorlog(caName, "Exception in loading the CRL : " + e);
      return false;
    }
  }

  public void run() {
    while (true) {
      try {
        for (Iterator it = XmlConfig.getCaNames().iterator(); it.hasNext(); ) {
          // loadCRL catches its own failures, so one bad CRL does not stop the others.
          loadCRL((String) it.next());
        }
        // Loads before sleeping, so CRLs are read at start; the interval is in seconds.
        Thread.sleep(XmlConfig.getReloadInterval() * 1000);
      } catch (InterruptedException e) {
        return;
      } catch (Exception e) {
        LoggerUtil.errorlog("all", "Exception in reloading the CRLs : " + e);
      }
    }
  }
}
