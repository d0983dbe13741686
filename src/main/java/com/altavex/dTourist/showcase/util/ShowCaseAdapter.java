/*
 * List adapter that shows one checkbox row per entry in the given command's showcase list and
 * records which entries are selected. Selection is kept twice: checkeds by position, used to
 * redraw reused rows, and the static showcaseCheckedList, which holds the selected entries
 * themselves. Each new adapter resets that static list, then preselects every entry when
 * ShowCaseCheckActivity.isCheckedAll is set; unchecking any row also clears the select-all box and
 * flag.
 */
package com.altavex.dTourist.showcase.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.altavex.command.ShowCaseCommand;
import com.altavex.dTourist.R;
import com.altavex.dTourist.showcase.activity.ShowCaseCheckActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 展会发送适配器
 *
 */
public class ShowCaseAdapter extends BaseAdapter{
	private ShowCaseCommand showCaseCommand;
	private Activity activity;
	private boolean[] checkeds;
	/**
	 * Static and replaced in each constructor, so it holds only the latest adapter's selection.
	 */
	public static List<ShowCaseCommand> showcaseCheckedList;
	
	
	public ShowCaseAdapter(ShowCaseCheckActivity activity,ShowCaseCommand showCaseCommand) {
		super();
		this.activity = activity;
		this.showCaseCommand = showCaseCommand;
		showcaseCheckedList = new ArrayList<ShowCaseCommand>();
		// Sized once from the list; row positions index it directly.
		checkeds = new boolean[showCaseCommand.getShowCaseList().size()];
		// 全选时所有产品都选中并加入选中列表
		if(ShowCaseCheckActivity.isCheckedAll){
			Arrays.fill(checkeds, true);
			showcaseCheckedList.addAll(showCaseCommand.getShowCaseList());
		}
	}
	@Override
	public int getCount() {
		return showCaseCommand.getShowCaseList().size();
	}

	@Override
	public Object getItem(int position) {
		return showCaseCommand.getShowCaseList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//设置view
		if(convertView == null){
			// Inflates only when no recycled row is offered.
			convertView = activity.getLayoutInflater().inflate(R.layout.showcase_listitem, null);
		}
		//设置内容
		ShowCaseCommand showCaseCommandItem = (ShowCaseCommand) getItem(position);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.showcase_checkbox);
		checkBox.setText(showCaseCommandItem.getProducetName());
		// 先去掉复用行上原来的监听，再按本行的选中状态设置复选框
		checkBox.setOnCheckedChangeListener(null);
		// The old listener was removed first so that restoring this row's state on a recycled view
		// does not fire the previous row's listener and change its selection.
		checkBox.setChecked(checkeds[position]);
		//设置监听
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){//添加到选中列表中去
					checkeds[position] = true;
					showcaseCheckedList.add((ShowCaseCommand) getItem(position));
				}else {
					checkeds[position] = false;
					// remove(Object) drops the first equal entry.
					showcaseCheckedList.remove(getItem(position));
					if(ShowCaseCheckActivity.isCheckedAll){//取消全选
						ShowCaseCheckActivity.checkBoxAll.setChecked(false);
						// setChecked不触发全选框的点击监听，这里同时改回标志
						ShowCaseCheckActivity.isCheckedAll = false;
					}
				}
			}
		});
		return convertView;
	}

}
