package com.fenvavia.security;

import org.jdom.JDOMException;
import bjca.org.multi.util.LoggerUtil;

import cn.org.bjca.config.XmlConfig;
import cn.org.bjca.exception.AppNotfoundException;
import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.InitException;
import cn.org.bjca.exception.RandomNumberException;
import cn.org.bjca.security.SuperEngine;
import cn.org.bjca.utils.CRLThread;
import cn.org.bjca.utils.GetPathUtil;
import cn.org.bjca.utils.P7Thread;
import cn.org.bjca.utils.XmlThread;

import com.fenvavia.security.exception.SecurityEngineException;
import com.fenvavia.security.exception.VerifyException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Base for the security engines. One engine is cached per application name, and getInstance picks
 * a pure Java or JNI subclass from the device type in the configuration.
 */
public abstract class SecurityEngineDeal implements SuperEngine {
	
	/**
	 * getInstance reads this name, so it must be set before the call to get an engine for another
	 * configured application.
	 */
	public static String applicationName=defalutAppV2;
	
	/**
	 * 根据静态字段applicationName初始化securityengine<br>
	 * 如果applicationName在配置文件中不存在，则抛出异常<br>
	 * @return SecurityEngineDeal类型对象
	 * @throws InitException 
	 * @throws JDOMException 
	 * @throws IOException 
	 * @throws NoSuchAlgorithmException 
	 * @throws KeyStoreException 
	 * @throws CertificateException 
	 * @throws AppNotfoundException 
	 */
	public static synchronized SecurityEngineDeal getInstance() throws FileNotFoundException,
	JDOMException, IOException, InitException, KeyStoreException,
	NoSuchAlgorithmException, CertificateException, 
	InitException,AppNotfoundException 
{	
// The root path has to be resolved before the configuration is loaded below, because loading
// depends on it.
if (GetPathUtil.getBJCAROOT_Path()==null) GetPathUtil.setConfigPath();
// XmlConfig.version stays null until the configuration has been loaded. This block therefore loads
// the configuration and starts the XML, P7 and CRL threads only on the first call, of either API.
synchronized (XmlConfig.class) {
if (XmlConfig.version==null){
	System.out.println(version);
	LoggerUtil.systemlog("all",version);
	XmlConfig.loadConfig();
	XmlThread xmlThread=new XmlThread();
	xmlThread.start();
	P7Thread p7Thread=new P7Thread();
	p7Thread.start();
	CRLThread crlThread=new CRLThread();
	crlThread.start();
	}
}
//检查应用名称是否存在，如果不存在则抛出异常
String dType=XmlConfig.getWebappsDeviceType(applicationName);
// A null device type means the name is not configured, and no engine is created or cached for it.
if (dType == null) {
	LoggerUtil.errorlog(applicationName,"Not found that application name !");
	LoggerUtil.debuglog(applicationName,"Not found that application name !");
	throw new AppNotfoundException("Not found that application name !");
}

//如果该应用已初始化过，则直接返回，否则需要进行初始化
if(listApp.containsKey(applicationName))
return (SecurityEngineDeal)listApp.get(applicationName);
else
{
	//设备类型为4或5时使用纯java实现
	if("4".equals(dType)||"5".equals(dType)){
		// Device types "4" and "5" go to the pure Java engine. Every other configured type goes to
		// the JNI engine.
		LoggerUtil.systemlog("all",applicationName + " 应用进入old纯java入口！");
		
		// The provider is registered here, and the result of a second registration is then tested.
		Security.addProvider(new BouncyCastleProvider());
		int ret = Security.addProvider(new BouncyCastleProvider()) ;
		// Security.addProvider returns -1 when a provider with the same name is already installed.
		// Any other result makes this method log the problem and return null instead of an engine.
		if (ret != -1) {
			System.out.println(applicationName + " Add provider failed when old application initialization !");
			LoggerUtil.errorlog(applicationName, applicationName + " Add provider failed when old application initialization !");
			// Callers must handle null here. An exception is not thrown.
			return null;
		}
		SecurityEngineDeal safeEngDealJava = new SecurityEngineDeal_oldJava(
		applicationName);
		// The engine is cached before verifyCRL runs. If verifyCRL throws, later calls still get
		// this cached instance.
		listApp.put(applicationName, safeEngDealJava);
		safeEngDealJava.verifyCRL();
		return safeEngDealJava;
		
	}else{
		// This branch covers every configured device type except "4" and "5".
		LoggerUtil.systemlog("all",applicationName + " 应用进入old JNI入口！");
		SecurityEngineDeal safeEngDealJni = new SecurityEngineDeal_oldJni(
		applicationName);
		// The cache is filled in the same order as in the Java branch: it is stored first, then
		// the CRL is checked.
		listApp.put(applicationName, safeEngDealJni);
		safeEngDealJni.verifyCRL();
		return safeEngDealJni;
	}
}

}	
	  
