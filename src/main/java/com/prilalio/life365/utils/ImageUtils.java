/*
 * Turns an image Uri into a file path. A file Uri gives its path directly; any other Uri is looked
 * up in the MediaStore DATA column.
 */
package com.prilalio.life365.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {

	/**
	 * 相册返回的 content:// 地址转成图片文件路径
	 */
	public static String getRealPathFromURI(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			// When the provider returns no cursor, the Uri's own path is used instead.
			return uri.getPath();
		}
		try {
			// A query with no rows gives null, unlike the other paths; the cursor is closed either
			// way.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
