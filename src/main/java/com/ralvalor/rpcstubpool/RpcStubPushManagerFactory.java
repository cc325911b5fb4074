/*
 * Tells commons-pool2 how to open, check and close connections to the push manager. create opens a
 * socket with the configured timeout, wraps it in a framed transport for the two nonblocking
 * server modes, and builds a binary-protocol client on top. validateObject reports whether that
 * transport is still open, and destroyObject closes it. The pool calls these methods; each
 * connection is held as an RpcClientInfo, so the transport stays reachable for the check and the
 * close.
 */
package com.ralvalor.rpcstubpool;

import com.ralvalor.pushmanager.stub.PushManagerStub;
import com.ralvalor.pushmanagerclient.common.DefaultValues;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

/**
 * 功能: 产生到push manager的连接. 非阻塞模式(SERVER_MODE_NONBLOCK,
 * SERVER_MODE_THREADEDSELECTOR)的服务端要求framed transport.
 */
public class RpcStubPushManagerFactory
		extends BasePooledObjectFactory<RpcClientInfo<PushManagerStub.Client>> {
	private final String host;
	private final int port;
	private final int serverMode;
	private final int timeout;

	public RpcStubPushManagerFactory(String host, int port, int serverMode, int timeout) {
		this.host = host;
		this.port = port;
		this.serverMode = serverMode;
		this.timeout = timeout;
	}

	@Override
	public RpcClientInfo<PushManagerStub.Client> create() throws Exception {
		TTransport transport = new TSocket(host, port, timeout);
		// Nonblocking Thrift servers read length-framed messages, so the client must frame for
		// those two modes. Any other mode, such as the thread pool one, gets the bare socket.
		if (serverMode == DefaultValues.SERVER_MODE_NONBLOCK
				|| serverMode == DefaultValues.SERVER_MODE_THREADEDSELECTOR) {
			transport = new TFramedTransport(transport);
		}
		// The transport is opened here, so a failed connect throws out of create and the pool
		// never stores an unopened connection.
		transport.open();
		return new RpcClientInfo<PushManagerStub.Client>(
				new PushManagerStub.Client(new TBinaryProtocol(transport)), transport);
	}

	@Override
	public PooledObject<RpcClientInfo<PushManagerStub.Client>> wrap(
			RpcClientInfo<PushManagerStub.Client> client) {
		return new DefaultPooledObject<RpcClientInfo<PushManagerStub.Client>>(client);
	}

	@Override
	public boolean validateObject(PooledObject<RpcClientInfo<PushManagerStub.Client>> p) {
		// This checks only local socket state and sends nothing to the server.
		return p.getObject().getTransport().isOpen();
	}

	@Override
	public void destroyObject(PooledObject<RpcClientInfo<PushManagerStub.Client>> p) {
		p.getObject().getTransport().close();
	}
}
