/*
 * Wraps a pool of Thrift push-manager clients and turns each remote push operation into one method
 * with a plain return value. The constructors only record the host, port, server mode, timeout and
 * pool settings. init must run before any request method, because it fills the static error-reason
 * map and builds the pool that every request borrows from. Each request method borrows a client,
 * makes one remote call, reads "reqid" (and sometimes "msgid") from the JSON in the reply's ext
 * field, and logs at a level chosen by the result code. It then hands the client back, or marks it
 * broken after an exception, and returns a value or a fixed error default. shutDown destroys the
 * pool and ends this cycle.
 */
package com.ralvalor.pushmanagerclient.start;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pushmanager.stub.PushManagerStub;
import com.ralvalor.pushmanager.stub.PushManagerStub.Client;
import com.ralvalor.pushmanager.thrift.datatype.ResInt;
import com.ralvalor.pushmanager.thrift.datatype.ResListStr;
import com.ralvalor.pushmanager.thrift.datatype.ResLong;
import com.ralvalor.pushmanager.thrift.datatype.ResMapStrStr;
import com.ralvalor.pushmanager.thrift.datatype.ResStr;
import com.ralvalor.pushmanagerclient.common.DefaultValues;
import com.ralvalor.pushmanagerclient.common.ReturnValues;
import com.ralvalor.pushmanagerclient.common.Utils;
import com.ralvalor.rpcstubpool.RpcClientInfo;
import com.ralvalor.rpcstubpool.RpcStubPool;
import com.ralvalor.rpcstubpool.RpcStubPoolConfig;
import com.ralvalor.rpcstubpool.RpcStubPushManagerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能：推送服务客户端，主要功能简介:
 *         1.getserver：获取长链服务端的location信息.
 *         2.sendMsg:进行消息下发.
 *         3.getMsg：进行消息拉取.
 *         4.checkOnlineStatus:查看用户状态, 即在线或者离线.
 *         5.checkBatchOnlineStatus:查看用户的状态,可以批量查看.
 */
public class PMClient {
    /**
     * user service log
     */
    private static Logger logger = LoggerFactory.getLogger(PMClient.class);
    // 用于产生池中连接
    private RpcStubPushManagerFactory rpcfactory = null;
    // rpcstub连接池
    public RpcStubPool<RpcClientInfo<PushManagerStub.Client>> rpcstubpool = null;
    // stub连接池配置
    private RpcStubPoolConfig config = new RpcStubPoolConfig();

    // 客户端与服务端建立socket时的超时时间
    private int timeout = 2000;
    // 服务端模式
    private int serverMode = DefaultValues.SERVER_MODE_THREADEDSELECTOR;
    // 服务端host
    private String sHost = "";
    // 服务端port
    private int sPort = -1;
    // 错误码到原因的转换
    public static Map<Integer, String> err2reason = new HashMap<Integer, String>();

    /**
     * 功能:构造函数
     * 
     * @param serverHost
     * @param serverPort
     */
    public PMClient(String serverHost, int serverPort) {
        // Only stores the endpoint and fills the pool settings. No connection is made until init
        // builds the factory and pool from these fields.
        sHost = serverHost;
        sPort = serverPort;
        // 默认连接池初始化
        config.setMaxActive(100);
        // These default pool limits are applied only by this constructor. The five-argument
        // constructor stores the caller's config object as given and never applies these values.
        config.setMaxIdle(100);
        // 3s
        config.setMaxWait(3000l);
        // The wait limit is passed in milliseconds, so 3000 here is three seconds; the
        // idle-eviction value below is 60 * 60 * 1000 = 3,600,000 ms, one hour.
        config.setTestWhileIdle(false);
        // 1h
        config.setMinEvictableIdleTimeMillis(60 * 60 * 1000l);
        // Checking is turned on only at borrow time. Return-time and idle-time checks stay off, so
        // what a check actually does is left to the pool and factory.
        config.setTestOnBorrow(true);
        config.setTestOnReturn(false);
    }

    /**
     * 功能: 构造函数
     * 
     * @param serverHost
     * @param serverPort
     * @param serverMode
     *            连接模式
     * @param config
     *            stub pool
     * @param timeout
     *            连接超时
     */
    public PMClient(String serverHost, int serverPort, int serverMode, RpcStubPoolConfig config,
            int timeout) {
        // This constructor replaces the field defaults (2000 ms timeout and the threaded-selector
        // mode) with the caller's values. The config reference is kept as is, so init hands this
        // same object to the pool.
        this.timeout = timeout;
        this.config = config;
        this.serverMode = serverMode;
        sHost = serverHost;
        sPort = serverPort;
    }

