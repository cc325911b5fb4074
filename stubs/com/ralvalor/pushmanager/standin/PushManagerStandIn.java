package com.ralvalor.pushmanager.standin;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pushmanager.stub.PushManagerStub;
import com.ralvalor.pushmanager.thrift.datatype.ResInt;
import com.ralvalor.pushmanager.thrift.datatype.ResListStr;
import com.ralvalor.pushmanager.thrift.datatype.ResLong;
import com.ralvalor.pushmanager.thrift.datatype.ResMapStrStr;
import com.ralvalor.pushmanager.thrift.datatype.ResStr;
import com.ralvalor.pushmanagerclient.common.DefaultValues;
import com.ralvalor.pushmanagerclient.common.ReturnValues;
import com.ralvalor.pushmanagerclient.common.Utils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.server.TNonblockingServer;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.server.TThreadedSelectorServer;
import org.apache.thrift.transport.TNonblockingServerSocket;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * STAND-IN for the push manager server, which can't be had here: it serves PushManagerStub on
 * this machine's loopback address in one of the three server modes of DefaultValues and keeps
 * every message in memory. Not part of the library.
 *
 * Usage: PushManagerStandIn port mode [online client id ...]
 */
public class PushManagerStandIn implements PushManagerStub.Iface, PushManagerStub.AsyncIface {

    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

    private final int port;
    private final Set<String> online;
    private long lastMsgId = 0;
    private final Map<Long, JSONObject> messages = new HashMap<Long, JSONObject>();
    // message id -> recipient -> "queued" / "deleted"
    private final Map<Long, Map<String, String>> status = new HashMap<Long, Map<String, String>>();
    private final Map<String, TreeSet<Long>> queues = new HashMap<String, TreeSet<Long>>();

    public PushManagerStandIn(int port, Collection<String> online) {
        this.port = port;
        this.online = new HashSet<String>(online);
    }

    /** Builds the server for the mode (1 thread pool, 2 nonblocking, 3 threaded selector). */
    public static TServer create(int port, int mode, String... online) throws TTransportException {
        PushManagerStandIn pm = new PushManagerStandIn(port, Arrays.asList(online));
        InetSocketAddress address = new InetSocketAddress(HOST, port);
        if (mode == DefaultValues.SERVER_MODE_THREAD_POOL) {
            return new TThreadPoolServer(new TThreadPoolServer.Args(new TServerSocket(address))
                    .processor(new PushManagerStub.Processor<PushManagerStandIn>(pm))
                    .maxWorkerThreads(DefaultValues.THRIFT_THREAD_NUM_WORKER));
        }
        PushManagerStub.AsyncProcessor<PushManagerStandIn> processor =
                new PushManagerStub.AsyncProcessor<PushManagerStandIn>(pm);
        if (mode == DefaultValues.SERVER_MODE_NONBLOCK) {
            return new TNonblockingServer(new TNonblockingServer.Args(
                    new TNonblockingServerSocket(address)).processor(processor));
        }
        if (mode == DefaultValues.SERVER_MODE_THREADEDSELECTOR) {
            return new TThreadedSelectorServer(new TThreadedSelectorServer.Args(
                    new TNonblockingServerSocket(address)).processor(processor)
                    .selectorThreads(DefaultValues.THRIFT_THREAD_NUM_LISTENER)
                    .workerThreads(DefaultValues.THRIFT_THREAD_NUM_WORKER));
        }
        throw new IllegalArgumentException("mode must be 1, 2 or 3: " + mode);
    }

