/*
 * JUnit 4 tests that start a push manager Thrift server once for the class, then drive a PMClient
 * against it through its lookup, status, echo, send, fetch and delete calls. Every test except
 * test_init first calls init(), which builds a fresh PMClient into the pmclient field and
 * initialises it; JUnit makes a new instance per test, so no client carries over between tests.
 * The fetch and delete tests send to the same three users first, so there is something to read.
 * Assertions check only for a non-null or non-empty reply, SUCCESS, or a value other than -1;
 * everything else is just logged.
 */
package com.ralvalor.pushmanagerclient.start;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pushmanager.standin.PushManagerStandIn;
import com.ralvalor.pushmanagerclient.common.DefaultValues;
import com.ralvalor.pushmanagerclient.common.ReturnValues;
import com.ralvalor.pushmanagerclient.common.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.server.TServer;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @className: PMClientTest
 * @projectName pushmanagerclient
 * @description: PMClientTest
 */
public class PMClientTest {

    /**
     * The logger is named after PMClient, not this class, so test output is filed under PMClient's
     * logger name.
     */
    private static Logger logger = LoggerFactory.getLogger(PMClient.class);

    /**
     * 推送管理的ip地址, 取自系统属性pushmanager.host
     */
    private static final String THRIFT_HOST = System.getProperty("pushmanager.host");
    /**
     * 推送管理的端口
     */
    private static final int THRIFT_PORT = 5818;
    
    /**
     * 服务器模式，默认为SERVER_MODE_THREADEDSELECTOR模式
     * 1）SERVER_MODE_THREAD_POOL默认为多线程模型
     * 2）SERVER_MODE_NONBLOCK改变多线程模型为非阻塞模型，即多路复用模型
     * 3）SERVER_MODE_THREADEDSELECTOR方式来暴露服务，threaded模型结合了非阻塞模式（用于管理套接字读/写操作）和多线程机制（
     * 用于请求处理），是一种先进的服务模型，非常适合于I/O密集型操作
     */
    int serverMode = DefaultValues.SERVER_MODE_THREADEDSELECTOR;
    
	/**
	 * The stand-in push manager (stubs/) that the tests run against.
	 */
	private static TServer server;

	/**
	 * Runs once before any test, so all tests share one server; the handle is kept for stopServer.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		server = PushManagerStandIn.start(THRIFT_PORT, DefaultValues.SERVER_MODE_THREADEDSELECTOR);
	}

	/**
	 * Stops the shared server once every test in the class has run.
	 */
	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Passed as the request id to every PMClient call and log line; all tests use -1, so calls
	 * cannot be told apart by id.
	 */
	private long reqId = -1;
	
    /**
     * 创建推送客户端对象
     */
    PMClient pmclient = null;
    /**
     * 被订阅的clientId
     */
    String clientId = "xdja/d/750013";
    /**
     * 订阅clientId产生的Topic
     */
    String topic = "xdja/d/750013/ps";


    /**
     * @Description 初始化Thrift服务
     */
    public boolean init() {

        final String logFlag = "PMClient.init";
        
        logger.debug("[lid:{}][{}] serverHost:{} serverPort:{} serverMode:{}", reqId, logFlag, THRIFT_HOST,
                THRIFT_PORT, serverMode);

        // The client is assigned before its init is tried, so after a failed init the field still
        // holds a constructed but uninitialised client.
        pmclient = new PMClient(THRIFT_HOST, THRIFT_PORT);

        // Returns false exactly when PMClient.init reports failure, otherwise true.
        if (pmclient.init(reqId) == false) {
        	return false;
        }

        return true;
    }

    /**
     * test_init
     */
    @Test
    public void test_init() {

        final String logFlag = "PMClient.test_init";
        
        logger.debug("[lid:{}][{}] serverHost:{} serverPort:{} serverMode:{}", reqId, logFlag, THRIFT_HOST,
                THRIFT_PORT, serverMode);

        // A local client that shadows the field, so this test checks init alone and leaves
        // pmclient untouched.
        PMClient pmclient = new PMClient(THRIFT_HOST, THRIFT_PORT);

        // The test passes only when init succeeds against the configured host and port.
        Assert.assertTrue(pmclient.init(reqId));
    }

