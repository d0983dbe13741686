/*
 * Lists the image files of one folder for a Gallery, and decodes each image only when its view is
 * requested. The constructor gathers the paths once, so files added later are not seen.
 * getImageList returns that list itself.
 */
package com.altavex.dTourist.document.command;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.altavex.dTourist.document.utilies.FileExplorerFileUtil;
import com.altavex.dTourist.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 幻灯片适配器：所点图片所在的文件夹（fileName 为空时为 dirPath）中的全部图片，按名称排序，演示方与接收方的页码因此一致
 */
public class FileExplorerImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> imageList = new ArrayList<String>();

	public FileExplorerImageAdapter(Context context, String fileName, String dirPath) {
		mContext = context;
		// A null or empty fileName selects dirPath itself; otherwise the folder holding fileName
		// is used.
		File dir = (fileName == null || "".equals(fileName)) ? new File(dirPath) : new File(fileName).getParentFile();
		File[] files = dir.listFiles();
		// listFiles returns null when the folder is missing or unreadable, which leaves the list
		// empty.
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && "image/*".equals(FileExplorerFileUtil.getFileType(f.getName()))) {
					imageList.add(f.getAbsolutePath());
				}
			}
		}
		// Sorting compares full path strings, so within one folder this is plain text order, e.g.
		// img10.jpg before img2.jpg.
		Collections.sort(imageList);
	}

	/**
	 * 图片的绝对路径，按名称排序
	 */
	public List<String> getImageList() {
		return imageList;
	}

	public int getCount() {
		return imageList.size();
	}

	public Object getItem(int position) {
		return imageList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built and the file is decoded on every call; convertView is not
		// reused.
		ImageView imageView = new ImageView(mContext);
		imageView.setImageBitmap(CommonUtil.decodeFile(imageList.get(position)));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		return imageView;
	}
}
