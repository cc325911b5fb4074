/*
 * Defines the push manager's Thrift service in three roles that share one set of args and result
 * structs. Client turns each Iface call into one named request: it fills an args struct by
 * position through with, sends it, reads the reply into a result struct and returns that struct's
 * success field. Processor maps each method name to a function that builds an empty args struct
 * for the server to read, calls the matching Iface method and wraps the return value in a result
 * struct. AsyncProcessor does the same for AsyncIface, passing the answer through the handler from
 * getResultHandler. The order of the values in Client's with calls, the order of the fields in the
 * args structs and the field reads in the server lambdas must agree.
 */
package com.ralvalor.pushmanager.stub;

import com.ralvalor.pushmanager.thrift.datatype.ResInt;
import com.ralvalor.pushmanager.thrift.datatype.ResListStr;
import com.ralvalor.pushmanager.thrift.datatype.ResLong;
import com.ralvalor.pushmanager.thrift.datatype.ResMapStrStr;
import com.ralvalor.pushmanager.thrift.datatype.ResStr;
import com.ralvalor.pushmanager.thrift.datatype.ThriftStruct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.ProcessFunction;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseAsyncProcessor;
import org.apache.thrift.TBaseProcessor;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.server.AbstractNonblockingServer.AsyncFrameBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The push manager's Thrift service: the blocking client, the processor for blocking servers, the
 * asynchronous processor for nonblocking servers, and the args and result struct of each call.
 */
@SuppressWarnings({"rawtypes", "serial"})
public class PushManagerStub {

  // Blocking form of the service. Each of the ten methods takes reqId and caller first and ext
  // last, and returns one of the Res* reply structs.
  public interface Iface {
    ResStr getServer(long reqId, String caller, String clientId, String ext) throws TException;
    ResInt checkOnlineStatus(long reqId, String caller, String clientId, String ext) throws TException;
    ResMapStrStr checkBatchOnlineStatus(long reqId, String caller, List<String> dstUsers, String ext) throws TException;
    ResStr echo(long reqId, String caller, String srcStr, String ext) throws TException;
    ResListStr getMsg(long reqId, String caller, String user, String startId, int quantity, String ext) throws TException;
    ResInt delMsg(long reqId, String caller, String user, String startId, int quantity, String ext) throws TException;
    ResListStr sendMsg(long reqId, String caller, String msg, List<String> dstUsers, int sendMode, String ext) throws TException;
    ResLong sendAMsg(long reqId, String caller, String msg, String dstUser, int sendMode, String ext) throws TException;
    ResLong asyncSendMsg(long reqId, String caller, String msg, Set<String> dstUsers, int sendMode, String ext) throws TException;
    ResMapStrStr queryMsgStatus(long reqId, String caller, long msgId, String ext) throws TException;
  }

  // The same ten calls as Iface, but each one returns nothing and delivers its reply through the
  // resultHandler passed as its last argument.
  public interface AsyncIface {
    void getServer(long reqId, String caller, String clientId, String ext, AsyncMethodCallback<ResStr> resultHandler) throws TException;
    void checkOnlineStatus(long reqId, String caller, String clientId, String ext, AsyncMethodCallback<ResInt> resultHandler) throws TException;
    void checkBatchOnlineStatus(long reqId, String caller, List<String> dstUsers, String ext, AsyncMethodCallback<ResMapStrStr> resultHandler) throws TException;
    void echo(long reqId, String caller, String srcStr, String ext, AsyncMethodCallback<ResStr> resultHandler) throws TException;
    void getMsg(long reqId, String caller, String user, String startId, int quantity, String ext, AsyncMethodCallback<ResListStr> resultHandler) throws TException;
    void delMsg(long reqId, String caller, String user, String startId, int quantity, String ext, AsyncMethodCallback<ResInt> resultHandler) throws TException;
    void sendMsg(long reqId, String caller, String msg, List<String> dstUsers, int sendMode, String ext, AsyncMethodCallback<ResListStr> resultHandler) throws TException;
    void sendAMsg(long reqId, String caller, String msg, String dstUser, int sendMode, String ext, AsyncMethodCallback<ResLong> resultHandler) throws TException;
    void asyncSendMsg(long reqId, String caller, String msg, Set<String> dstUsers, int sendMode, String ext, AsyncMethodCallback<ResLong> resultHandler) throws TException;
    void queryMsgStatus(long reqId, String caller, long msgId, String ext, AsyncMethodCallback<ResMapStrStr> resultHandler) throws TException;
  }

