/*
 * Turns a Uri from a file picker into a filesystem path, or null. A file: Uri yields its path
 * directly; a document from the external storage provider is mapped onto the external storage
 * directory, and one from the media provider is rewritten into a query on the matching media table
 * by _id. Any content: Uri left after that is queried for its data column, and the first row's
 * value is returned.
 */
package cn.obvifen.sdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把文件选择器返回的 Uri 转成文件路径；取不到时返回 null。
 */
public class FileUtils {

	public static String getPath(Context ctx, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String selection = null;
		String[] args = null;
		if (DocumentsContract.isDocumentUri(ctx, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority) && split.length > 1) {
				// "primary:DCIM/a.jpg"
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				// "image:123"
				if ("image".equals(split[0])) {
					uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else {
					// Any media type other than image or video is looked up in the audio table.
					uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				selection = "_id=?";
				args = new String[] { split[1] };
			}
		}
		// A document from another provider keeps its own Uri and reaches the query below; anything
		// whose scheme is not content ends here.
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		Cursor cursor = ctx.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