    /**
     * test_getserver
     */
    @Test
    public void test_getserver() {

        final String logFlag = "PMClient.test_getserver";
        
        //初始化PMClient
        if (init() == false) {
        	// A failed init is only logged; the test goes on with the client that init() built
        	// instead of stopping here. The same pattern repeats in the tests below.
        	logger.warn("[lid:{}][{}] init fail!", reqId, logFlag);
        }
        
        String src = "test_getserver";
        
        String strRe = pmclient.getserver(reqId, src, clientId, null);

        Assert.assertTrue(strRe != null);
        
        // The reply is a JSON string; str2Json parses it, and the host, port and key fields are
        // read only for logging, so their values are never asserted.
        JSONObject jobj = Utils.str2Json(reqId, strRe);
        
        logger.info("[lid:{}][{}] host:{} port:{} key:{}", reqId, logFlag, jobj.getString("host"),
        		jobj.getInteger("port"), jobj.getString("key"));
    }

    /**
     * test_getserverAll
     */
    @Test
    public void test_getserverAll() {

        // The flag repeats test_getserver's, so log lines from both tests carry the same label.
        final String logFlag = "PMClient.test_getserver";
        
        //初始化PMClient
        if (init() == false) {
        	logger.warn("[lid:{}][{}] init fail!", reqId, logFlag);
        }
        
        List<String> clientIds = new ArrayList<String>();
        clientIds.add("xdja/d/75002");
        clientIds.add("xdja/d/75003");
        clientIds.add("xdja/d/75004");
        
       
        
        String src = "test_getserver";
        
        // Each id gets its own getserver call and its own non-null check; the loop stops at the
        // first id whose reply is null.
        for (String id : clientIds) {
            String strRe = pmclient.getserver(reqId, src, id, null);

            Assert.assertTrue(strRe != null);

            JSONObject jobj = Utils.str2Json(reqId, strRe);

            logger.info("[lid:{}][{}] {} host:{} port:{} key:{}", reqId, logFlag, id,
                    jobj.getString("host"), jobj.getInteger("port"), jobj.getString("key"));
        }
    }

    /**
     * test_checkOnlineStatus
     * 
     */
    @Test
    public void test_checkOnlineStatus() {

        final String logFlag = "PMClient.test_checkOnlineStatus";
        
        //初始化PMClient
        if (init() == false) {
        	logger.warn("[lid:{}][{}] init fail!", reqId, logFlag);
        }
        
        String src = "test_checkOnlineStatus";
        
        int iRe = pmclient.checkOnlineStatus(reqId, src, clientId, null);

        // Rejects only USER_STATE_ERROR (-1). Any other value passes, including
        // USER_CLIENTID_ERROR (-2).
        Assert.assertTrue(iRe != DefaultValues.USER_STATE_ERROR);
        
        logger.info("[lid:{}][{}] result:{}", reqId, logFlag, iRe);
    }

    /**
     * test_checkBatchOnlineStatus
     * 
     */
    @Test
    public void test_checkBatchOnlineStatus() {

        final String logFlag = "PMClient.test_checkBatchOnlineStatus";
        
        //初始化PMClient
        if (init() == false) {
        	logger.warn("[lid:{}][{}] init fail!", reqId, logFlag);
        }
        
        // The list holds xdja/d/45678945666 both with and without the /im suffix, and both forms
        // go out in the same batch.
        List<String> dstUsers = new ArrayList<String>();
        dstUsers.add("xdja/d/13625");
        dstUsers.add("xdja/d/123");
        dstUsers.add("xdja/d/456");
        dstUsers.add("xdja/d/45678945666/im");
        dstUsers.add("xdja/d/45678945666");
        
        String src = "test_checkBatchOnlineStatus";
        
        Map<String, String> mRe = pmclient.checkBatchOnlineStatus(reqId, src, dstUsers, null);

        // Only requires at least one entry in the map; which ids appear and their states are only
        // logged. A null map would throw NullPointerException here instead of failing the
        // assertion.
        Assert.assertTrue(!mRe.isEmpty());
        
        logger.info("[lid:{}][{}] result:{}", reqId, logFlag, mRe);
    }

