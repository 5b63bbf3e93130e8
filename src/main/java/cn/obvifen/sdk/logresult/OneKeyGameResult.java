/*
 * Holds the userName and password of a reply on top of what Result carries.
 */
package cn.obvifen.sdk.logresult;

import cn.obvifen.sdk.entity.Result;

// 由 JsonUtil.parseJSonObjectNotShortName 按字段名从回复中填充
public class OneKeyGameResult extends Result {

	public String userName;
	public String password;
}
