/*
 * Hashes strings with MD5 and signs parameter maps. buildSign copies the map into a TreeMap, so
 * the signature does not depend on the caller's map order.
 */
package cn.obvifen.sdk.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class Md5 {

	/**
	 * UTF-8 字节的 MD5，32 位小写十六进制；null 按空串处理。
	 */
	public static String md5Digest(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes exactly two lowercase hex digits, so the result is always 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 签名：按 key 排序拼成 k=v&k=v（跳过 null 值，与 GetDataImpl.buildInfo 同形），末尾接上 key 后取 MD5。
	 */
	public static String buildSign(Map<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			// Example: {b=2, a=1} with key K gives "a=1&b=2K" before hashing; the key is appended
			// with no separator.
			sb.append(e.getKey()).append("=").append(e.getValue());
		}
		return md5Digest(sb.append(key).toString());
	}
}
