/*
 * Static helpers for a file browser. They sort File arrays by name, size, time or type, list the
 * children that are not hidden, and search a tree recursively, posting each match and then
 * completion to a Handler. They also map file suffixes to coarse type strings. Name, size and type
 * sorting put directories before files; time sorting does not group them.
 */
package com.altavex.dTourist.document.utilies;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileExplorerFileUtil {
	/**
	 * 排序，第二个参数为空的话，按名称排序
	 * 
	 * @param files
	 * @param what
	 */
	public static void sort(File[] files, String what) {

		Comparator<File> cmp = null;

		// "size", "time" and "type" choose their own comparators; any other value, including null,
		// sorts by name.
		if ("size".equals(what)) {

			cmp = new Comparator<File>() {
				@Override
				public int compare(File object1, File object2) {
					// 持平的判断
					long flag = 0;

					// file目录优先。目录靠前，文件靠后
					if (object1.isDirectory() && object2.isFile()) {
						flag = -1;
					} else if (object2.isDirectory() && object1.isFile()) {
						flag = 1;
					} else if (object1.isDirectory() && object2.isDirectory()) {
						// Two directories compare by full path, ignoring case, because their
						// length says nothing useful.
						flag = object1.getPath().compareToIgnoreCase(
								object2.getPath());
					} else {

						long size1 = object1.length();
						long size2 = object2.length();

						// Larger files return 1, so sizes go ascending; for 100 against 2048,
						// size2 is the max and the result is -1, putting the 100-byte file first.
						long max = Math.max(size1, size2);

						if (size1 == size2) {
							flag = 0;
						} else if (size1 == max) {
							flag = 1;
						} else if (size2 == max) {
							flag = -1;
						}
					}

					// flag holds only -1, 0, 1 or a compareToIgnoreCase int, so the cast back to
					// int keeps its value.
					return (int) flag;
				}
			};

		} else if ("time".equals(what)) {

			// Oldest first by lastModified, with directories and files mixed together.
			cmp = new Comparator<File>() {
				@Override
				public int compare(File object1, File object2) {
					// 持平的判断
					int flag = 0;

					long file1Time = object1.lastModified();
					long file2Time = object2.lastModified();

					long max = Math.max(file1Time, file2Time);
					if (file1Time == file2Time) {
						flag = 0;
					} else if (file1Time == max) {
						flag = 1;
					} else if (file2Time == max) {
						flag = -1;
					} else {
						flag = 0;
					}

					return flag;
				}
			};

		} else if ("type".equals(what)) {

			cmp = new Comparator<File>() {
				@Override
				public int compare(File object1, File object2) {
					// 持平的判断
					int flag = 0;

					// file目录优先。目录靠前，文件靠后; 其余按 getFileType 得到的类型排
					if (object1.isDirectory() && object2.isFile()) {
						flag = -1;
					} else if (object2.isDirectory() && object1.isFile()) {
						flag = 1;
					} else {
						flag = getFileType(object1.getName()).compareTo(
								getFileType(object2.getName()));
					}

					return flag;
				}
			};

		} else {
			// 默认按名称排序
			cmp = new Comparator<File>() {
				@Override
				public int compare(File object1, File object2) {
					// 持平的判断
					int flag = 0;

					// file目录优先。目录靠前，文件靠后
					if (object1.isDirectory() && object2.isFile()) {
						flag = -1;
					} else if (object2.isDirectory() && object1.isFile()) {
						flag = 1;
					} else {
						flag = object1.getPath().compareToIgnoreCase(
								object2.getPath());
					}

					return flag;
				}
			};
		}

		// Sorts the caller's array in place; nothing is returned.
		Arrays.sort(files, cmp);

	}

	/**
	 * 看不到隐藏文件的筛选条件
	 * 
	 * @param file
	 * @return
	 */
	public static File[] hideFileFilter(File file) {

		// listFiles returns null when file is not a readable directory, and that null goes back to
		// the caller.
		return file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {

				return !pathname.isHidden();
			}
		});
	}
	
	/**
	 * SEARCH_ONE carries the matched File in msg.obj; SEARCH_FINISH is an empty message.
	 */
	public final static int MESSAGE_SEARCH_ONE = 4;
	public final static int MESSAGE_SEARCH_FINISH = 5;

	/**
	 * 深层次的检索数据
	 * 
	 * @param file
	 * @param filter
	 * @param handler
	 * @param top 是否为最外层的调用: 只有它发出检索完成的消息
	 * @return
	 */
	public static List<File> deepSearch(File file, FileFilter filter,Handler handler, boolean top) {
		List<File> fileList = null;

		// Null when file is not a directory or cannot be read; such a call, like an empty
		// directory, returns an empty list, and a top call still posts the finish message.
		File[] files = file.listFiles();

		// 防错
		if (files == null || files.length == 0) {
			fileList =  new ArrayList<File>();
			if (top) {
				handler.sendEmptyMessage(MESSAGE_SEARCH_FINISH);
			}

			return fileList;
		}

		fileList = new ArrayList<File>();

		List<File> tmpList = null;

		for (File f : files) {

			if (f.isFile()) {

				if (filter.accept(f)) {

					fileList.add(f);
					
					// Each match is posted as soon as it is found, so the handler sees results
					// before the full list is returned.
					Message msg = handler.obtainMessage(MESSAGE_SEARCH_ONE);
					msg.obj = f;
					handler.sendMessage(msg);
				}

			} else {
				// 如果不是文件的话，
				tmpList = deepSearch(f, filter,handler, false);

				fileList.addAll(tmpList);

			}

		}

		// Only the top call posts the finish message, once the whole tree is searched.
		if (top) {
			handler.sendEmptyMessage(MESSAGE_SEARCH_FINISH);
		}
		
		return fileList;
	}

	/**
	 * 按照后缀名获得文件类型
	 * 
	 * @param filename
	 * @return
	 */
	public static String getFileType(String filename) {

		// Returned unchanged for null names, names with no dot and unknown suffixes.
		String type = "*/*";

		if (filename == null) {
			return type;
		}

		if (!filename.contains(".")) {
			return type;
		}

		// 获得后缀名
		String suffix = filename.substring(filename.lastIndexOf(".") + 1);

		if ("jpg".equalsIgnoreCase(suffix) || "png".equalsIgnoreCase(suffix)
				|| "gif".equalsIgnoreCase(suffix)
				|| "bmp".equalsIgnoreCase(suffix)) {
			type = "image/*";
		}else if("mp3".equalsIgnoreCase(suffix) || "wav".equalsIgnoreCase(suffix)
				|| "amr".equalsIgnoreCase(suffix) || "ogg".equalsIgnoreCase(suffix)){
			type = "audio/*";
		}else if("mp4".equalsIgnoreCase(suffix) || "3gp".equalsIgnoreCase(suffix)
				|| "avi".equalsIgnoreCase(suffix) || "wmv".equalsIgnoreCase(suffix)){
			type = "video/*";
		}else if("ppt".equalsIgnoreCase(suffix)){
			type = "ppt/*";
		}else if("pptx".equalsIgnoreCase(suffix)){
			type = "pptx/*";
		}

		return type;
	}

	/**
	 * MESSAGE-复制完成
	 */
	public static final int MESSAGE_COPY_FINISH = 1;

	/**
	 * MESSAGE-已读取
	 */
	public static final int MESSAGE_HAVE_READ = 3;
}
