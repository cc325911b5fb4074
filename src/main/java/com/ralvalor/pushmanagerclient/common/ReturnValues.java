/*
 * Numeric result codes for client operations: 200 and 201 for full and partial success, 550 to 557
 * for failures; PMClientTest requires SUCCESS from sendMsg.
 */
package com.ralvalor.pushmanagerclient.common;

public class ReturnValues {
		public static final String VERSION = "1.0.0";
	/*
	 * 操作结果返回值定义
	 */
    public static int SUCCESS = 200;
    public static int SUC_PARTIAL = 201;
    public static int SERVER_UNWORKING = 550;
    public static int NO_CONTENT = 551;
    public static int PARAMETER_ERROR = 552;
    public static int INNER_ERROR = 553;
    public static int REQUEST_TOOFAST = 554;
    public static int SERVICE_UNSUPPORTED = 555;
    public static int USERNUM_OVERFLOW = 556;
    public static int MSG_OVERLEANGTH = 557;
}
