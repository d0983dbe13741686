/*
 * Finds a file by exact name under a directory tree and turns its absolute path into a URL on this
 * device's HTTP file server, using the encoding that FlyMsgHTTPD decodes.
 */
package com.altavex.flymsg.helper;

import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;

import java.io.File;

/**
 * 在目录urlConfigPath及其子目录中查找名为fileName的文件, 给出本机http文件服务上的url
 */
public class SeachBranch {

	private String fileName;

	private String urlConfigPath;

	public SeachBranch(String fileName, String urlConfigPath) {
		this.fileName = fileName;
		this.urlConfigPath = urlConfigPath;
	}

	/**
	 * @return 文件的url, 找不到时为null
	 */
	public String searchUrl() throws Exception {
		File file = search(new File(urlConfigPath));
		if (file == null) {
			return null;
		}
		return "http://" + GlobalVar.localIp + ":" + GlobalConstant.HTTPSERVERPORT + "/"
				+ UtilityGlobal.encrypt(file.getAbsolutePath());
	}

	/**
	 * Depth-first: a subfolder is searched fully before the next entry, and the first match in
	 * listFiles order wins. An unreadable folder or a non-folder yields null.
	 */
	private File search(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		for (File f : files) {
			File found = f.isDirectory() ? search(f) : (f.getName().equals(fileName) ? f : null);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
