/*
 * Asks the web API for the newest client version and compares it with this package's versionCode.
 * A newer server value opens a dialog whose update button starts a background download to
 * DOWNLOAD_FILE. checkUpdate also reports failures and the up-to-date case, while AutoUpdate stays
 * silent about them. The request runs synchronously on the calling thread, and the dialog and
 * toasts are shown from that thread.
 */
package com.altavex.dTourist.settings.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.altavex.dTourist.R;
import com.altavex.dTourist.util.Constant;
import com.altavex.webapi.entity.ResponseResult;
import com.altavex.webapi.service.AppService;

import java.io.File;

/**
 * 版本更新：向景区服务查询客户端版本，比本程序的versionCode新时提示下载
 */
public class VersionUpdate {
	private static final String SOFTWARE_TYPE = "android";
	public static final String DOWNLOAD_FILE = Constant.PATH_HOME + "/download/wap.rar";

	private Context mContext;

	public VersionUpdate(Context context) {
		mContext = context;
	}

	/**
	 * 手动检查：已是最新或网络失败时也给出提示
	 */
	public void checkUpdate() {
		check(true);
	}

	/**
	 * 自动检查：只在有新版本时提示
	 */
	public void AutoUpdate() {
		check(false);
	}

	private void check(boolean tellAll) {
		float serverVersion;
		int versionCode;
		try {
			ResponseResult rr = new AppService().getResponseResult(new AppService()
					.getClientVersion(SOFTWARE_TYPE));
			// The reply is parsed as a float and compared with the integer versionCode: "12"
			// against 11 or "11.5" against 11 both count as newer. A non-numeric reply, a network
			// error or a package lookup failure all end in the catch.
			serverVersion = Float.parseFloat(rr.getResultContent());
			versionCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			if (tellAll) {
				Toast.makeText(mContext, R.string.dialog_msg_network, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (serverVersion > versionCode) {
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.update_version_title)
					.setMessage(R.string.now_is_old_version)
					.setPositiveButton(R.string.dialog_update, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							download();
						}
					})
					.setNegativeButton(R.string.dialog_not_update, null).show();
		} else if (tellAll) {
			Toast.makeText(mContext, R.string.now_is_new_version, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 后台下载安装包，完成后提示；以前下载的包先删去，本次写出了文件才算下载成功
	 */
	private void download() {
		new Thread() {
			public void run() {
				File file = new File(DOWNLOAD_FILE);
				// Creates the download folder first so the write has a parent directory.
				file.getParentFile().mkdirs();
				file.delete();
				try {
					new AppService().downloadAttachmentForTouch(DOWNLOAD_FILE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean downloaded = file.exists();
				// Toasts need the main thread, so the outcome is posted to its looper from this
				// worker thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (downloaded) {
							Toast.makeText(mContext, "新版本已下载到 " + DOWNLOAD_FILE, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, R.string.netErrorToast, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}
}
