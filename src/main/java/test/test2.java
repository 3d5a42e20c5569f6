/*
 * Signs "hello" with the cn.org.bjca engine and verifies it against that engine's own server
 * certificate, printing the boolean result.
 */
package test;

import cn.org.bjca.security.SecurityEngineDeal;

import java.security.Security;
import java.util.StringTokenizer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class test2 {
	
	public static void main(String[] args) {
		try {
			String inData = "hello";
			SecurityEngineDeal sed2 = SecurityEngineDeal.getInstance("SecXV3Default");
			String signedValue = sed2.signData(inData);
			boolean isSuccess = sed2.verifySignedData(sed2.getServerCertificate(), inData, signedValue);
			System.out.println(isSuccess);
		}catch(Exception e){
		    e.printStackTrace();	
		}
	}
	
	public static void printTokens(){
		Security.addProvider(new BouncyCastleProvider());
		String testStr = "12###34###56###789#";
		// StringTokenizer treats each character of the delimiter string as a separate delimiter,
		// so "#######" acts like "#" and runs of '#' yield no empty tokens. This prints 12, 34, 56
		// and 789.
		StringTokenizer p7allOneSt = new StringTokenizer(testStr, "#######");
		while(p7allOneSt.hasMoreElements()){
			String realp7 = p7allOneSt.nextElement().toString();
			System.out.println(realp7);
			
		}
	}
	
	static long index;


}
