package cn.obvifen.sdk;

// 渠道开关：openlog_flags 为 "1" 时开启 SDK 日志上传，请求失败或未给出时为 "0"
public class QdChannelSwitchResult {
	/**
	 * QdJudgeManager fills this on its worker thread before posting it.
	 */
	public String openlog_flags = "0";
}
