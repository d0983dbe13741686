/*
 * A base adapter that inflates mLayoutRes once per recycled row and caches the listed child views
 * as keyed tags. Subclasses then fill rows in bindView without repeating findViewById lookups.
 * Items and ids are just positions, and getCount is left to the subclass.
 */
package com.altavex.dTourist.document.command;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 按布局填充每一行的适配器：每个 mResIds 中的子视图以其 id 为键存在行视图的 tag 里，由子类的 bindView 取出填写
 */
public abstract class DocumentGalleryAdapter extends BaseAdapter {
	protected Context mContext;
	protected int mLayoutRes;
	protected int[] mResIds;

	public DocumentGalleryAdapter(Context context, int layoutRes, int[] resIds) {
		mContext = context;
		mLayoutRes = layoutRes;
		mResIds = resIds;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
			for (int i = 0; i < mResIds.length; i++) {
				// Tags are stored only on freshly inflated rows, because a reused convertView
				// already holds them. Keyed setTag needs a resource id as its key, which these
				// view ids are.
				convertView.setTag(mResIds[i], convertView.findViewById(mResIds[i]));
			}
		}
		bindView(position, convertView);
		return convertView;
	}

	/**
	 * 填写第 position 行的视图
	 */
	public abstract void bindView(int position, View view);
}
