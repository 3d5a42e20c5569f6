/*
 * Gets the com.fenvavia engine for its static default applicationName and prints the server
 * certificate it returns.
 */
package test;

import com.fenvavia.security.SecurityEngineDeal;

public class test11 {
	public static void main(String[] args) {
		try{
			SecurityEngineDeal sed = SecurityEngineDeal.getInstance();
		
			String cert = sed.GetServerCertificate();
			System.out.println("cert ==" + cert);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

}
