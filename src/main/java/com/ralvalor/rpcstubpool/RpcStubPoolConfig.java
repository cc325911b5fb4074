/*
 * Adds setters that map a connection count onto maxTotal and a wait in milliseconds onto the
 * Duration form of maxWait.
 */
package com.ralvalor.rpcstubpool;

import java.time.Duration;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * 功能: rpc stub连接池配置.
 */
@SuppressWarnings("rawtypes")
public class RpcStubPoolConfig extends GenericObjectPoolConfig {

	/** 最大连接数 */
	public void setMaxActive(int maxActive) {
		setMaxTotal(maxActive);
	}

	/** 获取连接时的最长等待时间(ms) */
	public void setMaxWait(long maxWaitMillis) {
		setMaxWait(Duration.ofMillis(maxWaitMillis));
	}
}