      /**
       * 初始化抽象方法
       */
	  public abstract void initAppValue();
	  /**
	   * Subclasses load the P7 certificate data for the application.
	   */
	  public abstract void initP7Cert();
	  
	  /**
	     * 获取应用名称
	     * @return 应用名称
	     */
	   public abstract String getApplicationName();
	   
	   /**
	    * 设置debug模式
	    * @param flag
	 * @throws InitException 
	    */
	   public abstract void setDebug(boolean flag) throws InitException;
	   
	   /**
	    * 结束应用
	    */
	   public abstract boolean finalizeBjapi();
	   
	   /**
	    * 设置容器
	    */
	 public abstract boolean SetContainer(String PIN); 
	   /**
	    * 修改口令信息<br>
	    * true 成功，false 失败<br>
	    * @param oldPIN 旧口令
	    * @param newPIN 新口令
	    */
	 public abstract boolean ChangePin(String oldPIN,String newPIN);
	 /**
	  * 获取服务器证书和签名证书<br>
	  */
	 public abstract String GetServerCertificate() throws Base64Exception;
	 /**
	  * This is the raw byte form of the server certificate, so no Base64 encoding takes place and
	  * no Base64Exception can occur.
	  */
	 public abstract byte[] GetServerCertificateBytes();
	 public abstract String GetSignCertificate() throws Base64Exception;
	 public abstract byte[] GetSignCertificateBytes();
	
	 /**
	     * 伪随机数生成抽象方法
	     * @param seedsLength
	     * 伪随机数长度
	     */
	 public abstract String GetRandom() throws RandomNumberException, Base64Exception;
	 /**
	  * seedsLength sets how long the random value is. The version without arguments leaves the
	  * length to the subclass.
	  */
	 public abstract String GetRandom(int seedsLength) throws RandomNumberException, Base64Exception;
	 public abstract byte[] GetRandomBytes(int seedsLength) throws RandomNumberException;	 
	
	 /**
	     * 设置对称加密算法
	     * @param sSymAlg
	     * 需要使用的对称算法
	     * 
	     * @return boolean 设置对称算法成功返回true，否则返回false
	     */
	 public abstract boolean SymmEncrypt_SetAlg(String sSymAlg);
	 
	 /**
	     * @param sPassword
	     * 密码
	     * @param szSource
	     * 待加密数据
	     * @return
	     * 返回加密后的base64编码的密文
	     */
	 public abstract String SymmEncrypt_Encrypt(String sPassword,byte[] szSource); 

	 /**
	  * 对文件进行对称加密
	  * 参数：	sPassword：密码
	  *     	sourceFilePath：源文件路径
	  *     	outFilePath：加密后文件保存路径
	  *     	readLen：每次读取文件大小
	  */
	 public abstract boolean SymmEncrypt_File(String sPassword,String sourceFilePath,String outFilePath,long readLen);
	 
	 /**
	  * This overload takes the data as a byte array instead of an output path.
	  */
	 public abstract boolean SymmEncrypt_File(String sPassword,String sourceFilePath,byte[] sourceString,long readLen);

	 /**
	  * This decrypts a file using the same password and readLen chunking that the encryption uses.
	  */
	 public abstract boolean SymmDecrypt_File(String sPassword,String sourceFilePath,String sourceString,long readLen);
	 
	 public abstract boolean SymmDecrypt_File(String sPassword,String sourceFilePath,byte[] sourceString,long readLen);
	    
