package com.obvifen.service;

/**
 * 客服(webus)服务地址
 */
class QdUrlEnvSet {
	/**
	 * HOST ends with a slash, so the paths below are appended without one.
	 */
	private static final String HOST = "http://service.example/";

	/** 客服开关查询，回复 {"status":"1"} 为开 */
	static String getStatusUrl() {
		return HOST + "api/webus_status.php";
	}

	/** 客服聊天页 */
	static String getChatUrl() {
		return HOST + "webus/chat.php";
	}
}
