/*
 * Decodes Base64 text to bytes and then to a Bitmap; BitmapFactory returns null when the bytes are
 * not an image.
 */
package cn.obvifen.sdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class VcodeUtil {

	// 验证码图片：Base64 文本解码成 Bitmap
	public static Bitmap string2Bitmap(String s) {
		byte[] bytes = Base64.decode(s, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