  // Each method is one request followed by one blocking read of its reply on the protocol given to
  // the constructor, so a call returns only after its answer has been read.
  public static class Client extends TServiceClient implements Iface {
    public Client(TProtocol prot) {
      super(prot);
    }

    /**
     * Writes the args under the method name, then blocks in receiveBase until the reply has been
     * read into result. A reply sent as an exception message surfaces as a TApplicationException
     * thrown from receiveBase. The returned object is the same result instance that was passed in,
     * now filled.
     */
    private <R extends ThriftStruct> R call(String method, ThriftStruct args, R result) throws TException {
      sendBase(method, args);
      receiveBase(result, method);
      return result;
    }

    public ResStr getServer(long reqId, String caller, String clientId, String ext) throws TException {
      // success comes back null if the reply had no field 0. That happens when the server's Iface
      // returned null: with stores the null, and ThriftStruct.write leaves null fields out.
      return call("getServer", new getServer_args().with(reqId, caller, clientId, ext), new getServer_result()).success;
    }

    public ResInt checkOnlineStatus(long reqId, String caller, String clientId, String ext) throws TException {
      return call("checkOnlineStatus", new checkOnlineStatus_args().with(reqId, caller, clientId, ext), new checkOnlineStatus_result()).success;
    }

    public ResMapStrStr checkBatchOnlineStatus(long reqId, String caller, List<String> dstUsers, String ext) throws TException {
      // with(reqId, caller, dstUsers, ext) fills fields 1 to 4 of checkBatchOnlineStatus_args in
      // that order. If two values of different types are swapped, Field.set throws
      // IllegalArgumentException before anything is sent.
      return call("checkBatchOnlineStatus", new checkBatchOnlineStatus_args().with(reqId, caller, dstUsers, ext), new checkBatchOnlineStatus_result()).success;
    }

    public ResStr echo(long reqId, String caller, String srcStr, String ext) throws TException {
      return call("echo", new echo_args().with(reqId, caller, srcStr, ext), new echo_result()).success;
    }

    public ResListStr getMsg(long reqId, String caller, String user, String startId, int quantity, String ext) throws TException {
      // startId may be null, as the example passes it. A null field is left out of the request,
      // while quantity, being an int, is always written, 0 included.
      return call("getMsg", new getMsg_args().with(reqId, caller, user, startId, quantity, ext), new getMsg_result()).success;
    }

    public ResInt delMsg(long reqId, String caller, String user, String startId, int quantity, String ext) throws TException {
      return call("delMsg", new delMsg_args().with(reqId, caller, user, startId, quantity, ext), new delMsg_result()).success;
    }

    public ResListStr sendMsg(long reqId, String caller, String msg, List<String> dstUsers, int sendMode, String ext) throws TException {
      // dstUsers goes out as a Thrift list of strings, so its order and any duplicates reach the
      // server unchanged.
      return call("sendMsg", new sendMsg_args().with(reqId, caller, msg, dstUsers, sendMode, ext), new sendMsg_result()).success;
    }

    public ResLong sendAMsg(long reqId, String caller, String msg, String dstUser, int sendMode, String ext) throws TException {
      // dstUser is a single STRING field 4, so each request names one recipient.
      return call("sendAMsg", new sendAMsg_args().with(reqId, caller, msg, dstUser, sendMode, ext), new sendAMsg_result()).success;
    }

    public ResLong asyncSendMsg(long reqId, String caller, String msg, Set<String> dstUsers, int sendMode, String ext) throws TException {
      // Here dstUsers is a Set and goes out as a Thrift set. The receiving ThriftStruct.read
      // collects it into a HashSet, so the order of the users is not kept.
      return call("asyncSendMsg", new asyncSendMsg_args().with(reqId, caller, msg, dstUsers, sendMode, ext), new asyncSendMsg_result()).success;
    }

