/*
 * Encrypts and decrypts byte arrays with one built-in key in ECB mode with PKCS5 padding. Encrypt
 * lets exceptions reach its caller, while Decrypt logs them and returns null, so its callers must
 * check for null.
 */
package cn.obvifen.sdk.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密 JSON 通道（GetDataImpl.doRequest）的 AES/ECB/PKCS5Padding，固定 16 字节密钥。
 */
public class Aes {

	private static final byte[] KEY = "ObvifenSdkAesKey".getBytes();

	public static byte[] Encrypt(byte[] data) throws Exception {
		// A new Cipher per call, since a Cipher instance holds state and is not thread-safe.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return cipher.doFinal(data);
	}

	/**
	 * 解密失败返回 null（调用处不捕获异常）。
	 */
	public static byte[] Decrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			Logger.e("Aes", "decrypt failed: " + e);
			return null;
		}
	}
}
