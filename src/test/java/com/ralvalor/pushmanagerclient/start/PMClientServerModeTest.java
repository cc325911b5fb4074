/*
 * Checks one send-then-fetch round trip against a PushManagerStandIn in the thread-pool mode and
 * in the nonblocking mode. Each test starts its own server on its own port, so the two modes never
 * share message state.
 */
package com.ralvalor.pushmanagerclient.start;

import com.ralvalor.pushmanager.standin.PushManagerStandIn;
import com.ralvalor.pushmanagerclient.common.DefaultValues;
import com.ralvalor.rpcstubpool.RpcStubPoolConfig;

import java.util.List;

import org.apache.thrift.server.TServer;
import org.junit.Assert;
import org.junit.Test;

/**
 * The connection modes other than the default: each client talks to a stand-in in its mode.
 */
public class PMClientServerModeTest {

    private static final String THRIFT_HOST = System.getProperty("pushmanager.host");

    private long reqId = -1;

    private void roundTrip(int port, int serverMode) throws Exception {
        TServer server = PushManagerStandIn.start(port, serverMode);
        try {
            // This constructor passes the server mode, so the client frames its transport or not
            // to match the server. It also takes a default pool config and a timeout of 2000.
            PMClient pmclient = new PMClient(THRIFT_HOST, port, serverMode,
                    new RpcStubPoolConfig(), 2000);
            Assert.assertTrue(pmclient.init(reqId));
            String user = "xdja/d/77001/im";
            long msgId = pmclient.sendAMsg(reqId, "test", "{\"con\":\"hello\"}", user, 2, null);
            Assert.assertNotEquals(DefaultValues.ERR_VALUE, msgId);
            // A fresh server holds only this message for the user, so exactly one comes back, and
            // its JSON carries the id that sendAMsg returned.
            List<String> msgs = pmclient.getMsg(reqId, "test", user, null, 10, null);
            Assert.assertEquals(1, msgs.size());
            Assert.assertTrue(msgs.get(0).contains("\"id\":" + msgId));
            pmclient.shutDown(reqId);
        } finally {
            // Stopping in finally ends the server even when an assertion fails, so its port is
            // released for later tests.
            server.stop();
        }
    }

    @Test
    public void test_threadPool() throws Exception {
        roundTrip(5820, DefaultValues.SERVER_MODE_THREAD_POOL);
    }

    @Test
    public void test_nonblock() throws Exception {
        roundTrip(5821, DefaultValues.SERVER_MODE_NONBLOCK);
    }
}