    public ResMapStrStr queryMsgStatus(long reqId, String caller, long msgId, String ext) throws TException {
      // msgId is written as an I64 field with id 3.
      return call("queryMsgStatus", new queryMsgStatus_args().with(reqId, caller, msgId, ext), new queryMsgStatus_result()).success;
    }
  }

  /** Answers each call through the Iface it is given, for the thread-pool server. */
  public static class Processor<I extends Iface> extends TBaseProcessor<I> {
    /**
     * Each Processor gets its own table from functions(). TBaseProcessor looks up the incoming
     * method name in that table to find the function to run.
     */
    public Processor(I iface) {
      super(iface, Processor.<I>functions());
    }

    /**
     * Reads one args struct's fields and invokes the matching Iface method. With it, a single
     * generic add can register every method from a lambda.
     */
    private interface Call<I, A> {
      Object apply(I iface, A args) throws TException;
    }

    /**
     * Registers one ProcessFunction under method; a second registration with the same name
     * replaces the first. For each request the server takes an empty args instance, has it read
     * from the wire, then asks getResult for the struct to write back.
     */
    private static <I extends Iface, A extends ThriftStruct> void add(Map<String, ProcessFunction<I, ? extends TBase>> map,
        String method, final Class<A> argsClass, final Class<? extends ThriftStruct> resultClass, final Call<I, A> call) {
      map.put(method, new ProcessFunction<I, A>(method) {
        // Not one-way, so the server writes a reply message for these calls.
        protected boolean isOneway() {
          return false;
        }

        public A getEmptyArgsInstance() {
          // This is called once per request, so each call reads into its own fresh args object.
          return newInstance(argsClass);
        }

        public TBase getResult(I iface, A args) throws TException {
          // with(Object) puts the Iface's return value into the first declared field of a new
          // result instance. Every result class in this stub declares only success, so success is
          // the field that gets set, and its type must match the method's return type or Field.set
          // throws.
          return newInstance(resultClass).with(call.apply(iface, args));
        }
      });
    }

    /**
     * Uses the public no-argument constructor, which every args and result class here has
     * implicitly. Reflection failures are rethrown as an unchecked IllegalStateException, because
     * getEmptyArgsInstance cannot throw checked exceptions.
     */
    private static <T> T newInstance(Class<T> c) {
      try {
        return c.newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }

    /**
     * The explicit type witness on each add fixes A to one args class, so the lambda's a exposes
     * that class's fields. Each key must match the method string that Client passes to call, for
     * example "getServer", or the server will not find the function.
     */
    private static <I extends Iface> Map<String, ProcessFunction<I, ? extends TBase>> functions() {
      Map<String, ProcessFunction<I, ? extends TBase>> map = new HashMap<String, ProcessFunction<I, ? extends TBase>>();
      // Each lambda reads the fields in the same order in which Client passes them to with.
      Processor.<I, getServer_args>add(map, "getServer", getServer_args.class, getServer_result.class, (i, a) -> i.getServer(a.reqId, a.caller, a.clientId, a.ext));
      Processor.<I, checkOnlineStatus_args>add(map, "checkOnlineStatus", checkOnlineStatus_args.class, checkOnlineStatus_result.class, (i, a) -> i.checkOnlineStatus(a.reqId, a.caller, a.clientId, a.ext));
      Processor.<I, checkBatchOnlineStatus_args>add(map, "checkBatchOnlineStatus", checkBatchOnlineStatus_args.class, checkBatchOnlineStatus_result.class, (i, a) -> i.checkBatchOnlineStatus(a.reqId, a.caller, a.dstUsers, a.ext));
      Processor.<I, echo_args>add(map, "echo", echo_args.class, echo_result.class, (i, a) -> i.echo(a.reqId, a.caller, a.srcStr, a.ext));
      Processor.<I, getMsg_args>add(map, "getMsg", getMsg_args.class, getMsg_result.class, (i, a) -> i.getMsg(a.reqId, a.caller, a.user, a.startId, a.quantity, a.ext));
      Processor.<I, delMsg_args>add(map, "delMsg", delMsg_args.class, delMsg_result.class, (i, a) -> i.delMsg(a.reqId, a.caller, a.user, a.startId, a.quantity, a.ext));
      Processor.<I, sendMsg_args>add(map, "sendMsg", sendMsg_args.class, sendMsg_result.class, (i, a) -> i.sendMsg(a.reqId, a.caller, a.msg, a.dstUsers, a.sendMode, a.ext));
      Processor.<I, sendAMsg_args>add(map, "sendAMsg", sendAMsg_args.class, sendAMsg_result.class, (i, a) -> i.sendAMsg(a.reqId, a.caller, a.msg, a.dstUser, a.sendMode, a.ext));
      Processor.<I, asyncSendMsg_args>add(map, "asyncSendMsg", asyncSendMsg_args.class, asyncSendMsg_result.class, (i, a) -> i.asyncSendMsg(a.reqId, a.caller, a.msg, a.dstUsers, a.sendMode, a.ext));
      Processor.<I, queryMsgStatus_args>add(map, "queryMsgStatus", queryMsgStatus_args.class, queryMsgStatus_result.class, (i, a) -> i.queryMsgStatus(a.reqId, a.caller, a.msgId, a.ext));
      return map;
    }
  }

