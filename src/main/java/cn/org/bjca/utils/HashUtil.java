/*
 * Computes SHA-1 digests over a byte array, a file, or a sequence of files followed by strings,
 * returning raw bytes or Base64 text. Each method builds its own MessageDigest from the name
 * "SHA1", so calls share no digest state. Error handling differs: BJS_Hash, BJS_HashBytes and
 * hashAll log and return null, while BJS_HashFile throws HashException.
 */
package cn.org.bjca.utils;

import cn.org.bjca.exception.Base64Exception;
import cn.org.bjca.exception.HashException;
import cn.org.bjca.framework.SuperUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * 提供了对于字符串、指定Hash域内的字节进行hash运算的功能。
 * 
 */
public class HashUtil extends SuperUtil{

    /**
     * 构造函数
     * 
     * @param appName
     *            应用系统名
     */
    public HashUtil(String appName) {
        super(appName);
    }

    /**
     * 方法说明：对字符串进行hash 该方法实现了对于字符串进行hash计算的功能。 输入参数：参数1：hash算法标识。 参数2：待hash的数据内容。 返回参数：摘要信息。 前置条件：待hash的数据内容正确。
     * 
     * @param ALGID
     *            标识所采用的Hash算法
     * @param data
     *            待Hash的字符串
     * @return Hash后的数据
     * @throws HashException
     *             hash异常
     * @throws Base64Exception
     *             base64异常
     */
    public String BJS_Hash(long ALGID, byte[] data) throws HashException,
	    Base64Exception {
	Base64Util base64Util = new Base64Util(applicationName);
	try {
	    MessageDigest md = MessageDigest.getInstance("SHA1");
	    md.update(data);
	    byte[] digest = md.digest();
	    // The 20-byte digest is returned as Base64 text; any failure returns null, not an
	    // exception.
	    String ret = base64Util.BJS_EncodeBase64(digest);
	    return ret;
	} catch (Exception e) {
	    errorlog("Exception in hash,hash string", e);
	    debuglog("Exception in hash,hash string");
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * 方法说明：对Byte数组进行hash 该方法实现了对于字节进行hash计算的功能。 输入参数：参数1：hash算法标识。 参数2：待hash的数据内容。 返回参数：摘要信息。 前置条件：待hash的数据内容正确。
     * 
     * @param ALGID
     *            标识所采用的Hash算法
     * @param data
     *            待hash的字节数组
     * @return Hash后的数据
     * @throws HashException
     *             hash异常
     */
    public byte[] BJS_HashBytes(long ALGID, byte[] data) throws HashException {
	try {
	    MessageDigest md = MessageDigest.getInstance("SHA1");
	    md.update(data);
	    byte[] digest = md.digest();
	    // Always 20 bytes for SHA-1.
	    return digest;
	} catch (Exception e) {
	    errorlog("Exception in hash,hash byte", e);
	    debuglog("Exception in hash,hash byte");
	    e.printStackTrace();
	}

	return null;
    }

    /**
     * 方法说明：对文件进行hash 该方法实现了对于文件进行hash计算的功能。 输入参数：参数1：hash算法标识。 参数2：文件路径。 返回参数：摘要信息。 前置条件：输入的文件路径正确。
     * 
     * @param ALGID
     *            标识所采用的Hash算法
     * @param sFilePath
     *            文件路径
     * @return Hash后的文件数据
     * @throws HashException
     *             hash异常
     */
    public byte[] BJS_HashFile(long ALGID, String sFilePath) throws HashException {
    	try {
    	    MessageDigest md = MessageDigest.getInstance("SHA1");
    	    // Streams the file in 128 KiB blocks so memory does not grow with file size;
    	    // try-with-resources closes the stream even when reading fails.
    	    try (InputStream in = new FileInputStream(sFilePath)) {
    		int blockSize = 1024 * 128;
    		byte[] inBytes = new byte[blockSize];
    		while (true) {
    		    int len = in.read(inBytes);
    		    if (len == -1) {
    			break;
    		    }
    		    // Passes only len bytes, because the last read usually fills the buffer only
    		    // partly.
    		    md.update(inBytes, 0, len);
    		}
    	    }
    	    byte[] hashValue = md.digest();
     	    return hashValue;
    	} catch (Exception e) {
    	    errorlog("Exception in hash,hash file", e);
    	    debuglog("Exception in hash,hash file");
    	    throw new HashException("Exception in hash,hash file");
    	}
        }

    /**
     * 方法说明：对文件列表及字符串列表求hash 该方法实现了对于文件内容及字符串依次进行hash计算的功能。 输入参数：参数1：文件列表。 参数2：字符串列表。 返回参数：摘要信息。 前置条件：输入正确的文件路径及字符串。
     * 
     * @param fileList
     *            加入摘要运算的文件列表
     * @param stringList
     *            加入摘要运算的字符串
     * @param signMethod
     *            签名方式
     * @return hash后的数据
     * @throws NoSuchAlgorithmException
     *             不存在标识异常
     */
    public byte[] hashAll(ArrayList fileList, ArrayList stringList,
	    long signMethod) throws NoSuchAlgorithmException {

	FileUtil fileUtil = new FileUtil(applicationName);
	MessageDigest md = MessageDigest.getInstance("SHA1");
	byte[] hashbuf = null;

	try {

	    // Whole files are read into memory, then fed in list order before the strings. No
	    // separators are added, so ("ab","c") and ("a","bc") give the same digest.
	    for (int i = 0; i < fileList.size(); i++) {
		String filePath = fileList.get(i).toString();
		byte[] inbuf = fileUtil.readFile(filePath);
		md.update(inbuf);

	    }
	    for (int i = 0; i < stringList.size(); i++) {
		String item = stringList.get(i).toString();
		// getBytes uses the platform default charset, so digests of non-ASCII strings can differ
		// between platforms.
		md.update(item.getBytes());

	    }

	    hashbuf = md.digest();
	    return hashbuf;
	} catch (Exception e) {
	    errorlog("Exception in hash,hashAll", e);
	    debuglog("Exception in hash,hashAll");
	    e.printStackTrace();
	    return null;
	}

    }

    // 连接两个字符串进行hash，仅用于测试

    private void hashJoinedStrings() {
	try {

	    Base64Util base64 = new Base64Util(applicationName);
	    // Hashes the two pieces as one string, for comparison with hashSeparateStrings.
	    String inData = "你好！,";
	    MessageDigest md = MessageDigest.getInstance("SHA1");
	    md.update(inData.getBytes());
	    byte[] digest = md.digest();
	    String outData = base64.BJS_EncodeBase64(digest);
	    System.out.println("outData==  " + outData);
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    // 分开加入字符串进行hash，仅用于测试
    private void hashSeparateStrings() {
	try {

	    Base64Util base64 = new Base64Util(applicationName);
	    String inData = "你好！";
	    String inData2 = ",";
	    MessageDigest md = MessageDigest.getInstance("SHA1");
	    // Feeding the pieces in two updates gives the same digest as hashing their concatenation,
	    // because update is incremental.
	    md.update(inData.getBytes());
	    md.update(inData2.getBytes());
	    byte[] digest = md.digest();
	    String outData = base64.BJS_EncodeBase64(digest);
	    System.out.println("outData2==  " + outData);
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }

    /**
     * 测试算法
     * 
     * @param args
     *            无
     */
    public static void main(String[] args) {
	try {
	    HashUtil hashUtil = new HashUtil("");
	    System.out.println("开始hash。。。。。。");
	    // Prints the digest length, which is 20 for SHA-1.
	    byte[] hashByte = hashUtil.BJS_HashFile(0, "G:/movie2/双镖BD中英.rmvb");
	    System.out.println("摘要值长度 == " + hashByte.length);
	    System.out.println("hash结束。。。。。。");
	} catch (Exception e) {

	    e.printStackTrace();
	}

    }
}