    /**
     * test_echo
     * 
     */
    @Test
    public void test_echo() {

        final String logFlag = "PMClient.test_echo";
        
        //初始化PMClient
        if (init() == false) {
        	logger.warn("[lid:{}][{}] init fail!", reqId, logFlag);
        }
        
        String src = "test_echo";
        
        String echoReq = "helo";
        
        // Only non-null is checked; whether the reply equals echoReq is not asserted.
        String strRe = pmclient.echo(reqId, src, echoReq, null);

        Assert.assertTrue(strRe != null);
        
        logger.info("[lid:{}][{}] result:{}", reqId, logFlag, strRe);
    }

    /**
     * test_getMsg
     * 
     */
    @Test
    public void test_getMsg() {

        final String logFlag = "PMClient.test_getMsg";
        
        //初始化PMClient
        if (init() == false) {
        	logger.warn("[lid:{}][{}] init fail!", reqId, logFlag);
        }
        
        String src = "test_getMsg";
        
        // The body is a JSON object with the same sid, con, exp and st keys as Message, with st
        // set to the current time in milliseconds.
        JSONObject joMsg = new JSONObject();
		joMsg.put("sid", "xdja/d/10001/im");
		joMsg.put("con", "hello alex.doe");
		joMsg.put("exp", 10000000);
		joMsg.put("st", System.currentTimeMillis());
        
      //同步发送消息
        List<String> dstUsers = new ArrayList<String>();
        dstUsers.add("xdja/d/75002/im");
        dstUsers.add("xdja/d/75003/im");
        dstUsers.add("xdja/d/75004/im");
        
       // Sending to the same three users first gives the getMsg calls below messages to read; the
       // send must return SUCCESS (200) before any fetch is tried.
       Result lRe = pmclient.sendMsg(reqId, src, joMsg.toJSONString(), dstUsers, 2, null);
        
       Assert.assertTrue(lRe.getErrcode() == ReturnValues.SUCCESS);
       
       logger.info("[lid:{}][{}] {} result:{}", reqId, logFlag, src, lRe);

       for (String aUser : dstUsers) {
    	   
    	   // Each user is fetched separately; only a non-null list is required, so an empty list
    	   // still passes.
    	   List<String> listgm = pmclient.getMsg(reqId, src, aUser, null, 300, null);
           
           Assert.assertTrue(listgm != null);
           
           logger.info("[lid:{}][{}] {} user:{} result:{}", reqId, logFlag, src, aUser, listgm);
       }
    }
    
    /**
     * test_sendMsg
     * 
     */
    @Test
    public void test_sendMsg() {

        final String logFlag = "PMClient.test_sendMsg";
        
        //初始化PMClient
        if (init() == false) {
        	logger.warn("[lid:{}][{}] init fail!", reqId, logFlag);
        }
        
        String src = "test_sendMsg";
        
        JSONObject joMsg = new JSONObject();
		joMsg.put("sid", "xdja/d/10001/im");
		joMsg.put("con", "hello alex.doe");
		joMsg.put("exp", 10000000);
		joMsg.put("st", System.currentTimeMillis());
        
      //同步发送消息
        List<String> dstUsers = new ArrayList<String>();
        dstUsers.add("xdja/d/75002/im");
        dstUsers.add("xdja/d/75003/im");
        dstUsers.add("xdja/d/75004/im");
        
       // Only an error code of exactly 200 passes, so a partial success (SUC_PARTIAL, 201) fails
       // the test.
       Result lRe = pmclient.sendMsg(reqId, src, joMsg.toJSONString(), dstUsers, 2, null);
        
       Assert.assertTrue(lRe.getErrcode() == ReturnValues.SUCCESS);
       
       logger.info("[lid:{}][{}] {} result:{}", reqId, logFlag, src, lRe.getValue());
    }
    
    /**
     * test_sendMsgNew
     * 
     */
    @Test
    public void test_sendMsgNew() {

        final String logFlag = "PMClient.test_sendMsgNew";
        
        //初始化PMClient
        if (init() == false) {
        	logger.warn("[lid:{}][{}] init fail!", reqId, logFlag);
        }
        
        String src = "test_sendMsgNew";
        
        // The same send as test_sendMsg, but the body is built with Message.Builder and passed as
        // a Message instead of a JSON string.
        Message msg = new Message.Builder()
        		.sid("xdja/d/10001/im")
        		.con("hello")
        		.exp(10000000)
        		.st(System.currentTimeMillis())
        		.build();
        
        
      //同步发送消息
        List<String> dstUsers = new ArrayList<String>();
        dstUsers.add("xdja/d/75002/im");
        dstUsers.add("xdja/d/75003/im");
        dstUsers.add("xdja/d/75004/im");
        
        
       Result lRe = pmclient.sendMsg(reqId, src, msg, dstUsers, 2, null);
        
       Assert.assertTrue(lRe.getErrcode() == ReturnValues.SUCCESS);
       
       logger.info("[lid:{}][{}] {} result:{}", reqId, logFlag, src, lRe.getValue());
    }
    
