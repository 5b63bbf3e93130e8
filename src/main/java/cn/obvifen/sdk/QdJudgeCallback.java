/*
 * Receives the channel switch reply code and flags from QdJudgeManager.
 */
package cn.obvifen.sdk;

// 渠道开关结果回调（主线程）
public interface QdJudgeCallback {
	void callback(int resultCode, QdChannelSwitchResult result);
}
