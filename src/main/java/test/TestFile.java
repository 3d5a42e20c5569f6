/*
 * Manual runs against the cn.org.bjca engine, which each method obtains for the application name
 * "SecXV3Default". main checks a fixed detached signature against a fixed certificate. The two
 * static helpers time file decryption and file signature verification with wall-clock
 * milliseconds. Every method prints its outcome to standard output.
 */
package test;

import org.jdom.JDOMException;

import cn.org.bjca.exception.AppNotfoundException;
import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.DecryptDataException;
import cn.org.bjca.exception.EncryptDataException;
import cn.org.bjca.exception.GetCertInfoException;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.RsaSignException;
import cn.org.bjca.exception.RsaVerifySignException;
import cn.org.bjca.security.SecurityEngineDeal;

import java.io.IOException;

/**
 * Manual test for the cn.org.bjca engine. It uses getInstance with a name, which differs from the
 * static-field form in com.fenvavia.security.
 */
public class TestFile {

	public static void main(String[] args) {
		try {
			String enCert = "MIIDwjCCAyugAwIBAgIPBwACIAkSKBAAAAAAB5JDMA0GCSqGSIb3DQEBBQUAMEAxCzAJBgNVBAYTAkNOMQ8wDQYDVQQIDAblub/kuJwxDDAKBgNVBAsTA1BLSTESMBAGA1UEAwwJ5Lia5YqhQ0ExMB4XDTA5MTIyNzE2MDAwMFoXDTEwMTIyNzE2MDAwMFowgZExCzAJBgNVBAYTAkNOMRIwEAYDVQQIDAnlub/kuJznnIExEjAQBgNVBAcMCea3seWcs+W4gjEkMCIGA1UECgwb5rex5Zyz5Y2V5L2N6K+B5Lmm5rWL6K+V5LqUMQ4wDAYDVQQLEwUsc3oxNTEkMCIGA1UEAwwb5rex5Zyz5Y2V5L2N6K+B5Lmm5rWL6K+V5LqUMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDvpCrRWmq3pB7tE0l2ftHnqtUIwm8D+wpgLTLKaj1NLznCDgYrxyLsdwzHWvdDmju7SVAKUz7oCwN3s6Q/1KHwRiEJN/5IN9yL5+yaiHr81KAaXm3VsLuPhG2T497qsqfA513ikjvHV0MFWBB9ha/cKhwT8O1jlfOi3ZeR0bTAmQIDAQABo4IBajCCAWYwHwYDVR0jBBgwFoAU/iBx/jO2fKbN1QfHJgteEu95cE8wHQYDVR0OBBYEFKtqiXWNgqylkjw8+hmezbj8h3LuME0GA1UdIARGMEQwQgYIKobvLwEBAQEwNjA0BggrBgEFBQcCARYoaHR0cDovL3d3dy5nZGNhLmNvbS5jbi9jaGFubmVsLzAwMTAwNTAwNTAJBgNVHRMEAjAAMAsGA1UdDwQEAwIDODAdBgNVHSUEFjAUBggrBgEFBQcDAgYIKwYBBQUHAwQwHQYDVR0fBBYwFDASoBCgDoYMMTkyLjE2OC4yLjM0MCgGCCsGAQUFBwEBBBwwGjAYBggrBgEFBQcwAYYMMTkyLjE2OC4yLjM0MCEGBmCBHIbvJAQXNDkyQDAwMDFHUzFNREF3TURBd05RPT0wFQYFKlYVAQIEDGdkc2F0LmNvbS5jbjAbBgUqVhUBAwQSMDA3MjAyMDA5MTIyODUwNTM5MA0GCSqGSIb3DQEBBQUAA4GBADoRBiBhKP2PHgIz53kKGZKSdomLqakMIm3QDyI0Wi2b9j28pc5zt3dq+Pg3uh2JQM14uxikrQ7ruoUZirlpMXwRyPZA669K0kqK0679uMJcIg5RVswxTsqRamLbDN/6NJc2H79VsdGTvEuDSHdPGlP577SFBv5P7hafsREW20/r";
			
			SecurityEngineDeal sed2 = SecurityEngineDeal.getInstance("SecXV3Default");
			
			String signValueStr = "o4bCWGo6akVd2w6mUcUnqHxtHJ4/QQOnvbHSpOp7R2HKqMBHE4ixLJ2LLxhcRqZzuoZdBW3amHEyT0cpFXxy6ab91yap2ctofNuJwSfzOmmP+rRQUlZcej6udBWsQJDB0EAV4J/s/xslbE110OsKL9kXPG1h9RcI22CE2pA62Yw=";
			// base64Decode here works on the signature text itself, not on the certificate.
			byte[] signByte = sed2.base64Decode(signValueStr);
			sed2.base64Decode(new String(signByte));
			// The source handed to verifySignedData is the base64 text of the bytes of "123", not
			// the raw string "123".
			String ss = sed2.base64Encode("123".getBytes());
			// The arguments go in as certificate, source, signature. Exceptions from any step fall
			// to the catch, which only prints them.
			boolean isSuccess = sed2.verifySignedData(enCert, ss, signValueStr);
			System.out.println("%%%%%%%");
			System.out.println(isSuccess);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Times the decryption of a single file, the 1G one.
	 */
	public static void timeDecryptFile() throws JDOMException, IOException, InitException, AppNotfoundException, HashException, RsaSignException, Base64Exception, GetCertInfoException, RsaVerifySignException, EncryptDataException, DecryptDataException {
		SecurityEngineDeal sed2 = SecurityEngineDeal.getInstance("SecXV3Default");
		String key = "NjM5NzU3Mzc4MTI1NTYyNDgxMTE1OTky";
		String patho5 = "C:/111/testfile/1G";
		String pathr5 = "C:/111/testfile/1G_r.rar";
		System.out.println("开始解密。。。。。。");
		// Only the decryptFile call lies between the two timestamps, so the printed time excludes
		// the engine lookup.
		long starTime = System.currentTimeMillis();
		boolean isSuccess = sed2.decryptFile(key, patho5, pathr5);
		long endtime = System.currentTimeMillis();
		System.out.println(isSuccess);
		System.out.println("解密结束。。。。。。");
		System.out.println("时间 == " + (endtime - starTime));
	}
	
	public static void timeVerifySignedFile() throws JDOMException, IOException, InitException, AppNotfoundException, HashException, RsaSignException, Base64Exception, GetCertInfoException, RsaVerifySignException{
		SecurityEngineDeal sed2 = SecurityEngineDeal.getInstance("SecXV3Default");
		String path5 = "C:/111/testfile/1G.rar";
		System.out.println("开始验证签名。。。。。。");
		long starTime = System.currentTimeMillis();
		String signValueTest = "lkXopurs15hJNT16Ty49Z4TeSfOo9KjUOZdadzF48XYPxtIqPnV58ua7/rstkGROW3qXzr7fDDwYzqyRPVJtPutEgBnQtjYW6KhK8GdYDPPpFb+JU4NR+T47eKaV76dKTMg0CVWEyTqN1dBtVFM5A/Go6J5y4BKAr4HnmBCC2P8=";
		// The signature is checked against the engine's own server certificate. Since starTime was
		// taken earlier, the getServerCertificate call counts toward the elapsed time.
		boolean isSuccess = sed2.verifySignedFile(sed2.getServerCertificate(), path5, signValueTest);
		System.out.println("验证签名结束。。。。。。");
		System.out.println(isSuccess);
		// The end time is taken after two println calls, so the printed figure also includes that
		// console output.
		long endtime = System.currentTimeMillis();
		System.out.println("时间 == " + (endtime - starTime));
	}

}
