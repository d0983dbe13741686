/*
 * Saves bitmaps as JPEG files on external storage and returns the path written.
 */
package com.altavex.dTourist.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片写入SD卡
 */
public class BitmapIO {

	/**
	 * 保存到 Constant.PATH_PHOTO_OTHER，文件名取当前时间
	 * @return 文件路径，失败时为null
	 */
	public static String write(Bitmap bitmap) {
		return write(bitmap, Constant.PATH_PHOTO_OTHER + System.currentTimeMillis() + ".jpg");
	}

	public static String write(Bitmap bitmap, String path) {
		// Returns null without writing when there is no bitmap, the SD card is not mounted, or
		// writing fails; missing folders are created first.
		if (bitmap == null || !CommonUtil.checkSDCardMounted()) {
			return null;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 90 on the 0 to 100 JPEG scale.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return path;
	}
}
