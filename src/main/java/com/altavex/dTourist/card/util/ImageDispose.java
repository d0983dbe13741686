/*
 * Converts card pictures between Bitmap, byte array, stream and file, and rounds a bitmap's
 * corners. The methods are static and independent; callers chain them, e.g. Bitmap2Bytes then
 * getFileFromBytes to save, or readStream then getPicFromBytes to load.
 */
package com.altavex.dTourist.card.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 名片照片处理: 图片与字节、文件之间的转换, 圆角头像
 */
public class ImageDispose {

	/**
	 * Bitmap转byte[]
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * byte[]写入文件
	 */
	public static File getFileFromBytes(byte[] b, String outputFile) {
		File file = new File(outputFile);
		FileOutputStream fos = null;
		try {
			// Creates missing parent folders first. On a write failure the error is printed and
			// the File is still returned, so a returned File does not prove the bytes were
			// written.
			file.getParentFile().mkdirs();
			fos = new FileOutputStream(file);
			fos.write(b);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/**
	 * 读出输入流的全部字节
	 */
	public static byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Copies in 1 KB chunks until read returns -1; the stream is not closed here, so the
		// caller must close it.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		return outStream.toByteArray();
	}

	/**
	 * byte[]转Bitmap, 无数据时为null
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes == null) {
			return null;
		}
		if (opts != null) {
			// decodeByteArray returns null for data it cannot decode, so null can come back even
			// when bytes is non-null.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears the new ARGB_8888 canvas to transparent. The rounded rectangle then acts as a
		// mask: SRC_IN keeps the bitmap's pixels only where the mask was painted, leaving the
		// corners transparent.
		canvas.drawARGB(0, 0, 0, 0);
		// Only this colour's opaque alpha matters; under SRC_IN its grey never reaches the output.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
