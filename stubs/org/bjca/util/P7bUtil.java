package org.bjca.util;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Stand-in for P7bUtil of the maker's crypto library, which is not served anywhere:
 * reads the certificates of a PKCS#7 trust chain (.p7b).
 */
public class P7bUtil {

  public static Certificate[] getCertChain(byte[] p7b) throws CertificateException {
    return CertificateFactory.getInstance("X.509")
        .generateCertificates(new ByteArrayInputStream(p7b)).toArray(new Certificate[0]);
  }
}
