/*
 * Decodes a base64 CRL held in a string literal, parses its DER bytes into BouncyCastle's
 * CertificateList and X509CRLObject, and prints the CRL's next-update date. Any failure, such as
 * bad base64 or malformed ASN.1, is caught and printed as a stack trace.
 */
package test;

import cn.org.bjca.utils.Base64Util;

import java.io.ByteArrayInputStream;
import java.util.Date;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.jce.provider.X509CRLObject;

public class TestCRL {

	public static void main(String[] args) {
		try{
			Base64Util  baseU= new Base64Util("");
			String crl = "MIIBxDCCAS0CAQEwDQYJKoZIhvcNAQEFBQAwYDELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExDTALBgNVBAoMBEJKQ0ExDTALBgNVBAoMBEJKQ0ExDTALBgNVBAsMBEJKQ0ExFTATBgNVBAMMDEJKQ0EgVEVTVCBDQRcNMTAwNzA3MDgyNzI5WhcNMTAwNzE0MDgyNzI5WjB0MBsCCjAAAAAAAABnI4IXDTEwMDcwNzA0MTExMVowGwIKMAAAAAAAAGcjgxcNMTAwNzA3MDQxMTExWjAbAgowAAAAAAAAZyOEFw0xMDA3MDcwODI3MjlaMBsCCjAAAAAAAABnI4UXDTEwMDcwNzA4MjcyOVqgIzAhMB8GA1UdIwQYMBaAFP12xltFQYFh5/Ag6zBRDPadL7f2MA0GCSqGSIb3DQEBBQUAA4GBAOPC4hcTWdv/TcQp1KUvMhCtjMzgf3CTc/cMVM9zlIFIVz00LSnhtzazvO/lbALX3I0dCYrTALCDKYt1OyPC3+znEx1PtZmmwjyJsqhFZAgICGrvSPumLqP6J09NzpMGTiqLW7gQO3vr9B+Fa3m4l5hBJnfobAuy+b8u+M/lxpPg";
			byte [] crlByte= baseU.BJS_DecodeBase64(crl);
			ByteArrayInputStream bIn=new ByteArrayInputStream(crlByte);	
			ASN1InputStream aIn=new ASN1InputStream(bIn);
			// The cast assumes the top-level ASN.1 object is a SEQUENCE. Any other type throws
			// ClassCastException, which the catch below handles.
			ASN1Sequence seq = (ASN1Sequence) aIn.readObject();
			
			CertificateList certList = new CertificateList(seq);
			
			X509CRLObject crlObj = new X509CRLObject(certList);
			// Per X509CRL this is null when the CRL carries no nextUpdate field, so the println
			// would then print "null".
			Date nextUpdate = crlObj.getNextUpdate();
			
			System.out.println(nextUpdate);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
