/*
 * Shared constants for the push manager client: Thrift listener and worker thread counts, the
 * three server-mode codes (1 thread pool, 2 non-blocking, 3 threaded selector), user online states
 * with their error codes, sentinel error return values, and human-readable result strings.
 */
package com.ralvalor.pushmanagerclient.common;

public class DefaultValues {
	
	//字符UTF-8
	public static final String CHARSET = "UTF-8";
	
    public static int THRIFT_THREAD_NUM_LISTENER = 10;
    public static int THRIFT_THREAD_NUM_WORKER = 50;
    /**
     * PMClientTest starts its server with SERVER_MODE_THREADEDSELECTOR (3) and logs it.
     */
    public static int SERVER_MODE_THREAD_POOL = 1;
    public static int SERVER_MODE_NONBLOCK = 2;
    public static int SERVER_MODE_THREADEDSELECTOR = 3;
     
    public static int USER_STATE_ONLINE = 1;
	public static int USER_STATE_OFFLINE = 2;
	
	public static int USER_STATE_ERROR = -1;//查询的状态出错
	public static int USER_CLIENTID_ERROR = -2;//查询的对端错误
	
	public static final String GETMSG_ERR_RETURNVALUE = "SERVER_UNWORKING";
	/**
	 * PMClientTest treats a delMsg result equal to this -1 as failure, and a sendAMsg result equal
	 * to ERR_VALUE (-1) the same way.
	 */
	public static final int DELMSG_ERR_RETURNVALUE = -1;
	public static final long ERR_VALUE = -1;
	
    /*
     * 操作结果返回值定义
     */
	public final static String RES_SUCCESS = "Success";
	/**
	 * The RES_ strings pair by name with the numeric codes in ReturnValues, for example
	 * RES_SUCCESS with SUCCESS (200).
	 */
	public final static String RES_SUCCESS_PARTIAL = "Paritial success";
	public final static String RES_SERVER_UNWORKING = " Server unworking";
	public final static String RES_NO_CONTENT = "no content";
	public final static String RES_PARAMETER_ERROR = "Parameter error";
	public final static String RES_INNER_ERROR = "Inner error";
	public final static String RES_NETWORK_BUSY = "Network busy";
	public final static String RES_USERNUM_OVERFLOW = "Dst user number exceed limit";
	public final static String RES_MSG_OVERLEANGTH = "Msg overlength";
}