  /**
   * Answers each call through the AsyncIface it is given, for the nonblocking servers; each
   * function hands its answer to the matching *Callback class.
   */
  public static class AsyncProcessor<I extends AsyncIface> extends TBaseAsyncProcessor<I> {
    static final Logger LOGGER = LoggerFactory.getLogger(AsyncProcessor.class.getName());

    public AsyncProcessor(I iface) {
      super(iface, AsyncProcessor.<I>functions());
    }

    /**
     * Each function is keyed by the name its constructor passed to super, as read back through
     * getMethodName.
     */
    private static <I extends AsyncIface> Map<String, AsyncProcessFunction<I, ? extends TBase, ?>> functions() {
      Map<String, AsyncProcessFunction<I, ? extends TBase, ?>> map = new HashMap<String, AsyncProcessFunction<I, ? extends TBase, ?>>();
      // A raw array lets the ten differently typed functions share one array and go into the map
      // without generic checks.
      AsyncProcessFunction[] functions = {new getServer<I>(), new checkOnlineStatus<I>(), new checkBatchOnlineStatus<I>(),
          new echo<I>(), new getMsg<I>(), new delMsg<I>(), new sendMsg<I>(), new sendAMsg<I>(), new asyncSendMsg<I>(), new queryMsgStatus<I>()};
      for (AsyncProcessFunction f : functions) {
        map.put(f.getMethodName(), f);
      }
      return map;
    }

    /** The functions below differ only in their types; none is one-way. */
    abstract static class Function<I, T, R> extends AsyncProcessFunction<I, T, R> {
      Function(String method) {
        super(method);
      }

      protected boolean isOneway() {
        return false;
      }
    }

    /**
     * For each request TBaseAsyncProcessor reads into the empty args instance, obtains the result
     * handler bound to this frame buffer and sequence id, then calls start. start unpacks the args
     * and hands them, along with that handler, to the AsyncIface method of the same name, which
     * answers through the handler.
     */
    public static class getServer<I extends AsyncIface> extends Function<I, getServer_args, ResStr> {
      public getServer() { super("getServer"); }
      public getServer_args getEmptyArgsInstance() { return new getServer_args(); }
      public AsyncMethodCallback<ResStr> getResultHandler(AsyncFrameBuffer fb, int seqid) { return new GetServerCallback(this, this, fb, seqid); }
      public void start(I iface, getServer_args a, AsyncMethodCallback<ResStr> handler) throws TException { iface.getServer(a.reqId, a.caller, a.clientId, a.ext, handler); }
    }

    public static class checkOnlineStatus<I extends AsyncIface> extends Function<I, checkOnlineStatus_args, ResInt> {
      public checkOnlineStatus() { super("checkOnlineStatus"); }
      public checkOnlineStatus_args getEmptyArgsInstance() { return new checkOnlineStatus_args(); }
      public AsyncMethodCallback<ResInt> getResultHandler(AsyncFrameBuffer fb, int seqid) { return new CheckOnlineStatusCallback(this, this, fb, seqid); }
      public void start(I iface, checkOnlineStatus_args a, AsyncMethodCallback<ResInt> handler) throws TException { iface.checkOnlineStatus(a.reqId, a.caller, a.clientId, a.ext, handler); }
    }

