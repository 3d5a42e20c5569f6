package cn.org.bjca.security;

import cn.org.bjca.exception.InitException;
import cn.org.bjca.utils.CRLThread;
import cn.org.bjca.utils.P7Thread;
import cn.org.bjca.utils.XmlThread;

import java.util.Hashtable;

/**
 * Interface fields are implicitly static and final, so the caches and threads here are one set
 * shared by every engine.
 */
public interface SuperEngine {

  final static String defalutAppV3 = "SecXV3Default";

  final static String defalutAppV2 = "BJCASecXV2Default";

  /**
   * Engines keyed by application name, filled only after an engine has been fully created.
   */
  public static final Hashtable listApp = new Hashtable();

  public static final Hashtable listCrl = new Hashtable();

  /**
   * Created when the interface is initialized and started only on the first getInstance.
   */
  static final XmlThread xmlThread = new XmlThread();

  static final P7Thread p7Thread = new P7Thread();

  static final CRLThread crlThread = new CRLThread();

  /**
   * 版本号
   */
  final static String version = "Secx Version:2.5.10 build201009161136";

  /**
   * 应用程序配置初始化
   */
  public abstract void initAppValue();

  /**
   * 启动程序时初始化证书
   */
  public abstract void initP7Cert();

  /**
	 * This function verify whether CRL does exist
	 */
	public abstract void verifyCRL();

  /**
	 * The function get applicationName
	 * @return applicationName
	 */
	public abstract String getApplicationName();

  /**
	 * This function set debug
	 * @param debug true = debugger;false = don't debugger
	 * @throws InitException
	 * @return void
	 */
	public abstract void setDebug(boolean debug) throws InitException;

}
