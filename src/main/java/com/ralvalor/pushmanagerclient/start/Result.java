/*
 * Holds one call outcome that is fixed at construction: every field is set in the constructor, and
 * only getters follow. There is a getter for each field except reqId, which is visible only
 * through toString.
 */
package com.ralvalor.pushmanagerclient.start;

/**
 * 功能: 请求结果, 包含错误码、请求id、消息id、返回值及错误原因.
 */
public class Result<T> {
	private int errcode;
	private long reqId;
	private long msgId;
	private T value;
	private String reason;

	public Result(int errcode, long reqId, long msgId, T value, String reason) {
		this.errcode = errcode;
		this.reqId = reqId;
		this.msgId = msgId;
		this.value = value;
		this.reason = reason;
	}

	public int getErrcode() {
		return errcode;
	}

	public long getMsgId() {
		return msgId;
	}

	public T getValue() {
		return value;
	}

	public String getReason() {
		return reason;
	}

	@Override
	public String toString() {
		// All five fields are printed, so this is what the example's output lines show.
		return "Result [errcode=" + errcode + ", reqId=" + reqId + ", msgId=" + msgId + ", value="
				+ value + ", reason=" + reason + "]";
	}
}