    /**
     * 功能: 初始化
     * 
     * @param reqId
     *            请求id 用来记录日志
     * @return 连接池初始化是否成功
     */
    public boolean init(long reqId) {
        final String logFlag = "PMClient.init";
        logger.info("[lid:{}][{}] serverHost:{} serverPort:{} serverMode:{}", reqId, logFlag, sHost,
                sPort, serverMode);
        // 填充错误码对应原因map
        err2reason.put(ReturnValues.SUCCESS, "Success");
        // err2reason is static, so all PMClient instances share it. Each init call repeats the
        // same nine puts, which overwrites the existing entries rather than adding duplicates. A
        // result code that has no entry makes err2reason.get return null, and that null becomes
        // the reason in a Result.
        err2reason.put(ReturnValues.SUC_PARTIAL, "Paritial success");
        err2reason.put(ReturnValues.SERVER_UNWORKING, " Server unworking");
        err2reason.put(ReturnValues.NO_CONTENT, "no content");
        err2reason.put(ReturnValues.PARAMETER_ERROR, "Parameter error");
        err2reason.put(ReturnValues.INNER_ERROR, "Inner error");
        err2reason.put(ReturnValues.REQUEST_TOOFAST, "Network busy");
        err2reason.put(ReturnValues.USERNUM_OVERFLOW, "Dst user number exceed limit");
        err2reason.put(ReturnValues.MSG_OVERLEANGTH, "Msg overlength");

        // 连接池初始化
        rpcfactory = new RpcStubPushManagerFactory(sHost, sPort, serverMode, timeout);
        // Each call builds a new factory and pool from the current host, port, mode and timeout,
        // and assigns the pool to the public field before it is initialised.
        rpcstubpool = new RpcStubPool<RpcClientInfo<Client>>();

        // When the pool's own init fails, this returns false but leaves the pool assigned.
        // shutDown will therefore still try to destroy it.
        if (!rpcstubpool.init(reqId, config, rpcfactory)) {
            logger.warn("[lid:{}]  rpcpool init failed!", reqId);
            return false;
        }
        return true;
    }

    /**
     * 功能: 内部从连接池得到一个服务client
     * 
     * @param reqId
     * @return 获取失败时返回null
     */
    private RpcClientInfo<Client> getServiceClient(long reqId) {
        // Every request method gets its client here. Any exception from the pool is logged and
        // turned into null, so callers only need a null check and then return their own failure
        // default.
        final String logFlag = "PMClient.getServiceClient";
        RpcClientInfo<Client> rpcconnect = null;
        try {
            // 获取连接
            rpcconnect = rpcstubpool.getResource(reqId);
            // A successful borrow hands the client to the caller, who must pass it back through
            // returnResource or returnBrokenResource.
            return rpcconnect;
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", reqId, logFlag, e);
            rpcstubpool.returnBrokenResource(reqId, rpcconnect);
            return null;
        }
    }

    /**
     * 功能: 对应接口定义
     */
    public String getserver(long reqId, String caller, String clientId, String ext) {
        // Returns the server's string value whatever result code comes back; the code only picks
        // the log level. Null comes back when no client can be borrowed or the call throws
        // TException. Only TException is caught here.
        final String logFlag = "PMClient.getserver";
        logger.info("[lid:{}][{}] >> user:{}", reqId, logFlag, clientId);
        RpcClientInfo<Client> ci = null;
        try {
            // 获取连接
            ci = getServiceClient(reqId);
            if (ci == null) {
                logger.error("[lid:{}][{}]getServiceClient is null while getServer(user:{}) ",
                        reqId, logFlag, clientId);
                return null;
            }
            // The remote call is the only step expected to throw TException. If it does, control
            // jumps to the catch, which returns the client as broken instead of putting it back
            // for reuse.
            ResStr res = ci.getClient().getServer(reqId, caller, clientId, ext);
            // The reply's ext field holds a JSON string. Its "reqid" value is used here only in
            // log lines and never reaches the caller.
            JSONObject jExt = Utils.str2Json(reqId, res.ext);
            String req_id = null;
            if (jExt != null) {
                req_id = jExt.getString("reqid");
            }
            // SUCCESS logs at debug, REQUEST_TOOFAST logs as network busy, and every other code
            // logs as a failure. All three branches fall through to the same return of res.value.
            if (res.res == ReturnValues.SUCCESS) {
                logger.debug("[lid:{}][{}] clientId:{}, result:{}, value:{}, request id:{}", reqId,
                        logFlag, clientId, res.res, res.value, req_id);
            } else if(res.res == ReturnValues.REQUEST_TOOFAST){
                logger.warn("[lid:{}][{}]network busy!, clientId:{}, result:{}, request id:{}",
                        reqId, logFlag, clientId, res.value, req_id);
            } else {
                logger.warn("[lid:{}][{}]getServer failed!, clientId:{}, result:{}, request id:{}",
                        reqId, logFlag, clientId, res.value, req_id);
            }
            // 返回结果
            rpcstubpool.returnResource(reqId, ci);
            // The client has already been handed back to the pool by this point, so only the plain
            // value leaves the method.
            return res.value;
        } catch (TException e) {
            // ci can still be null here if the failure came before a client was assigned.
            rpcstubpool.returnBrokenResource(reqId, ci);
            logger.warn(
                    "[lid:{}][{}]exception happened while getServer(clientId:{}) exception detailed:{}...",
                    reqId, logFlag, clientId, e);
            return null;
        }
    }

