/*
 * Provides one static helper that turns reply text into a fastjson JSONObject, using the request
 * id only to tag the warning log.
 */
package com.ralvalor.pushmanagerclient.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
	private static Logger logger = LoggerFactory.getLogger(Utils.class);

	/**
	 * 功能: 字符串转JSONObject
	 * 
	 * @return str为null或不是JSON对象时返回null
	 */
	public static JSONObject str2Json(long reqId, String str) {
		if (str == null) {
			return null;
		}
		try {
			// Any exception from parsing is caught, logged at warn together with the raw text, and
			// turned into a null return.
			return JSON.parseObject(str);
		} catch (Exception e) {
			logger.warn("[lid:{}][Utils.str2Json] not a json object:{}", reqId, str);
			return null;
		}
	}
}
