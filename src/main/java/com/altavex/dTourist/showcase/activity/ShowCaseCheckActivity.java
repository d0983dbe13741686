/*
 * Lists the products described by a ShowCaseCommand so the user can tick which ones to download,
 * then hands the choice to ShowCaseActivity. onCreate parses the XML from the showCaseCommandXML
 * extra with MsgHandler, and only if that succeeds does init bind the list, the select-all
 * checkbox and two buttons. Selections live in the static ShowCaseAdapter.showcaseCheckedList. The
 * confirm button checks that list before opening ShowCaseActivity, and the cancel button clears
 * it.
 */
package com.altavex.dTourist.showcase.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.altavex.command.ShowCaseCommand;
import com.altavex.dTourist.R;
import com.altavex.dTourist.showcase.util.ShowCaseAdapter;
import com.altavex.xmlobj.util.MsgException;
import com.altavex.xmlobj.util.MsgHandler;

public class ShowCaseCheckActivity extends Activity {
	/** 自定义适配器 */
	ShowCaseAdapter showCaseAdapter;
	/** 声明一个列表view来显示所有的产品 */
	ListView listView;
	/** 声明一个复选框来显示所有产品的全选 */
	public static CheckBox checkBoxAll;
	/** 声明接收产品的命令对象 */
	ShowCaseCommand showCaseCommand;
	/** 用于判断用户是否选择了全选信息  */
	public static boolean isCheckedAll = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showcase_check);
		// 每个新列表都从未全选开始
		isCheckedAll = false;
		// 获取选择下载产品界面传送过来的数据
		String showCaseCommandXML = this.getIntent()
						.getExtras().getString("showCaseCommandXML");
		// A missing extra or a parse failure leaves init uncalled, so the list stays empty and no
		// buttons are wired.
		if (showCaseCommandXML != null) {
			MsgHandler mh = MsgHandler.getInstance();
			try {
				// 得到命令对象
				showCaseCommand = (ShowCaseCommand) mh.getObject(showCaseCommandXML);
				// 初始化控件，并显示在手机屏幕上
				init();
			} catch (MsgException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 初始化控件
	 */
	private void init() {
		// 绑定控件id
		checkBoxAll = (CheckBox) this.findViewById(R.id.showcase_checkbox_all);
		listView = (ListView) this.findViewById(R.id.showcase_list);
		/**
		 * 为ListView填充数据
		 * 使用自定义的ShowCaseAdapter类
		 */
		showCaseAdapter = new ShowCaseAdapter(
				ShowCaseCheckActivity.this, showCaseCommand);
		// 自定义的showCaseAdapter
		listView.setAdapter(showCaseAdapter);
		listView.setDividerHeight(0);				// 去除分割线
		// 设置按压效果
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT)); 	// 点击时透明（无色）
		/**
		 * 为CheckBox绑定一个监听事件
		 */
		checkBoxAll.setOnClickListener(new View.OnClickListener(){
			// The static flag is set before a fresh ShowCaseAdapter is built and attached, so the
			// new adapter is constructed with the updated select-all state already in place.
			public void onClick(View v) {
				// 判断复选框是否选中
				if(checkBoxAll.isChecked()){
					// 若选中则改变isCheckedAll的值
					isCheckedAll = true;
				} else {
					// 若没有选中则改变isCheckedAll的值
					isCheckedAll = false;
				}
				// 重新创建适配器
				showCaseAdapter =
					new ShowCaseAdapter(ShowCaseCheckActivity.this, showCaseCommand);
				// 更新listView中的内容
				listView.setAdapter(showCaseAdapter);
			}
		});
		Button determineBtn = (Button) findViewById(R.id.determineBtn);
		Button cannelBtn = (Button) findViewById(R.id.cannelBtn);
		// 确定按钮绑定一个监听事件
		determineBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 判断是否有选中的产品
				if(ShowCaseAdapter.showcaseCheckedList.size() > 0){
					// ShowCaseActivity reads the shared list in its onCreate and downloads its
					// entries; finishing here removes this screen from the back stack.
					startActivity(new Intent(ShowCaseCheckActivity.this,
							ShowCaseActivity.class));
					ShowCaseCheckActivity.this.finish();
				} else {
					// 若没有选中的产品则弹出以下信息
					Toast.makeText(ShowCaseCheckActivity.this, "您没有选择任何产品！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 取消按钮绑定一个监听事件
		cannelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 取消时丢弃已选的产品，销毁该Activity
				ShowCaseAdapter.showcaseCheckedList.clear();
				ShowCaseCheckActivity.this.finish();
			}
		});
	}
}