    /**
     * 功能: 对应接口定义
     */
    public int checkOnlineStatus(long reqId, String caller, String clientId, String ext) {
        // Returns the server's status value for any result code. It returns USER_STATE_ERROR only
        // when no client is available or TException is thrown, so callers must check for that
        // value separately from real states.
        final String logFlag = "PMClient.checkOnlineStatus";
        logger.info("[lid:{}][{}] >> user:{}", reqId, logFlag, clientId);
        RpcClientInfo<Client> ci = null;
        try {
            // 获取连接
            ci = getServiceClient(reqId);
            if (ci == null) {
                logger.warn("[lid:{}][{}] id:{} cann't get pushmanager Client", reqId, logFlag);
                return DefaultValues.USER_STATE_ERROR;
            }
            // Same borrow–call–return cycle as getserver. Only TException is caught, so any other
            // exception leaves the method without reaching either pool return call.
            ResInt res = ci.getClient().checkOnlineStatus(reqId, caller, clientId, ext);
            JSONObject jExt = Utils.str2Json(reqId, res.ext);
            String req_id = null;
            if (jExt != null) {
                req_id = jExt.getString("reqid");
            }
            if (res.res == ReturnValues.SUCCESS) {
                logger.debug("[lid:{}][{}] sucess! clientId:{}, result:{}, value:{}, request id:{}",
                        reqId, logFlag, clientId, res.res, res.value, req_id);
            } 
            else if(res.res == ReturnValues.REQUEST_TOOFAST)
            {
                logger.warn("[lid:{}][{}]network busy! clientId:{}, result:{}, request id:{}", reqId,
                        logFlag, clientId, res.value, req_id);
            }
            else {
                logger.warn(
                        "[lid:{}][{}] failed! clientId:{}, result:{}, value:{}, request id:{}",
                        reqId, logFlag, clientId, res.res, res.value, req_id);
            }
            // 释放连接
            rpcstubpool.returnResource(reqId, ci);
            // For example, a REQUEST_TOOFAST reply still returns whatever int the server put in
            // value, after the warning is logged.
            return res.value;
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(reqId, ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", reqId, logFlag, e);
            return DefaultValues.USER_STATE_ERROR;
        }
    }

    /**
     * 功能: 对应接口定义.
     */
    public List<String> getMsg(long reqId, String caller, String user, String startId, int quantity,
            String ext) {
        // Returns null when no client is available or TException is thrown. Otherwise it returns
        // the server's list for every result code, including NO_CONTENT.
        final String logFlag = "PMClient.getMsg";
        logger.info("[lid:{}][{}] >> user:{}", reqId, logFlag, user);
        RpcClientInfo<Client> ci = null;
        try {
            ci = getServiceClient(reqId);
            if (ci == null) {
                logger.warn(
                        "[lid:{}][{}]getServiceClient is null while getMsg(quantity:{}, startId:{}, user:{})  ",
                        reqId, logFlag, quantity, startId, user);
                return null;
            }
            // startId and quantity are passed straight to the server, so their meaning and valid
            // ranges are set there.
            ResListStr res = ci.getClient().getMsg(reqId, caller, user, startId, quantity, ext);
            JSONObject jExt = Utils.str2Json(reqId, res.ext);
            String req_id = null;
            if (jExt != null) {
                req_id = jExt.getString("reqid");
            }
            // NO_CONTENT gets its own info-level branch, so an empty mailbox is not logged as a
            // warning.
            if (ReturnValues.SUCCESS == res.res) {
                logger.debug("[lid:{}][{}] sucess! user:{}, result:{}, value:{}, request id:{}",
                        reqId, logFlag, user, res.res, res.value, req_id);
            } else if (ReturnValues.NO_CONTENT == res.res) {
                logger.info("[lid:{}][{}] no content! , user:{}, result:{}, value:{}, request id:{}", reqId, logFlag,
                        user, res.res, res.value, req_id);
            } else if(res.res == ReturnValues.REQUEST_TOOFAST) {
                logger.warn("[lid:{}][{}]network busy! user:{}, result:{}, request id:{}", reqId,
                        logFlag, user, res.res, req_id);
            } else {
                logger.warn(
                        "[lid:{}][{}] can't get msg, user:{}, result:{}, value:{}, request id:{}",
                        reqId, logFlag, user, res.res, res.value, req_id);
            }
            rpcstubpool.returnResource(reqId, ci);
            // Callers cannot tell a failure from NO_CONTENT by this return alone. Both pass
            // through whatever list the server set in value.
            return res.value;
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(reqId, ci);
            logger.warn(
                    "[lid:{}][{}]exception happened while getMsg(quantity:{}, startId:{}, user:{})  exception detailed:{}...",
                    reqId, logFlag, quantity, startId, user, e);
            return null;
        }
    }

    /**
     * 功能: 对应接口定义.
     */
    public Result<List<String>> sendMsg(long reqId, String caller, String msg,
            List<String> dstUsers, int sendMode, String ext) {
        // Never returns null. Every path builds a Result from a code, a request id, a message id,
        // the server's list and a reason looked up in err2reason. Failures that happen on this
        // side are always reported as INNER_ERROR with a null list.
        final String logFlag = "PMClient.sendMsg";
        logger.info("[lid:{}][{}] >> msg:{}, dstUsers:{}, sendMode:{}", reqId, logFlag, msg,
                dstUsers, sendMode);
        RpcClientInfo<Client> ci = null;
        // Both ids start at -1 and keep that value whenever no client is borrowed or the ext JSON
        // parses to null, so -1 in a Result means the server's ids were never read.
        long req_id = -1;
        long msg_id = -1;
        try {
            ci = getServiceClient(reqId);
            if (ci == null) {
                logger.warn(
                        "[lid:{}][{}] getServiceClient is null when sendMsg msg:{},user:{}",
                        reqId, logFlag, msg, dstUsers);
                // 获取连接的时候就失败了.
                return new Result<List<String>>(ReturnValues.INNER_ERROR, req_id, msg_id, null,
                        err2reason.get(ReturnValues.INNER_ERROR));
            }
            // The raw msg string is sent without change. The Message overload below builds this
            // string as JSON before making the same call.
            ResListStr res = ci.getClient().sendMsg(reqId, caller, msg, dstUsers, sendMode, ext);
            JSONObject jExt = Utils.str2Json(reqId, res.ext);
            if (jExt != null) {
                // fastjson's getLongValue returns 0 for a missing key. So an ext of {"reqid":12}
                // gives req_id 12 and msg_id 0, while a null parse leaves both at -1.
                req_id = jExt.getLongValue("reqid");
                msg_id = jExt.getLongValue("msgid");
            }
            if (res.res == ReturnValues.SUCCESS) {
                logger.debug("[lid:{}][{}] sendMsg success! result:{}, request id:{}", reqId,
                        logFlag, res.res, req_id);
            } else if(res.res == ReturnValues.REQUEST_TOOFAST){
                logger.warn("[lid:{}][{}]network busy! result:{}, value:{}, request id:{}", reqId,
                        logFlag, res.res, res.value, req_id);
            } else {
                logger.warn("[lid:{}][{}] sendMsg failed! result:{}, value:{}, request id:{}",
                        reqId, logFlag, res.res, res.value, req_id);
            }
            // The client goes back to the pool before the Result is built. The reason is looked up
            // by the server's code, so SUCCESS gives "Success" and an unmapped code gives a null
            // reason.
            rpcstubpool.returnResource(reqId, ci);
            // 系统错误码转换成明文错误原因
            return new Result<List<String>>(res.res, req_id, msg_id, res.value, err2reason.get(res.res));
        } catch (Exception e) {
            // This catches any Exception, not just TException. req_id and msg_id keep whatever
            // values they had been given before the failure.
            rpcstubpool.returnBrokenResource(reqId, ci);
            logger.warn(
                    "[lid:{}][{}]exception happened while sendMsg exception detailed:{}...", reqId,
                    logFlag, e);
            // An exception always produces INNER_ERROR with a null list and the reason "Inner
            // error", provided init has filled the map.
            return new Result<List<String>>(ReturnValues.INNER_ERROR, req_id, msg_id, null,
                    err2reason.get(ReturnValues.INNER_ERROR));
        }
    }
    
    /**
     * 功能: 对应接口定义.
     */
    public Result<List<String>> sendMsg(long reqId, String caller, Message msg,
            List<String> dstUsers, int sendMode, String ext) {
        // Behaves like the String overload except that the Message is first turned into JSON. A
        // failure while reading the Message is caught below and reported as INNER_ERROR.
        final String logFlag = "PMClient.sendMsg";
        logger.info("[lid:{}][{}] >> msg:{}, dstUsers:{}, sendMode:{}", reqId, logFlag, msg,
                dstUsers, sendMode);
        RpcClientInfo<Client> ci = null;
        long req_id = -1;
        long msg_id = -1;
        try {
            ci = getServiceClient(reqId);
            if (ci == null) {
                logger.warn(
                        "[lid:{}][{}] getServiceClient is null when sendMsg msg:{},user:{}",
                        reqId, logFlag, msg, dstUsers);
                // 获取连接的时候就失败了.
                return new Result<List<String>>(ReturnValues.INNER_ERROR, req_id, msg_id, null,
                        err2reason.get(ReturnValues.INNER_ERROR));
            }
            // The message is sent as a JSON object with the keys sid, con, exp and st, taken from
            // the Message getters. A null msg throws here, after a client is already borrowed, and
            // the catch returns that client as broken.
            JSONObject joMsg = new JSONObject();
            joMsg.put("sid", msg.getSid());
            joMsg.put("con", msg.getCon());
            joMsg.put("exp", msg.getExp());
            joMsg.put("st", msg.getSt());
            // client 请求
            ResListStr res = ci.getClient().sendMsg(reqId, caller, joMsg.toJSONString(), dstUsers, sendMode, ext);
            // Ids are read from the reply the same way as in the String overload: -1 if ext parses
            // to null, 0 for a missing key.
            JSONObject jExt = Utils.str2Json(reqId, res.ext);
            if (jExt != null) {
                req_id = jExt.getLongValue("reqid");
                msg_id = jExt.getLongValue("msgid");
            }
            if (res.res == ReturnValues.SUCCESS) {
                logger.debug("[lid:{}][{}] sendMsg success! result:{}, request id:{}", reqId,
                        logFlag, res.res, req_id);
            } else if(res.res == ReturnValues.REQUEST_TOOFAST){
                logger.warn("[lid:{}][{}]network busy! result:{}, value:{}, request id:{}", reqId,
                        logFlag, res.res, res.value, req_id);
            } else {
                logger.warn("[lid:{}][{}] sendMsg failed! result:{}, value:{}, request id:{}",
                        reqId, logFlag, res.res, res.value, req_id);
            }
            // The client is handed back before the Result is built from the server's code, ids,
            // list and mapped reason.
            rpcstubpool.returnResource(reqId, ci);
            // 系统错误码转换成明文错误原因
            return new Result<List<String>>(res.res, req_id, msg_id, res.value, err2reason.get(res.res));
        } catch (Exception e) {
            // Any exception, including one from building the JSON, ends here with INNER_ERROR.
            rpcstubpool.returnBrokenResource(reqId, ci);
            logger.warn(
                    "[lid:{}][{}]exception happened while sendMsg exception detailed:{}...", reqId,
                    logFlag, e);
            return new Result<List<String>>(ReturnValues.INNER_ERROR, req_id, msg_id, null,
                    err2reason.get(ReturnValues.INNER_ERROR));
        }
    }

    /**
     * 功能: 对应接口定义.
     */
    public long sendAMsg(long reqId, String caller, String msg, String dstUser, int sendMode,
            String ext) {
        // Sends to a single user and returns the server's long value only on SUCCESS.
        // REQUEST_TOOFAST, every other code, a missing client and any exception all return
        // DefaultValues.ERR_VALUE, so the cause can be found only in the logs.
        final String logFlag = "PMClient.sendAMsg";
        logger.info("[lid:{}][{}] >> msg:{}, dstUsers:{}, sendMode:{}", reqId, logFlag, msg,
                dstUser, sendMode);
        RpcClientInfo<Client> ci = null;
        try {
            ci = getServiceClient(reqId);
            if (ci == null) {
                logger.warn(
                        "[lid:{}][{}] getServiceClient is null when sendMsg msg:{},user:{}",
                        reqId, logFlag, msg, dstUser);
                return DefaultValues.ERR_VALUE;
            }
            // The request id from ext appears in log lines only; unlike sendMsg, no message id is
            // read.
            ResLong res = ci.getClient().sendAMsg(reqId, caller, msg, dstUser, sendMode, ext);
            JSONObject jExt = Utils.str2Json(reqId, res.ext);
            String req_id = null;
            if (jExt != null) {
                req_id = jExt.getString("reqid");
            }
            if (res.res == ReturnValues.SUCCESS) {
                logger.debug("[lid:{}][{}] result:{}, value:{}, request id:{}", reqId, logFlag,
                        res.res, res.value, req_id);
                // The success branch hands the client back itself before its early return, so the
                // shared return call below is reached only on failure codes.
                rpcstubpool.returnResource(reqId, ci);
                return res.value;
            } else if(res.res == ReturnValues.REQUEST_TOOFAST){
                logger.warn("[lid:{}][{}]network busy! result:{}, value:{}, request id:{}", reqId,
                        logFlag, res.res, res.value, req_id);
            } else {
                logger.warn(
                        "[lid:{}][{}] sendAMsg failed!, result:{}, value:{}, request id:{}",
                        reqId, logFlag, res.res, res.value, req_id);
            }
            // Reached only for non-SUCCESS codes. The client is still healthy and goes back to the
            // pool as usual.
            rpcstubpool.returnResource(reqId, ci);
            return DefaultValues.ERR_VALUE;
        } catch (Exception e) {
            rpcstubpool.returnBrokenResource(reqId, ci);
            logger.warn(
                    "[lid:{}][{}]exception happened while sendMsg exception detailed:{}...", reqId,
                    logFlag, e);
            return DefaultValues.ERR_VALUE;
        }
    }

    /**
     * 功能: 对应接口定义.
     */
    public long sendAMsg(long reqId, String caller, Message msg, String dstUser, int sendMode,
            String ext) {
        // Same rules as the String overload: the server's value only on SUCCESS, ERR_VALUE in
        // every other case.
        final String logFlag = "PMClient.sendAMsg";
        logger.info("[lid:{}][{}] >> msg:{}, dstUsers:{}, sendMode:{}", reqId, logFlag, msg,
                dstUser, sendMode);
        RpcClientInfo<Client> ci = null;
        try {
            ci = getServiceClient(reqId);
            if (ci == null) {
                logger.warn(
                        "[lid:{}][{}] getServiceClient is null when sendMsg msg:{},user:{}",
                        reqId, logFlag, msg, dstUser);
                return DefaultValues.ERR_VALUE;
            }
            // Builds the same four-key JSON (sid, con, exp, st) as the list-based sendMsg. A null
            // msg is caught below and returns ERR_VALUE.
            JSONObject joMsg = new JSONObject();
            joMsg.put("sid", msg.getSid());
            joMsg.put("con", msg.getCon());
            joMsg.put("exp", msg.getExp());
            joMsg.put("st", msg.getSt());
            // client 请求
            ResLong res = ci.getClient().sendAMsg(reqId, caller, joMsg.toJSONString(), dstUser, sendMode, ext);
            JSONObject jExt = Utils.str2Json(reqId, res.ext);
            String req_id = null;
            if (jExt != null) {
                req_id = jExt.getString("reqid");
            }
            if (res.res == ReturnValues.SUCCESS) {
                logger.debug("[lid:{}][{}] result:{}, value:{}, request id:{}", reqId, logFlag,
                        res.res, res.value, req_id);
                // Hands the client back before the early return on success.
                rpcstubpool.returnResource(reqId, ci);
                return res.value;
            } else if(res.res == ReturnValues.REQUEST_TOOFAST){
                logger.warn("[lid:{}][{}]network busy! result:{}, value:{}, request id:{}", reqId,
                        logFlag, res.res, res.value, req_id);
            } else {
                logger.warn(
                        "[lid:{}][{}] sendAMsg failed!, result:{}, value:{}, request id:{}",
                        reqId, logFlag, res.res, res.value, req_id);
            }
            // A non-success reply still returns the client as a good connection, since the call
            // itself completed.
            rpcstubpool.returnResource(reqId, ci);
            return DefaultValues.ERR_VALUE;
        } catch (Exception e) {
            rpcstubpool.returnBrokenResource(reqId, ci);
            logger.warn(
                    "[lid:{}][{}]exception happened while sendMsg exception detailed:{}...", reqId,
                    logFlag, e);
            return DefaultValues.ERR_VALUE;
        }
    }

    /**
     * 功能: 对应接口定义
     */
    public int delMsg(long reqId, String caller, String user, String startId, int quantity,
            String ext) {
        // Returns the server's int value for any result code, presumably a count given the
        // variable name. DELMSG_ERR_RETURNVALUE comes back only when no client is available or an
        // exception is thrown.
        final String logFlag = "PMClient.delMsg";
        logger.info("[lid:{}][{}] >> caller:{}, user:{}", reqId, logFlag, caller, user);
        RpcClientInfo<Client> ci = null;
        try {
            ci = getServiceClient(reqId);
            if (ci == null) {
                logger.warn(
                        "[lid:{}][{}]getServiceClient is null while delMsg(quantity:{}, startId:{}, user:{})",
                        reqId, logFlag, quantity, startId, user);
                return DefaultValues.DELMSG_ERR_RETURNVALUE;
            }
            // The user, startId and quantity are passed through unchecked; the server applies
            // them.
            ResInt delNum = ci.getClient().delMsg(reqId, caller, user, startId, quantity, ext);
            JSONObject jExt = Utils.str2Json(reqId, delNum.ext);
            String req_id = null;
            if (jExt != null) {
                req_id = jExt.getString("reqid");
            }
            if (delNum.res == ReturnValues.SUCCESS) {
                logger.debug("[lid:{}][{}] sucess! result:{}, value:{}, request id:{}", reqId,
                        logFlag, delNum.res, delNum.value, req_id);
            } else if(delNum.res == ReturnValues.REQUEST_TOOFAST){
                logger.warn("[lid:{}][{}]network busy! result:{}, value:{}, request id:{}", reqId,
                        logFlag, delNum.res, delNum.value, req_id);
            } else {
                logger.warn(
                        "[lid:{}][{}] delete message failed! result:{},value:{}, request id:{}",
                        reqId, logFlag, delNum.res, delNum.value, req_id);
            }
            rpcstubpool.returnResource(reqId, ci);
            // A failure code still returns delNum.value, so callers should not read it as a count
            // unless they know the server's convention for failures.
            return delNum.value;
        } catch (Exception e) {
            rpcstubpool.returnBrokenResource(reqId, ci);
            logger.warn(
                    "[lid:{}][{}]exception happened while delMsg(quantity:{}, startId:{}, user:{})  exception detailed:{}...",
                    reqId, logFlag, quantity, startId, user, e);
            return DefaultValues.DELMSG_ERR_RETURNVALUE;
        }
    }

    /**
     * 功能: 对应接口定义
     */
    public String echo(long reqId, String caller, String srcStr, String ext) {
        // Unlike the other request methods, it writes no entry log line. Null comes back when no
        // client is available or any exception is thrown; otherwise res.value is returned whatever
        // the code.
        final String logFlag = "PMClient.echo";
        RpcClientInfo<Client> ci = null;
        try {
            ci = getServiceClient(reqId);
            if (ci == null) {
                logger.warn(
                        "[lid:{}][{}]getServiceClient is null while echo(caller:{}, srcStr:{})",
                        reqId, logFlag, caller, srcStr);
                return null;
            }
            // The echoed string comes back in value together with the same result code and ext as
            // every other call.
            ResStr res = ci.getClient().echo(reqId, caller, srcStr, ext);
            JSONObject jExt = Utils.str2Json(reqId, res.ext);
            String req_id = null;
            if (jExt != null) {
                req_id = jExt.getString("reqid");
            }
            if (res.res == ReturnValues.SUCCESS) {
                logger.debug("[lid:{}][{}] sucess! result:{}, value:{}, request id:{}", reqId,
                        logFlag, res.res, res.value, req_id);
            } else if(res.res == ReturnValues.REQUEST_TOOFAST){
                logger.warn("[lid:{}][{}]network busy! result:{}, value:{}, request id:{}", reqId,
                        logFlag, res.res, res.value, req_id);
            } else {
                logger.warn(
                        "[lid:{}][{}]get echo failed! result:{}, value:{}, request id:{}",
                        reqId, logFlag, res.res, res.value, req_id);
            }
            rpcstubpool.returnResource(reqId, ci);
            return res.value;
        } catch (Exception e) {
            rpcstubpool.returnBrokenResource(reqId, ci);
            logger.warn(
                    "[lid:{}][{}]exception happened while echo(caller:{}, srcStr:{}})  exception detailed:{}...",
                    reqId, logFlag, caller, srcStr, e);
            return null;
        }
    }

    /**
     * 功能: 对应接口定义
     */
    public Map<String, String> checkBatchOnlineStatus(long reqId, String caller,
            List<String> dstUsers, String ext) {
        // The map is created before the client is borrowed, so both failure paths return an empty
        // map rather than null. A completed call returns the server's map instead, whatever the
        // result code.
        final String logFlag = "PMClient.checkBatchOnlineStatus";
        RpcClientInfo<Client> ci = null;
        logger.debug("[lid:{}][{}] >> dstUsers:{}", reqId, logFlag, dstUsers);
        Map<String, String> map = null;
        try {
            map = new HashMap<String, String>();
            // 获取连接
            ci = getServiceClient(reqId);
            if (ci == null) {// 连接获取结果null
                logger.warn("[lid:{}][{}] id:{} cann't get pushmanager Client", reqId, logFlag);
                // For example, if the pool is exhausted, the caller receives an empty map. That
                // looks the same as a successful query for an empty dstUsers list that yields no
                // entries.
                return map;
            }
            // Only TException is caught in this method.
            ResMapStrStr res = ci.getClient().checkBatchOnlineStatus(reqId, caller, dstUsers, ext);
            JSONObject jExt = Utils.str2Json(reqId, res.ext);
            String req_id = null;
            if (jExt != null) {
                req_id = jExt.getString("reqid");
            }
            if (res.res == ReturnValues.SUCCESS) {
                logger.debug("[lid:{}][{}] sucess! result:{}, request id:{}", reqId, logFlag,
                        res.value, req_id);
            } else if(res.res == ReturnValues.REQUEST_TOOFAST){
                logger.warn("[lid:{}][{}]network busy! result:{}, value:{}, request id:{}", reqId,
                        logFlag, res.res, res.value, req_id);
            } else {
                logger.warn("[lid:{}][{}] fail, result:{} value:{}, request id:{}", reqId,
                        logFlag, res.res, res.value, req_id);
            }
            // 释放连接
            rpcstubpool.returnResource(reqId, ci);
            // Returns the server's map reference directly, not the local map built above.
            return res.value;
        } catch (TException e) {
            rpcstubpool.returnBrokenResource(reqId, ci);
            logger.warn("[lid:{}][{}] exception happened! detail:{}", reqId, logFlag, e);
            // On TException, the client is returned as broken and the empty local map goes back.
            return map;
        }
    }
    
    /**
     * 功能: 对应接口定义.
     */
    public Result<Long> asyncSendMsg(long reqId, String caller, String msg,
            Set<String> dstUsers, int sendMode, String ext) {
        // Returns a Result on every path. Only "reqid" is read from ext, so msg_id stays -1 in
        // every Result this method builds. Failures on this side carry DefaultValues.ERR_VALUE as
        // the value.
        final String logFlag = "PMClient.asyncSendMsg";
        logger.info("[lid:{}][{}] >> msg:{}, dstUsers:{}, sendMode:{}", reqId, logFlag, msg,
                dstUsers, sendMode);
        RpcClientInfo<Client> ci = null;
        long req_id = -1;
        long msg_id = -1;
        try {
            ci = getServiceClient(reqId);
            if (ci == null) {
                logger.warn(
                        "[lid:{}][{}] getServiceClient is null when asyncSendMsg msg:{},user:{}",
                        reqId, logFlag, msg, dstUsers);
                // 获取连接的时候就失败了.
                return new Result<Long>(ReturnValues.INNER_ERROR, req_id, msg_id, DefaultValues.ERR_VALUE,
                        err2reason.get(ReturnValues.INNER_ERROR));
            }
            // Recipients are passed as a Set, so duplicate user ids are removed before the call.
            // The long returned in value is the server's reply to this asynchronous send.
            ResLong res = ci.getClient().asyncSendMsg(reqId, caller, msg, dstUsers, sendMode, ext);
            JSONObject jExt = Utils.str2Json(reqId, res.ext);
            if (jExt != null) {
                // getLongValue gives 0 when the key is missing and -1 stays when ext parses to
                // null.
                req_id = jExt.getLongValue("reqid");
            }
            if (ReturnValues.SUCCESS == res.res) {
                logger.debug("[lid:{}][{}] result:{}, value:{}, request id:{}", reqId, logFlag,
                        res.res, res.value, req_id);
            } else if(ReturnValues.REQUEST_TOOFAST == res.res){
                logger.warn("[lid:{}][{}]network busy! result:{}, value:{}, request id:{}", reqId,
                        logFlag, res.res, res.value, req_id);
            } else {
                logger.warn(
                        "[lid:{}][{}] asyncSendMsg failed!, result:{}, value:{}, request id:{}",
                        reqId, logFlag, res.res, res.value, req_id);
            }
            // The client goes back to the pool before the Result is built from the server's code,
            // value and mapped reason.
            rpcstubpool.returnResource(reqId, ci);
            // 系统错误码转换成明文错误原因
            return new Result<Long>(res.res, req_id, msg_id, res.value, err2reason.get(res.res));
        } catch (Exception e) {
            // Any exception maps to INNER_ERROR and ERR_VALUE. req_id keeps whatever value it had
            // by then.
            rpcstubpool.returnBrokenResource(reqId, ci);
            logger.warn(
                    "[lid:{}][{}]exception happened while asyncSendMsg exception detailed:{}...",
                    reqId, logFlag, e);
            return new Result<Long>(ReturnValues.INNER_ERROR, req_id, msg_id, DefaultValues.ERR_VALUE,
                    err2reason.get(ReturnValues.INNER_ERROR));
        }
    }
    
    /**
     * 功能: 对应接口定义.
     */
    public Result<Long> asyncSendMsg(long reqId, String caller, Message msg, Set<String> dstUsers,
            int sendMode, String ext) {
        // Same flow as the String overload. The Message is converted to JSON only after a client
        // has been borrowed.
        final String logFlag = "PMClient.asyncSendMsg";
        logger.info("[lid:{}][{}] >> msg:{}, dstUsers:{}, sendMode:{}", reqId, logFlag, msg,
                dstUsers, sendMode);
        RpcClientInfo<Client> ci = null;
        long req_id = -1;
        long msg_id = -1;
        try {
            ci = getServiceClient(reqId);
            if (ci == null) {
                logger.warn(
                        "[lid:{}][{}] getServiceClient is null when asyncSendMsg msg:{},user:{}",
                        reqId, logFlag, msg, dstUsers);
                // 获取连接的时候就失败了.
                return new Result<Long>(ReturnValues.INNER_ERROR, req_id, msg_id, DefaultValues.ERR_VALUE,
                        err2reason.get(ReturnValues.INNER_ERROR));
            }
            // client 请求
            JSONObject joMsg = new JSONObject();
            // Uses the same four JSON keys as the other Message overloads. An exception here is
            // caught below, and the already-borrowed client is returned as broken.
            joMsg.put("sid", msg.getSid());
            joMsg.put("con", msg.getCon());
            joMsg.put("exp", msg.getExp());
            joMsg.put("st", msg.getSt());
            // The JSON text goes out in the msg argument, so the server receives a string in both
            // overloads.
            ResLong res = ci.getClient().asyncSendMsg(reqId, caller, joMsg.toJSONString(), dstUsers, sendMode, ext);
            JSONObject jExt = Utils.str2Json(reqId, res.ext);
            if (jExt != null) {
                req_id = jExt.getLongValue("reqid");
            }
            if (ReturnValues.SUCCESS == res.res) {
                logger.debug("[lid:{}][{}] result:{}, value:{}, request id:{}", reqId, logFlag,
                        res.res, res.value, req_id);
            } else if(ReturnValues.REQUEST_TOOFAST == res.res){
                logger.warn("[lid:{}][{}]network busy! result:{}, value:{}, request id:{}", reqId,
                        logFlag, res.res, res.value, req_id);
            } else {
                logger.warn(
                        "[lid:{}][{}] asyncSendMsg failed!, result:{}, value:{}, request id:{}",
                        reqId, logFlag, res.res, res.value, req_id);
            }
            // msg_id is still -1 here because this method never reads "msgid".
            rpcstubpool.returnResource(reqId, ci);
            // 系统错误码转换成明文错误原因
            return new Result<Long>(res.res, req_id, msg_id, res.value, err2reason.get(res.res));
        } catch (Exception e) {
            rpcstubpool.returnBrokenResource(reqId, ci);
            logger.warn(
                    "[lid:{}][{}]exception happened while asyncSendMsg exception detailed:{}...",
                    reqId, logFlag, e);
            return new Result<Long>(ReturnValues.INNER_ERROR, req_id, msg_id, DefaultValues.ERR_VALUE,
                    err2reason.get(ReturnValues.INNER_ERROR));
        }
    }
    

    /**
     * 功能: 对应接口定义.
     */
    public Map<String, String> queryMsgStatus(long reqId, String caller, long msgId, String ext) {
        // Returns the server's map only on SUCCESS. REQUEST_TOOFAST, any other code, a missing
        // client and any exception all return null.
        final String logFlag = "PMClient.queryMsgStatus";
        logger.info("[lid:{}][{}] >> msgId:{}", reqId, logFlag, msgId);
        RpcClientInfo<Client> ci = null;
        try {
            ci = getServiceClient(reqId);
            if (ci == null) {
                logger.warn(
                        "[lid:{}][{}] getServiceClient is null when queryMsgStatus msgId:{}",
                        reqId, logFlag, msgId);
                return null;
            }
            // The msgId is sent as given; whether the value returned in a Result from asyncSendMsg
            // is what goes here depends on the server.
            ResMapStrStr res = ci.getClient().queryMsgStatus(reqId, caller, msgId, ext);
            JSONObject jExt = Utils.str2Json(reqId, res.ext);
            String req_id = null;
            if (jExt != null) {
                req_id = jExt.getString("reqid");
            }
            if (ReturnValues.SUCCESS == res.res) {
                logger.debug("[lid:{}][{}] result:{}, value:{}, request id:{}", reqId, logFlag,
                        res.res, res.value, req_id);
                // The success branch hands the client back before its early return.
                rpcstubpool.returnResource(reqId, ci);
                return res.value;
            } else if(ReturnValues.REQUEST_TOOFAST == res.res){
                logger.warn("[lid:{}][{}]network busy! result:{}, value:{}, request id:{}", reqId,
                        logFlag, res.res, res.value, req_id);
            } else {
                logger.warn(
                        "[lid:{}][{}] queryMsgStatus failed!, result:{}, value:{}, request id:{}",
                        reqId, logFlag, res.res, res.value, req_id);
            }
            // The client goes back to the pool as healthy, but the failure is reported to the
            // caller only as null.
            rpcstubpool.returnResource(reqId, ci);
            return null;
        } catch (Exception e) {
            rpcstubpool.returnBrokenResource(reqId, ci);
            logger.warn(
                    "[lid:{}][{}]exception happened while queryMsgStatus exception detailed:{}...",
                    reqId, logFlag, e);
            return null;
        }
    }

    /**
     * 功能: 关闭client.
     * 
     * @param reqId
     */
    public void shutDown(long reqId) {
        // Does nothing if init was never called or the pool is already shut down. The pool field
        // is cleared only after destroy succeeds, so a failed destroy leaves it set and a later
        // call can try again. After a successful shutdown, init must run again before any request
        // method.
        final String logFlag = "PMClient.shutDown";
        if (rpcstubpool == null) {
            return;
        }
        try {
            // If destroy throws, the exception is logged and not rethrown, so the caller cannot
            // tell from this method whether shutdown succeeded.
            rpcstubpool.destroy(reqId);
            rpcstubpool = null;
        } catch (Exception ex) {
            logger.error("[lid:{}][{}]exception happened while shutting down rpcstubpool...",
                    reqId, logFlag);
        }
    }
}
