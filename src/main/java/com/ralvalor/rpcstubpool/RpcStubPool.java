/*
 * Wraps a commons-pool2 GenericObjectPool that is built from a caller-supplied factory and config,
 * and hands pooled objects out and takes them back. init must succeed before any other call,
 * because pool stays null until then. Each method takes reqId, but reqId only tags the warning log
 * lines in init and returnBrokenResource.
 */
package com.ralvalor.rpcstubpool;

import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能: rpc stub连接池.
 */
public class RpcStubPool<T> {
	private static Logger logger = LoggerFactory.getLogger(RpcStubPool.class);

	private GenericObjectPool<T> pool = null;

	/**
	 * 功能: 初始化连接池
	 * 
	 * @return 是否成功
	 */
	@SuppressWarnings("unchecked")
	public boolean init(long reqId, RpcStubPoolConfig config, PooledObjectFactory<T> factory) {
		try {
			// RpcStubPoolConfig extends the raw GenericObjectPoolConfig, so passing it here is an
			// unchecked conversion; that is why the method suppresses the warning.
			pool = new GenericObjectPool<T>(factory, config);
			return true;
		} catch (Exception e) {
			// The failure is logged and swallowed, so the caller learns of it only through the
			// false result.
			logger.warn("[lid:{}][RpcStubPool.init] exception happened! detail:\n{}", reqId, e);
			return false;
		}
	}

	/**
	 * 功能: 从池中获取一个连接, 获取不到时抛出异常
	 */
	public T getResource(long reqId) throws Exception {
		// With commons-pool2 defaults, this blocks up to maxWait when every object is lent out and
		// then throws.
		return pool.borrowObject();
	}

	/**
	 * 功能: 归还连接
	 */
	public void returnResource(long reqId, T resource) {
		pool.returnObject(resource);
	}

	/**
	 * 功能: 归还已损坏的连接, 连接被销毁; resource为null时什么也不做
	 */
	public void returnBrokenResource(long reqId, T resource) {
		if (resource == null) {
			return;
		}
		try {
			// invalidateObject takes the object out of the pool and lets the factory destroy it,
			// so it is never lent again.
			pool.invalidateObject(resource);
		} catch (Exception e) {
			logger.warn("[lid:{}][RpcStubPool.returnBrokenResource] exception happened! detail:\n{}",
					reqId, e);
		}
	}

	/**
	 * 功能: 关闭连接池
	 */
	public void destroy(long reqId) {
		pool.close();
	}
}
