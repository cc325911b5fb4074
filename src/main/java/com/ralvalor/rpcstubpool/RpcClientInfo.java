/*
 * Pairs a Thrift client with the transport it was built on, so pool code can check or close the
 * connection without going through the client.
 */
package com.ralvalor.rpcstubpool;

import org.apache.thrift.transport.TTransport;

/**
 * 功能: 池中的一个连接, 即rpc client及其transport.
 */
public class RpcClientInfo<T> {
	private final T client;
	private final TTransport transport;

	public RpcClientInfo(T client, TTransport transport) {
		this.client = client;
		this.transport = transport;
	}

	public T getClient() {
		return client;
	}

	public TTransport getTransport() {
		return transport;
	}
}