    public static class checkBatchOnlineStatus<I extends AsyncIface> extends Function<I, checkBatchOnlineStatus_args, ResMapStrStr> {
      public checkBatchOnlineStatus() { super("checkBatchOnlineStatus"); }
      public checkBatchOnlineStatus_args getEmptyArgsInstance() { return new checkBatchOnlineStatus_args(); }
      public AsyncMethodCallback<ResMapStrStr> getResultHandler(AsyncFrameBuffer fb, int seqid) { return new CheckBatchOnlineStatusCallback(this, this, fb, seqid); }
      /**
       * dstUsers arrives as the ArrayList that ThriftStruct.read built.
       */
      public void start(I iface, checkBatchOnlineStatus_args a, AsyncMethodCallback<ResMapStrStr> handler) throws TException { iface.checkBatchOnlineStatus(a.reqId, a.caller, a.dstUsers, a.ext, handler); }
    }

    public static class echo<I extends AsyncIface> extends Function<I, echo_args, ResStr> {
      public echo() { super("echo"); }
      public echo_args getEmptyArgsInstance() { return new echo_args(); }
      public AsyncMethodCallback<ResStr> getResultHandler(AsyncFrameBuffer fb, int seqid) { return new EchoCallback(this, this, fb, seqid); }
      public void start(I iface, echo_args a, AsyncMethodCallback<ResStr> handler) throws TException { iface.echo(a.reqId, a.caller, a.srcStr, a.ext, handler); }
    }

    public static class getMsg<I extends AsyncIface> extends Function<I, getMsg_args, ResListStr> {
      public getMsg() { super("getMsg"); }
      public getMsg_args getEmptyArgsInstance() { return new getMsg_args(); }
      public AsyncMethodCallback<ResListStr> getResultHandler(AsyncFrameBuffer fb, int seqid) { return new GetMsgCallback(this, this, fb, seqid); }
      public void start(I iface, getMsg_args a, AsyncMethodCallback<ResListStr> handler) throws TException { iface.getMsg(a.reqId, a.caller, a.user, a.startId, a.quantity, a.ext, handler); }
    }

    public static class delMsg<I extends AsyncIface> extends Function<I, delMsg_args, ResInt> {
      public delMsg() { super("delMsg"); }
      public delMsg_args getEmptyArgsInstance() { return new delMsg_args(); }
      public AsyncMethodCallback<ResInt> getResultHandler(AsyncFrameBuffer fb, int seqid) { return new DelMsgCallback(this, this, fb, seqid); }
      public void start(I iface, delMsg_args a, AsyncMethodCallback<ResInt> handler) throws TException { iface.delMsg(a.reqId, a.caller, a.user, a.startId, a.quantity, a.ext, handler); }
    }

    public static class sendMsg<I extends AsyncIface> extends Function<I, sendMsg_args, ResListStr> {
      public sendMsg() { super("sendMsg"); }
      public sendMsg_args getEmptyArgsInstance() { return new sendMsg_args(); }
      public AsyncMethodCallback<ResListStr> getResultHandler(AsyncFrameBuffer fb, int seqid) { return new SendMsgCallback(this, this, fb, seqid); }
      public void start(I iface, sendMsg_args a, AsyncMethodCallback<ResListStr> handler) throws TException { iface.sendMsg(a.reqId, a.caller, a.msg, a.dstUsers, a.sendMode, a.ext, handler); }
    }

    public static class sendAMsg<I extends AsyncIface> extends Function<I, sendAMsg_args, ResLong> {
      public sendAMsg() { super("sendAMsg"); }
      public sendAMsg_args getEmptyArgsInstance() { return new sendAMsg_args(); }
      public AsyncMethodCallback<ResLong> getResultHandler(AsyncFrameBuffer fb, int seqid) { return new SendAMsgCallback(this, this, fb, seqid); }
      public void start(I iface, sendAMsg_args a, AsyncMethodCallback<ResLong> handler) throws TException { iface.sendAMsg(a.reqId, a.caller, a.msg, a.dstUser, a.sendMode, a.ext, handler); }
    }