    /** Serves on a daemon thread and returns once the server takes calls; stop() ends it. */
    public static TServer start(int port, int mode, String... online) throws Exception {
        final TServer server = create(port, mode, online);
        Thread thread = new Thread(server::serve, "pushmanager-standin");
        thread.setDaemon(true);
        thread.start();
        while (!server.isServing()) {
            Thread.sleep(10);
        }
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                Arrays.copyOfRange(args, 2, args.length));
        System.out.println("push manager stand-in serving on " + HOST + ":" + args[0] + ", mode "
                + args[1] + ", online " + Arrays.toString(Arrays.copyOfRange(args, 2, args.length)));
        Thread.currentThread().join();
    }

    private static String ext(long reqId, Long msgId) {
        JSONObject ext = new JSONObject();
        ext.put("reqid", reqId);
        if (msgId != null) {
            ext.put("msgid", msgId);
        }
        return ext.toJSONString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public ResStr getServer(long reqId, String caller, String clientId, String ext) {
        if (isEmpty(clientId)) {
            return new ResStr().with(ReturnValues.PARAMETER_ERROR, null, ext(reqId, null));
        }
        JSONObject location = new JSONObject();
        location.put("host", HOST);
        location.put("port", port);
        location.put("key", UUID.nameUUIDFromBytes(clientId.getBytes(StandardCharsets.UTF_8)).toString());
        return new ResStr().with(ReturnValues.SUCCESS, location.toJSONString(), ext(reqId, null));
    }

    public synchronized ResInt checkOnlineStatus(long reqId, String caller, String clientId, String ext) {
        if (isEmpty(clientId)) {
            return new ResInt().with(ReturnValues.PARAMETER_ERROR, DefaultValues.USER_CLIENTID_ERROR, ext(reqId, null));
        }
        int state = online.contains(clientId) ? DefaultValues.USER_STATE_ONLINE : DefaultValues.USER_STATE_OFFLINE;
        return new ResInt().with(ReturnValues.SUCCESS, state, ext(reqId, null));
    }

    public synchronized ResMapStrStr checkBatchOnlineStatus(long reqId, String caller, List<String> dstUsers, String ext) {
        Map<String, String> states = new HashMap<String, String>();
        if (dstUsers == null || dstUsers.isEmpty()) {
            return new ResMapStrStr().with(ReturnValues.PARAMETER_ERROR, states, ext(reqId, null));
        }
        for (String user : dstUsers) {
            states.put(user, String.valueOf(online.contains(user)
                    ? DefaultValues.USER_STATE_ONLINE : DefaultValues.USER_STATE_OFFLINE));
        }
        return new ResMapStrStr().with(ReturnValues.SUCCESS, states, ext(reqId, null));
    }

    public ResStr echo(long reqId, String caller, String srcStr, String ext) {
        return new ResStr().with(ReturnValues.SUCCESS, srcStr, ext(reqId, null));
    }

    /** The user's queued message ids from startId on (null: from the first), oldest first. */
    private Iterator<Long> queued(String user, String startId) {
        TreeSet<Long> queue = queues.get(user);
        if (queue == null) {
            return new ArrayList<Long>().iterator();
        }
        return (startId == null ? queue : queue.tailSet(Long.parseLong(startId))).iterator();
    }

    public synchronized ResListStr getMsg(long reqId, String caller, String user, String startId, int quantity, String ext) {
        List<String> found = new ArrayList<String>();
        try {
            for (Iterator<Long> it = queued(user, startId); it.hasNext() && found.size() < quantity;) {
                long id = it.next();
                JSONObject msg = (JSONObject) messages.get(id).clone();
                long exp = msg.containsKey("exp") ? msg.getLongValue("exp") : -1;
                if (exp < 0 || msg.getLongValue("st") + exp >= System.currentTimeMillis()) {
                    msg.put("id", id);
                    found.add(msg.toJSONString());
                }
            }
        } catch (NumberFormatException e) {
            return new ResListStr().with(ReturnValues.PARAMETER_ERROR, found, ext(reqId, null));
        }
        int res = found.isEmpty() ? ReturnValues.NO_CONTENT : ReturnValues.SUCCESS;
        return new ResListStr().with(res, found, ext(reqId, null));
    }

    public synchronized ResInt delMsg(long reqId, String caller, String user, String startId, int quantity, String ext) {
        int deleted = 0;
        try {
            for (Iterator<Long> it = queued(user, startId); it.hasNext() && deleted < quantity; deleted++) {
                status.get(it.next()).put(user, "deleted");
                it.remove();
            }
        } catch (NumberFormatException e) {
            return new ResInt().with(ReturnValues.PARAMETER_ERROR, 0, ext(reqId, null));
        }
        return new ResInt().with(ReturnValues.SUCCESS, deleted, ext(reqId, null));
    }

    /** Queues msg for each recipient; returns the new message id, or null when msg is no JSON object. */
    private Long queue(String msg, Collection<String> dstUsers, List<String> notQueued) {
        JSONObject json = Utils.str2Json(-1, msg);
        if (json == null) {
            return null;
        }
        long id = ++lastMsgId;
        Map<String, String> recipients = new LinkedHashMap<String, String>();
        for (String user : dstUsers) {
            if (isEmpty(user)) {
                notQueued.add(user);
                continue;
            }
            if (!queues.containsKey(user)) {
                queues.put(user, new TreeSet<Long>());
            }
            queues.get(user).add(id);
            recipients.put(user, "queued");
        }
        messages.put(id, json);
        status.put(id, recipients);
        return id;
    }

    public synchronized ResListStr sendMsg(long reqId, String caller, String msg, List<String> dstUsers, int sendMode, String ext) {
        List<String> notQueued = new ArrayList<String>();
        Long id = dstUsers == null || dstUsers.isEmpty() ? null : queue(msg, dstUsers, notQueued);
        if (id == null) {
            return new ResListStr().with(ReturnValues.PARAMETER_ERROR, notQueued, ext(reqId, null));
        }
        return new ResListStr().with(ReturnValues.SUCCESS, notQueued, ext(reqId, id));
    }

    public synchronized ResLong sendAMsg(long reqId, String caller, String msg, String dstUser, int sendMode, String ext) {
        Long id = isEmpty(dstUser) ? null : queue(msg, Arrays.asList(dstUser), new ArrayList<String>());
        if (id == null) {
            return new ResLong().with(ReturnValues.PARAMETER_ERROR, DefaultValues.ERR_VALUE, ext(reqId, null));
        }
        return new ResLong().with(ReturnValues.SUCCESS, id, ext(reqId, id));
    }

    public synchronized ResLong asyncSendMsg(long reqId, String caller, String msg, Set<String> dstUsers, int sendMode, String ext) {
        Long id = dstUsers == null || dstUsers.isEmpty() ? null : queue(msg, dstUsers, new ArrayList<String>());
        if (id == null) {
            return new ResLong().with(ReturnValues.PARAMETER_ERROR, DefaultValues.ERR_VALUE, ext(reqId, null));
        }
        return new ResLong().with(ReturnValues.SUCCESS, id, ext(reqId, id));
    }

    public synchronized ResMapStrStr queryMsgStatus(long reqId, String caller, long msgId, String ext) {
        if (!status.containsKey(msgId)) {
            return new ResMapStrStr().with(ReturnValues.NO_CONTENT, null, ext(reqId, null));
        }
        return new ResMapStrStr().with(ReturnValues.SUCCESS, new HashMap<String, String>(status.get(msgId)), ext(reqId, msgId));
    }

    // The nonblocking servers call these; each answers at once with the blocking call's result.

    public void getServer(long reqId, String caller, String clientId, String ext, AsyncMethodCallback<ResStr> resultHandler) {
        resultHandler.onComplete(getServer(reqId, caller, clientId, ext));
    }

    public void checkOnlineStatus(long reqId, String caller, String clientId, String ext, AsyncMethodCallback<ResInt> resultHandler) {
        resultHandler.onComplete(checkOnlineStatus(reqId, caller, clientId, ext));
    }

    public void checkBatchOnlineStatus(long reqId, String caller, List<String> dstUsers, String ext, AsyncMethodCallback<ResMapStrStr> resultHandler) {
        resultHandler.onComplete(checkBatchOnlineStatus(reqId, caller, dstUsers, ext));
    }

    public void echo(long reqId, String caller, String srcStr, String ext, AsyncMethodCallback<ResStr> resultHandler) {
        resultHandler.onComplete(echo(reqId, caller, srcStr, ext));
    }

    public void getMsg(long reqId, String caller, String user, String startId, int quantity, String ext, AsyncMethodCallback<ResListStr> resultHandler) {
        resultHandler.onComplete(getMsg(reqId, caller, user, startId, quantity, ext));
    }

    public void delMsg(long reqId, String caller, String user, String startId, int quantity, String ext, AsyncMethodCallback<ResInt> resultHandler) {
        resultHandler.onComplete(delMsg(reqId, caller, user, startId, quantity, ext));
    }

    public void sendMsg(long reqId, String caller, String msg, List<String> dstUsers, int sendMode, String ext, AsyncMethodCallback<ResListStr> resultHandler) {
        resultHandler.onComplete(sendMsg(reqId, caller, msg, dstUsers, sendMode, ext));
    }

    public void sendAMsg(long reqId, String caller, String msg, String dstUser, int sendMode, String ext, AsyncMethodCallback<ResLong> resultHandler) {
        resultHandler.onComplete(sendAMsg(reqId, caller, msg, dstUser, sendMode, ext));
    }

    public void asyncSendMsg(long reqId, String caller, String msg, Set<String> dstUsers, int sendMode, String ext, AsyncMethodCallback<ResLong> resultHandler) {
        resultHandler.onComplete(asyncSendMsg(reqId, caller, msg, dstUsers, sendMode, ext));
    }

    public void queryMsgStatus(long reqId, String caller, long msgId, String ext, AsyncMethodCallback<ResMapStrStr> resultHandler) {
        resultHandler.onComplete(queryMsgStatus(reqId, caller, msgId, ext));
    }
}
