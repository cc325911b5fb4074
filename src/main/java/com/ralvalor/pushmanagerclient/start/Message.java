/*
 * A push message holding a source id, send time, expiry and JSON-like content. It is built either
 * through setters or through the nested Builder, whose values the constructor copies into the four
 * fields.
 */
package com.ralvalor.pushmanagerclient.start;

public class Message {
	/*
     * 消息包含的字段
     */
    private String sid;        // 源逻辑ID
    private long st;           // 发送时间
    private long exp;          // 消息过期时间(ms)
    private String con;        // 消息内容(JSONObject LIKE)
    
    public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public long getSt() {
		return st;
	}

	public void setSt(long st) {
		this.st = st;
	}

	public long getExp() {
		return exp;
	}

	public void setExp(long exp) {
		this.exp = exp;
	}

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}


	public static class Builder {
		private String sid = null;
		/**
		 * The default time is read when the Builder is created, not when build() runs, so a
		 * Builder kept for a while stamps an older time unless st() is called.
		 */
		private long st = System.currentTimeMillis();//默认为当前时间
		private long exp = -1;//默认为永不过期
		private String con = null;

		/**
		 *  @param str 源ID
		 **/
		public Builder sid(String str) {
			sid = str;
			return this;
		}
		
		public Builder st(long val) {
			st = val;
			return this;
		}
		
		public Builder exp(long val) {
			exp = val;
			return this;
		}
		
		public Builder con(String val) {
			con = val;
			return this;
		}
		
		/**
		 * Each build() makes a new Message from the Builder's current values, so one Builder can
		 * produce several messages.
		 */
		public Message build() {
			return new Message(this);
		}
	}
	
	public Message(Builder builder) {
		sid = builder.sid;
		st = builder.st;
		exp = builder.exp;
		con = builder.con;
	}
}