    public static class asyncSendMsg<I extends AsyncIface> extends Function<I, asyncSendMsg_args, ResLong> {
      public asyncSendMsg() { super("asyncSendMsg"); }
      public asyncSendMsg_args getEmptyArgsInstance() { return new asyncSendMsg_args(); }
      public AsyncMethodCallback<ResLong> getResultHandler(AsyncFrameBuffer fb, int seqid) { return new AsyncSendMsgCallback(this, this, fb, seqid); }
      /**
       * dstUsers arrives as a HashSet built by ThriftStruct.read.
       */
      public void start(I iface, asyncSendMsg_args a, AsyncMethodCallback<ResLong> handler) throws TException { iface.asyncSendMsg(a.reqId, a.caller, a.msg, a.dstUsers, a.sendMode, a.ext, handler); }
    }

    public static class queryMsgStatus<I extends AsyncIface> extends Function<I, queryMsgStatus_args, ResMapStrStr> {
      public queryMsgStatus() { super("queryMsgStatus"); }
      public queryMsgStatus_args getEmptyArgsInstance() { return new queryMsgStatus_args(); }
      public AsyncMethodCallback<ResMapStrStr> getResultHandler(AsyncFrameBuffer fb, int seqid) { return new QueryMsgStatusCallback(this, this, fb, seqid); }
      public void start(I iface, queryMsgStatus_args a, AsyncMethodCallback<ResMapStrStr> handler) throws TException { iface.queryMsgStatus(a.reqId, a.caller, a.msgId, a.ext, handler); }
    }
  }

  // The args and result structs; fields in the order of the call's arguments (see ThriftStruct).

  public static class getServer_args extends ThriftStruct { public long reqId; public String caller; public String clientId; public String ext; }
  // success is Thrift field 0, by the rule in ThriftStruct.id. A reply's field 0 is read here only
  // if it is a STRUCT, and it is then built as a ResStr.
  public static class getServer_result extends ThriftStruct { public ResStr success; }

  // Fields 1 to 4 are reqId as I64, then caller, clientId and ext as STRING.
  public static class checkOnlineStatus_args extends ThriftStruct { public long reqId; public String caller; public String clientId; public String ext; }
  public static class checkOnlineStatus_result extends ThriftStruct { public ResInt success; }

  // dstUsers is field 3, written with LIST as its wire type and STRING as its element type.
  public static class checkBatchOnlineStatus_args extends ThriftStruct { public long reqId; public String caller; public List<String> dstUsers; public String ext; }
  public static class checkBatchOnlineStatus_result extends ThriftStruct { public ResMapStrStr success; }

  public static class echo_args extends ThriftStruct { public long reqId; public String caller; public String srcStr; public String ext; }
  public static class echo_result extends ThriftStruct { public ResStr success; }

  // quantity is index 4, so its id is 5, and its wire type is I32. ext is id 6.
  public static class getMsg_args extends ThriftStruct { public long reqId; public String caller; public String user; public String startId; public int quantity; public String ext; }
  public static class getMsg_result extends ThriftStruct { public ResListStr success; }

  public static class delMsg_args extends ThriftStruct { public long reqId; public String caller; public String user; public String startId; public int quantity; public String ext; }
  public static class delMsg_result extends ThriftStruct { public ResInt success; }

  // dstUsers is field 4 as LIST, and sendMode is field 5 as I32.
  public static class sendMsg_args extends ThriftStruct { public long reqId; public String caller; public String msg; public List<String> dstUsers; public int sendMode; public String ext; }
  public static class sendMsg_result extends ThriftStruct { public ResListStr success; }

  public static class sendAMsg_args extends ThriftStruct { public long reqId; public String caller; public String msg; public String dstUser; public int sendMode; public String ext; }
  public static class sendAMsg_result extends ThriftStruct { public ResLong success; }

  // Unlike sendMsg_args, field 4 here is a SET, and a peer sending a LIST under id 4 would have it
  // skipped.
  public static class asyncSendMsg_args extends ThriftStruct { public long reqId; public String caller; public String msg; public Set<String> dstUsers; public int sendMode; public String ext; }
  public static class asyncSendMsg_result extends ThriftStruct { public ResLong success; }

  // msgId is field 3 as I64, the only args struct in which that id holds a long.
  public static class queryMsgStatus_args extends ThriftStruct { public long reqId; public String caller; public long msgId; public String ext; }
  public static class queryMsgStatus_result extends ThriftStruct { public ResMapStrStr success; }
}