    /**
     * test_sendAMsg
     * 
     */
    @Test
    public void test_sendAMsg() {

        final String logFlag = "PMClient.test_sendAMsg";
        
        //初始化PMClient
        if (init() == false) {
        	logger.warn("[lid:{}][{}] init fail!", reqId, logFlag);
        }
        
        String src = "test_sendAMsg";
        
        JSONObject joMsg = new JSONObject();
		joMsg.put("sid", "xdja/d/10001/im");
		joMsg.put("con", "hello alex.doe");
		joMsg.put("exp", 10000000);
		joMsg.put("st", System.currentTimeMillis());
        
      //同步发送消息
        String dstUser = "xdja/d/750013/im";
        
        
        // Sends to a single user; only a result equal to ERR_VALUE (-1) fails, and any other long
        // passes.
        long res = pmclient.sendAMsg(reqId, src, joMsg.toJSONString(), dstUser, 2, null);
        
        Assert.assertTrue(res != DefaultValues.ERR_VALUE);
       
       logger.info("[lid:{}][{}] {} result:{}", reqId, logFlag, src, res);
    }
    
    /**
     * test_sendAMsgNew
     * 
     */
    @Test
    public void test_sendAMsgNew() {

        final String logFlag = "PMClient.test_sendAMsgNew";
        
        //初始化PMClient
        if (init() == false) {
        	logger.warn("[lid:{}][{}] init fail!", reqId, logFlag);
        }
        
        String src = "test_sendAMsgNew";
        
        Message msg = new Message.Builder()
        		.sid("xdja/d/10001/im")
        		.con("hello")
        		.exp(10000000)
        		.st(System.currentTimeMillis())
        		.build();
        
      //同步发送消息
        String dstUser = "xdja/d/750013/im";
        
        
       // The Message-object form of the single-recipient send, with the same recipient and the
       // same check as test_sendAMsg.
       long res = pmclient.sendAMsg(reqId, src, msg, dstUser, 2, null);
        
       Assert.assertTrue(res != DefaultValues.ERR_VALUE);
       
       logger.info("[lid:{}][{}] {} result:{}", reqId, logFlag, src, res);
    }
    
    /**
     * test_asyncSendMsg
     * 
     */
    @Test
    public void test_asyncSendMsg() {

        final String logFlag = "PMClient.test_asyncSendMsg";
        
        //初始化PMClient
        if (init() == false) {
        	logger.warn("[lid:{}][{}] init fail!", reqId, logFlag);
        }
        
        String src = "test_asyncSendMsg";
        
        // Recipients go into a HashSet, so their order is not fixed and duplicate ids would
        // collapse into one.
        Set<String> dstUsers = new HashSet<String>();
        dstUsers.add("xdja/d/75002/im");
        dstUsers.add("xdja/d/75003/im");
        dstUsers.add("xdja/d/75004/im");
        
        JSONObject joMsg = new JSONObject();
		joMsg.put("sid", "xdja/d/10001/im");
		joMsg.put("con", "hello alex.doe");
		joMsg.put("exp", 10000000);
		joMsg.put("st", System.currentTimeMillis());
		
		Result<Long> res =  pmclient.asyncSendMsg(reqId, src, joMsg.toJSONString(), dstUsers, 2, null);
       
       // Only a value equal to ERR_VALUE (-1) fails; the error code inside the Result is not
       // checked.
       Assert.assertTrue(res.getValue() != DefaultValues.ERR_VALUE);
       
       logger.info("[lid:{}][{}] {} result:{}", reqId, logFlag, "test_sendAMsg", res);
    }
    
