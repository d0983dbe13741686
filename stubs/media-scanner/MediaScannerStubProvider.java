/*
 * 替身: 设备上媒体扫描器对 MediaStore.scanFile 的应答。Robolectric 不提供 MediaStore 的内容提供者,
 * 而 targetSdkVersion 低于 30 的应用以 file:// 地址请求拍照 (EXTRA_OUTPUT) 时, 平台会先经
 * MediaStore.scanFile 换算这个地址。这里确认文件存在, 原样交回它的 file:// 地址。测试用
 *     Robolectric.setupContentProvider(MediaScannerStubProvider.class, MediaStore.AUTHORITY);
 * 注册它。只有 call, 不做查询与修改。
 */
package mediascanner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaScannerStubProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	/** "scan_file": arg 是文件的绝对路径 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		File file = new File(arg);
		if ("scan_file".equals(method) && file.exists()) {
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
