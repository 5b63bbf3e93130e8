package cn.obvifen.sdk.entity;

/**
 * 加密 JSON 通道回复的公共部分；resultCode 为 0 表示成功。
 */
public class Result {
	/**
	 * Filled by field name, so a reply without resultCode leaves 0, which reads as success.
	 */
	public int resultCode;
}
