/*
 * Checks that when nothing listens on the port, each PMClient call answers with its error value
 * instead of throwing. The error value may be null, an error code, ERR_VALUE or an empty
 * collection.
 */
package com.ralvalor.pushmanagerclient.start;

import com.ralvalor.pushmanagerclient.common.DefaultValues;
import com.ralvalor.pushmanagerclient.common.ReturnValues;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Every call against a port where nothing listens answers its error value, never an exception.
 */
public class PMClientUnreachableTest {

    private static final String THRIFT_HOST = System.getProperty("pushmanager.host");

    @Test
    public void test_serverUnreachable() throws Exception {
        long reqId = -1;
        int port;
        // Binding port 0 lets the system choose a free port. Closing the socket at once leaves
        // that port with no listener for the calls below.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        PMClient pmclient = new PMClient(THRIFT_HOST, port);
        // Only the error values of the calls below are asserted; the result of init is not.
        pmclient.init(reqId);
        String msg = "{\"con\":\"hello\"}";
        List<String> users = Arrays.asList("xdja/d/78001/im");

        // getserver answers null when it cannot reach the server.
        Assert.assertNull(pmclient.getserver(reqId, "test", "xdja/d/750013", null));
        Assert.assertEquals(DefaultValues.USER_STATE_ERROR,
                pmclient.checkOnlineStatus(reqId, "test", "xdja/d/750013", null));
        // sendMsg reports the connection failure as INNER_ERROR with its matching reason text,
        // rather than as a parameter error.
        Result<List<String>> sent = pmclient.sendMsg(reqId, "test", msg, users, 2, null);
        Assert.assertEquals(ReturnValues.INNER_ERROR, sent.getErrcode());
        Assert.assertEquals(DefaultValues.RES_INNER_ERROR, sent.getReason());
        Assert.assertEquals(DefaultValues.ERR_VALUE,
                pmclient.sendAMsg(reqId, "test", msg, users.get(0), 2, null));
        Assert.assertEquals(ReturnValues.INNER_ERROR, pmclient.asyncSendMsg(reqId, "test", msg,
                new HashSet<String>(users), 2, null).getErrcode());
        Assert.assertNull(pmclient.getMsg(reqId, "test", users.get(0), null, 10, null));
        Assert.assertEquals(DefaultValues.DELMSG_ERR_RETURNVALUE, pmclient.delMsg(reqId, "test", users.get(0), null, 10, null));
        Assert.assertNull(pmclient.echo(reqId, "test", "helo", null));
        // Batch status answers an empty collection here, not null.
        Assert.assertTrue(pmclient.checkBatchOnlineStatus(reqId, "test", users, null).isEmpty());
        Assert.assertNull(pmclient.queryMsgStatus(reqId, "test", 1, null));
        // shutDown after failed calls must not throw either.
        pmclient.shutDown(reqId);
    }
}
