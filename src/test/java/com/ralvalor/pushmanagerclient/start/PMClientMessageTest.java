/*
 * Starts one PushManagerStandIn server in threaded-selector mode for the whole class and builds a
 * fresh PMClient on it before each test. The tests cover three cases: message status across a send
 * and a delete, parameter errors for an empty recipient list or an empty client id, and a repeated
 * shutDown. All tests share the server, so messages queued in one test stay in its memory for the
 * others.
 */
package com.ralvalor.pushmanagerclient.start;

import com.ralvalor.pushmanager.standin.PushManagerStandIn;
import com.ralvalor.pushmanagerclient.common.DefaultValues;
import com.ralvalor.pushmanagerclient.common.ReturnValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.server.TServer;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Message status, parameter errors and shutDown, against a stand-in push manager in mode 3.
 */
public class PMClientMessageTest {

    /**
     * The host comes from the pushmanager.host system property. The test run must set it to an
     * address the server listens on.
     */
    private static final String THRIFT_HOST = System.getProperty("pushmanager.host");
    private static final int THRIFT_PORT = 5819;
    private static TServer server;

    private long reqId = -1;
    private PMClient pmclient;

    @BeforeClass
    public static void startServer() throws Exception {
        // This is started once in @BeforeClass and stopped in @AfterClass, so every test talks to
        // the same server state.
        server = PushManagerStandIn.start(THRIFT_PORT, DefaultValues.SERVER_MODE_THREADEDSELECTOR);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void init() {
        pmclient = new PMClient(THRIFT_HOST, THRIFT_PORT);
        Assert.assertTrue(pmclient.init(reqId));
    }

    @Test
    public void test_queryMsgStatus() {
        Message msg = new Message.Builder().sid("xdja/d/10001/im").con("hello").build();
        List<String> dstUsers = Arrays.asList("xdja/d/76001/im", "xdja/d/76002/im");
        Result<List<String>> sent = pmclient.sendMsg(reqId, "test", msg, dstUsers, 2, null);
        Assert.assertEquals(ReturnValues.SUCCESS, sent.getErrcode());

        Map<String, String> expected = new HashMap<String, String>();
        expected.put("xdja/d/76001/im", "queued");
        expected.put("xdja/d/76002/im", "queued");
        // Right after the send, both recipients are reported as queued under the message id that
        // sendMsg returned.
        Assert.assertEquals(expected, pmclient.queryMsgStatus(reqId, "test", sent.getMsgId(), null));

        // With a null startId, delMsg removes up to 10 of this user's queued messages, oldest
        // first. Only one is queued, so it returns 1, and only that recipient's status turns to
        // deleted.
        Assert.assertEquals(1, pmclient.delMsg(reqId, "test", "xdja/d/76001/im", null, 10, null));
        expected.put("xdja/d/76001/im", "deleted");
        Assert.assertEquals(expected, pmclient.queryMsgStatus(reqId, "test", sent.getMsgId(), null));

        // An id 1000 past the one just sent has not been issued, so there is no status for it and
        // the client answers null.
        Assert.assertNull(pmclient.queryMsgStatus(reqId, "test", sent.getMsgId() + 1000, null));
    }

    @Test
    public void test_parameterError() {
        // This String overload of sendMsg gets an empty recipient list, which must come back as a
        // parameter error with its matching reason text.
        Result<List<String>> res = pmclient.sendMsg(reqId, "test", "{\"con\":\"hello\"}",
                new ArrayList<String>(), 2, null);
        Assert.assertEquals(ReturnValues.PARAMETER_ERROR, res.getErrcode());
        Assert.assertEquals(DefaultValues.RES_PARAMETER_ERROR, res.getReason());

        // An empty client id is answered with the USER_CLIENTID_ERROR state, not with an
        // exception.
        Assert.assertEquals(DefaultValues.USER_CLIENTID_ERROR,
                pmclient.checkOnlineStatus(reqId, "test", "", null));
    }

    @Test
    public void test_shutDown() {
        pmclient.shutDown(reqId);
        // The test reads the package-visible rpcstubpool field directly. The second shutDown must
        // leave it null and must not throw.
        Assert.assertNull(pmclient.rpcstubpool);
        pmclient.shutDown(reqId);
        Assert.assertNull(pmclient.rpcstubpool);
    }
}