	 /**
	     * @param lInitialVectorFlag
	     * 初始向量标志
	     * @param sInitialVector
	     * 初始向量
	     * @param szSource
	     * 待加密数据
	     * @return
	     * 返回加密后的base64编码的密文
	     */
	 public abstract String SymmEncrypt_Encrypt(long lInitialVectorFlag,
	            String sInitialVector, byte[] szSource);

	 /**
	  * This overload takes the source as a String and returns Base64 ciphertext.
	  */
	 public abstract String SymmEncrypt_Encrypt( String sPassword,
		        String sourceString);
	    
	 /**
	     * @param sPassword
	     * 密码
	     * @param szSource
	     * 待解密数据
	     */
	 public abstract byte[] SymmEncrypt_Decrypt(String sPassword,
	            byte[] szSource);

	 /**
	     * @param lInitialVectorFlag
	     * 初始向量标志
	     * @param sInitialVector
	     * 初始向量
	     * @param szSource
	     * 待解密数据
	     */
	    public abstract byte[] SymmEncrypt_Decrypt(long lInitialVectorFlag,
	            String sInitialVector, byte[] szSource);

	    /**
	     * This decrypts a String source with a password.
	     */
	    public abstract byte[] SymmEncrypt_Decrypt( String sPassword,
	            String sourceString);
	    
	    /**
	     * 加密数字信封
	     * @param sCert 加密证书
	     * @param szSource 待加密的数据
	     */
	    public abstract String EncryptedData_Encrypt(String sCert,String szSource);
	    /**
	     * This overload takes the data as bytes.
	     */
	    public abstract String EncryptedData_Encrypt(String sCert,byte[] szSource);
	    
	    /**
	     * 解密数字信封
	     * @param sEnvData 输入数字信封
	     */
	    public abstract String EncryptedData_Decrypt(String sEnvData);
	    
	    /**
	     * 加密数字信封
	     * @param sCert 加密证书
	     * @param szSource 待加密的数据
	     * @return 数字信封
	     */	  
	    public abstract String EnvelopedData_Encrypt(String sCert, String szSource);
		/**
		 * This overload takes the data as bytes.
		 */
		public abstract String EnvelopedData_Encrypt(String sCert, byte[] szSource);
	    
	    /**
	     * 解密数字信封
	     * @param sEnvData 输入数字信封
	     */	   
	    public abstract String EnvelopedData_Decrypt(String sEnvData);
	    
	    /**
	     * 加密数字信封
	     * @param lpszCert 加密证书
	     * @param szSource 待加密的数据
	     * @return 数字信封
	     */	  
	    public abstract String EnvelopedDataEx_Encrypt(String lpszCert, String szSource);
		/**
		 * This overload takes the data as bytes.
		 */
		public abstract String EnvelopedDataEx_Encrypt(String lpszCert, byte[] szSource);
	    
	    /**
	     * 解密数字信封
	     * @param sEnvData 输入数字信封
	     */	   
	    public abstract String EnvelopedDataEx_Decrypt(String sEnvData);

	    /**
	     * 带原文的P7签名
	     * @param sInData 待签名的数据
	     */	  
	  public abstract String SignedDataByP7_Sign(String sInData);
	    
	  /**
	     * 带原文的P7验签
	     * @param sInData 待验证的数据
	     * @param sSignValue P7格式的签名数据
	     */	   
	    public abstract String SignedDataByP7_Verify(String sInData,String sSignValue)throws SecurityEngineException,VerifyException;
		
		/**
		 * 数据签名 / 文件签名
		 */	  
	    public abstract String  SignedData_Sign(String sSource);
	    /**
	     * This signs the contents of the file at szSrcFile.
	     */
	    public abstract String  SignedFile_Sign(String szSrcFile);
		