    /**
     * test_asyncSendMsgNew
     * 
     */
    @Test
    public void test_asyncSendMsgNew() {

        // The log flag and src repeat those of test_asyncSendMsg, so log lines from the two tests
        // look alike.
        final String logFlag = "PMClient.test_asyncSendMsg";
        
        //初始化PMClient
        if (init() == false) {
        	logger.warn("[lid:{}][{}] init fail!", reqId, logFlag);
        }
        
        String src = "test_asyncSendMsg";
        
        Message msg = new Message.Builder()
		.sid("xdja/d/10001/im")
		.con("hello")
		.exp(10000000)
		.st(System.currentTimeMillis())
		.build();
        
        Set<String> dstUsers = new HashSet<String>();
        dstUsers.add("xdja/d/75002/im");
        dstUsers.add("xdja/d/75003/im");
        dstUsers.add("xdja/d/75004/im");
		
		// The Message-object form of the asynchronous send, to the same three recipients and with
		// the same check.
		Result<Long> res =  pmclient.asyncSendMsg(reqId, src, msg, dstUsers, 2, null);
       
       Assert.assertTrue(res.getValue() != DefaultValues.ERR_VALUE);
       
       logger.info("[lid:{}][{}] {} result:{}", reqId, logFlag, "test_sendAMsg", res);
    }
    
    
    
    /**
     * test_delMsg
     * 
     */
    @Test
    public void test_delMsg() {

        final String logFlag = "PMClient.test_delMsg";
        
        //初始化PMClient
        if (init() == false) {
        	logger.warn("[lid:{}][{}] init fail!", reqId, logFlag);
        }
        
        JSONObject joMsg = new JSONObject();
		joMsg.put("sid", "xdja/d/10001/im");
		joMsg.put("con", "hello alex.doe");
		joMsg.put("exp", 10000000);
		joMsg.put("st", System.currentTimeMillis());
        
      //同步发送消息
        List<String> dstUsers = new ArrayList<String>();
        dstUsers.add("xdja/d/75002/im");
        dstUsers.add("xdja/d/75003/im");
        dstUsers.add("xdja/d/75004/im");
        
       // Sending first gives each of the three users a message to fetch and then delete; the send
       // must return SUCCESS (200).
       Result lRe = pmclient.sendMsg(reqId, "sendMsg", joMsg.toJSONString(), dstUsers, 2, null);
        
       Assert.assertTrue(lRe.getErrcode() == ReturnValues.SUCCESS);
       
       logger.info("[lid:{}][{}] sendMsg result:{}", reqId, logFlag, lRe.getValue());

       // Holds the id of the first fetched message for the user currently in the loop.
       String startId = null;
       

       for (String aUser : dstUsers) {
    	   
    	   List<String> listgm = pmclient.getMsg(reqId, "getMsg", aUser, null, 300, null);
           
           Assert.assertTrue(listgm != null);
           
           logger.info("[lid:{}][{}] getMsg user:{} result:{}", reqId, logFlag, aUser, listgm);
           
           // Assumes getMsg returned at least one message, since an empty list throws
           // IndexOutOfBoundsException here. Each entry is a JSON string whose id field becomes
           // the delete start point.
           JSONObject joFirstMsg = Utils.str2Json(reqId, listgm.get(0));
           
           startId = joFirstMsg.getString("id");
           
           // Deletes for this user starting at the fetched id, with the argument 100; only
           // DELMSG_ERR_RETURNVALUE (-1) fails.
           int delNum  = pmclient.delMsg(reqId, "test_delMsg", aUser, startId, 100, null);
           
           Assert.assertTrue(delNum != DefaultValues.DELMSG_ERR_RETURNVALUE);
           
           logger.info("[lid:{}][{}] delMsg user:{} result:{}", reqId, logFlag, aUser, delNum);

       }
       
       // From here on, a start id not taken from any fetched message is used for xdja/d/75002/im.
       System.out.println("test error startId\n");
       
       int delNum  = pmclient.delMsg(reqId, "test_delMsg", "xdja/d/75002/im", "99999999999999", 100, null);
       
       // Only -1 fails, so zero or any other count returned by delMsg also passes for this start
       // id.
       Assert.assertTrue(delNum != DefaultValues.DELMSG_ERR_RETURNVALUE);
       
       logger.info("[lid:{}][{}] delMsg user:{} result:{}", reqId, logFlag, "xdja/d/75002/im", delNum);
    }
    
    
}
