/*
 * Runs one pass over the push manager client calls from the command line and prints each answer. A
 * single client is built from the host and port arguments and used for every call: init, server
 * lookup and online check, then a send to two users, then fetch and delete for the first of them,
 * then a status query on the message id the send returned, and finally shutDown. Every call shares
 * one request id and caller name.
 */
package com.ralvalor.pushmanagerclient.example;

import com.ralvalor.pushmanagerclient.start.Message;
import com.ralvalor.pushmanagerclient.start.PMClient;
import com.ralvalor.pushmanagerclient.start.Result;

import java.util.Arrays;
import java.util.List;

/**
 * Example: runs each PMClient call once against a push manager and prints what it answers.
 *
 * Usage: PushClientExample host port
 */
public class PushClientExample {

    public static void main(String[] args) {
        long reqId = 1;
        String caller = "PushClientExample";
        String clientId = "xdja/d/750013";
        List<String> dstUsers = Arrays.asList("xdja/d/75002/im", "xdja/d/75003/im");

        // No length check is made on args, so fewer than two arguments ends in
        // ArrayIndexOutOfBoundsException, and a non-numeric port ends in NumberFormatException.
        PMClient pmclient = new PMClient(args[0], Integer.parseInt(args[1]));
        System.out.println("init: " + pmclient.init(reqId));
        System.out.println("getserver: " + pmclient.getserver(reqId, caller, clientId, null));
        System.out.println("checkOnlineStatus: "
                + pmclient.checkOnlineStatus(reqId, caller, clientId, null));

        Message msg = new Message.Builder().sid("xdja/d/10001/im").con("hello").build();
        Result<List<String>> sent = pmclient.sendMsg(reqId, caller, msg, dstUsers, 2, null);
        System.out.println("sendMsg: " + sent);
        String user = dstUsers.get(0);
        System.out.println("getMsg " + user + ": "
                + pmclient.getMsg(reqId, caller, user, null, 10, null));
        System.out.println("delMsg " + user + ": "
                + pmclient.delMsg(reqId, caller, user, null, 10, null));
        // The message id comes from the sendMsg result, so this query has to run after the send.
        System.out.println("queryMsgStatus " + sent.getMsgId() + ": "
                + pmclient.queryMsgStatus(reqId, caller, sent.getMsgId(), null));

        pmclient.shutDown(reqId);
        System.out.println("shutDown: done");
    }
}