		/**
		 * 验签
		 */	   
		public abstract boolean  SignedData_Verify(String sCertBase64 ,String sSource ,String sDetachedSign)throws SecurityEngineException,VerifyException;
		public abstract boolean  SignedData_Verify(String sCertBase64 ,String sSource ,byte[] szDetachedSign)throws SecurityEngineException,VerifyException;
		/**
		 * inByteLen gives how many bytes of sCertByte hold the certificate.
		 */
		public abstract boolean  SignedData_Verify(byte[] sCertByte ,int inByteLen ,String sSource ,String sDetachedSign)throws SecurityEngineException,VerifyException;
		/**
		 * This verifies a detached signature over the file at szSrcFile.
		 */
		public abstract boolean  SignedFile_Verify (String szSrcFile ,String certCommVali,String szComDetachedSign)throws SecurityEngineException,VerifyException ;		
		
	      /**
	       * 验证证书有效性
	       * @param sCertBase64 证书base64
	       */	   
	  public abstract boolean Certificate_IsValid(String sCertBase64)throws SecurityEngineException,VerifyException;		
	  
	  /**
	   * This returns an int status instead of a boolean. szCacertPath points to the CA certificate
	   * used for the check.
	   */
	  public abstract int Certificate_CheckValidaty( String szCertPem, String szCacertPath );
	  
	  	/**
		 * 根据CA获取证书唯一标识
		 * @param szCertBase64 证书base64
		 */	   
		public abstract String  Certificate_GetUniqIdOidByCAId (String szCertBase64 );
		
		/**
		 * 获取证书信息
		 * @param lpszCert 证书内容，BASE64编码
		 * @param iinfotype 信息类型
		 */	  
	public abstract String  Certificate_GetInfo (String lpszCert,long iinfotype);
		
		/**
		 * 获取证书扩展信息
		 * @param lpszCert Base64格式证书的内容
		 * @param sOidData oid字符串
		 */	   
		public abstract String  Certificate_GetExtInfo(String lpszCert, String sOidData);
		
		/**
		 * BASE64编码
		 */	   
		public abstract String  EncodedData_EncodeBase64(byte[] szOutBuf);
		
		/**
		 * BASE64解码
		 * @param szBase64Buf Base64格式的内容
		 */	   
		public abstract byte[]  EncodedData_DecodeBase64(String szBase64Buf);
		
		/**
		 * 获取哈希值
		 * @param iAlgorithm 算法类型
		 * @param lpMessage 原文数据
		 */	  
		public abstract String HashData(long iAlgorithm, byte[] lpMessage);
		
		/**
		 * 时间戳请求
		 * @param szInBuf 请求数据
		 * @param iReqTypeOid 请求类型
		 */	   	
		public abstract String  TimeStamp_Request (byte[] szInBuf, long iReqTypeOid);
		
		/**
		 * 时间戳响应
		 */	  
		public abstract String  TimeStamp_Response(String szInBuf);
		
		/**
		 * 获取时间戳信息
		 * @param szTs 时间戳
		 * @param iInfoType 信息类型
		 */		
		public abstract String  TimeStamp_GetInfo(String szTs, int iInfoType);  

		/**
		 * 时间戳验证
		 */		
		public abstract String TimeStamp_Verify(String szDetachedSign, String szSource)throws SecurityEngineException,VerifyException;
		
		/**
		 * xml签名
		 */		
		public abstract String  SignedDataXML_Sign(String sSrcXml);
		
		/**
		 * xml验证
		 */		
		public abstract boolean SignedDataXML_Verify( String sSignedXml);
		
		/**
		 * 获取xml签名信息
		 */
	    public abstract String getXMLSignatureInfo(String sSignedXml ,int iInfoType)throws JDOMException;
	    
	    /**
	     * 密码解密
	     */
	    public abstract String GetPlainInPut(String sCipherText,String sKey);
	    /**
	     * This variant picks the key by sIndex instead of taking it directly.
	     */
	    public abstract String GetPlainInPut2( String sCipherText,String sIndex);
	    
	    /**
	     * 秘密分割
	     * @param secret 秘密
	     * @param totalShares 分片数
	     * @param recoveryShares 分片阀值
	     * @param commitLevel
	     */
		public abstract String SecertSegment( String secret, int totalShares, int recoveryShares, int commitLevel);
		
		/**
		 * 秘密恢复
		 * @param shares 分片
		 */
		 public abstract String SecertRecovery (  String shares);
}
