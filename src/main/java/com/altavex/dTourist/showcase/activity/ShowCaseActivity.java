/*
 * Shows downloaded product packages as a grid of image buttons and downloads the products chosen
 * on the selection screen. onCreate first builds the grid from the zip files already in the
 * showcase folder. If the shared ShowCaseAdapter.showcaseCheckedList then holds entries, it starts
 * ShowCaseLoaderAsyncTask to fetch them, adding one button per finished product on the UI thread.
 * Each button's tag holds its zip file name, and tapping it opens ShowCaseInfoActivity with that
 * zip's unpacked directory.
 */
package com.altavex.dTourist.showcase.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.altavex.command.ShowCaseCommand;
import com.altavex.dTourist.R;
import com.altavex.dTourist.showcase.util.ShowCaseAdapter;
import com.altavex.dTourist.showcase.util.ShowCaseInfo;
import com.altavex.dTourist.showcase.util.ZipParseUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jdom.JDOMException;

public class ShowCaseActivity extends Activity {
	/**
	 * 声明一个存放产品的布局
	 */
	private LinearLayout shelf_layout;
	private ViewGroup container = null;
	/** 用于存储在自定义的选择框中所有的选择信息 */
	private List<ShowCaseCommand> showcaseCheckedList;
	String[] listZips;
	/**
	 * Folder that both init and the loader task resolve zip file names against.
	 */
	private String path = Environment.getExternalStorageDirectory()+"/altavex/dTourist/showcase/";
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showcase);
		// A failure while listing or reading the folder is only logged, and the download step
		// below still runs.
		try {
			init();
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Takes the list object the selection screen filled; a null or empty list means there is
		// nothing to download.
		showcaseCheckedList = ShowCaseAdapter.showcaseCheckedList;
		if(showcaseCheckedList != null && showcaseCheckedList.size() > 0){
			new ShowCaseLoaderAsyncTask().execute();
		}
	}
	private void init() throws JDOMException, IOException{
		// 首先在SD卡上创建文件SD卡路径+/altavex/dTourist/showcase
		File showCaseFilesDir =new File(path);
		if(!showCaseFilesDir.exists()){
			showCaseFilesDir.mkdirs();
		}
		// 列出该路径下的所有产品
		listZips = ZipParseUtil.getFactory().listZips(path);
		shelf_layout=(LinearLayout)this.findViewById(R.id.shelf_layout);
		// Fixed cells of 80 by 110 match the maximum size set on each button below.
		container = new FixedGridLayout(this);
		((FixedGridLayout)container).setCellHeight(110);
		((FixedGridLayout)container).setCellWidth(80);
		shelf_layout.addView(container);
		// 按钮的tag为zip文件名，点击时由它得到产品路径
		for(int i = 0 ; i < listZips.length ; i++){
			// Pictures come from the unpacked folder: for a.zip the full path is cut at the first
			// ".zip", giving the folder that holds the picture named by getInfoBgPath(). The name
			// must contain ".zip", or indexOf gives -1 and substring throws.
			ImageButton imageBtn = new ImageButton(this);
			// 获取每个产品zip文件的完整路径
			String showCaseDir = path+File.separator+listZips[i];
			// 创建showCaseInfo对象，该对象是展品的详细信息对象
			ShowCaseInfo showCaseInfo;
			try {
				showCaseInfo =
					new ShowCaseInfo(ZipParseUtil.getFactory().getZipXml(showCaseDir));
			} catch (JDOMException e) {
				// 读不出信息的包不上货架，其余照常显示
				e.printStackTrace();
				continue;
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}
			// 给imageButton设置背景
			imageBtn.setImageDrawable(
					Drawable.createFromPath(showCaseDir.substring(0, showCaseDir.indexOf(".zip"))
							// 这里的结尾符为File.separator是因为要在文件后面加上/
							+ File.separator
							// 给这个产品获取背景的详细信息的背景
							+ showCaseInfo.getInfoBgPath()));
			// The tag stores only the zip name, and the click handler rebuilds the full path from
			// it, so the handler doesn't capture the loop variables.
			imageBtn.setTag(listZips[i]);
			imageBtn.setAdjustViewBounds(true);
	        imageBtn.setPadding(0, 10, 0, 0);
	        imageBtn.getBackground().setAlpha(0);   // 设置背景透明
	        imageBtn.setMaxWidth(80);			// 设置控件最大的宽度
			imageBtn.setMaxHeight(110);			// 设置空间最大的高度
			container.addView(imageBtn);
			imageBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// Cutting at the first ".zip" turns the zip path into its unpacked directory,
					// which ShowCaseInfoActivity receives as SHOWCASEDIR.
					String showCaseDir = path+File.separator+v.getTag();
					Intent intent = new Intent(ShowCaseActivity.this,
							ShowCaseInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("SHOWCASEDIR", showCaseDir.substring(0, showCaseDir.indexOf(".zip")));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	}
	/**
	 * 下载ZIP文件
	 */
	class ShowCaseLoaderAsyncTask extends AsyncTask<Void, ShowCaseCommand, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and downloads the products in list order, publishing each one
			// right after it finishes, so its button appears while later ones are still loading.
			for(int i = 0 ; i < showcaseCheckedList.size() ; i++){
				ShowCaseCommand showCase = showcaseCheckedList.get(i);
				// 在线下载Zip并在SD卡上解压ZIP文件
				ZipParseUtil.getFactory().downLoadZip(
					showCase.getZipUrl(),showCase.getFileName());
				this.publishProgress(showCase);
			}
			// The field was set in onCreate to this same list object, so this removes every entry,
			// and a later onCreate finds nothing left to download.
			ShowCaseAdapter.showcaseCheckedList.removeAll(showcaseCheckedList);
			return null;
		}
		@Override
		protected void onProgressUpdate(ShowCaseCommand... values) {
			// Runs on the UI thread, so adding a view to container is allowed here; values[0] is
			// the single product published per call.
			String showCaseDir = path+File.separator+values[0].getFileName();
			ShowCaseInfo showCaseInfo;
			try {
				showCaseInfo = new ShowCaseInfo(
					ZipParseUtil.getFactory().getZipXml(showCaseDir));
				ImageButton imageBtn = new ImageButton(ShowCaseActivity.this);
				imageBtn.setImageDrawable(
					Drawable.createFromPath(showCaseDir.substring(0, showCaseDir.indexOf(".zip"))
						+ File.separator + showCaseInfo.getInfoBgPath()));
				imageBtn.setTag(values[0].getFileName());
				imageBtn.setAdjustViewBounds(true);
		        imageBtn.setPadding(0, 10, 0, 0);
		        imageBtn.getBackground().setAlpha(0);   // 设置背景透明
		        imageBtn.setMaxWidth(80);			// 设置控件最大的宽度
				imageBtn.setMaxHeight(110);			// 设置空间最大的高度
				container.addView(imageBtn);
				imageBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						String showCaseDir = path + File.separator + v.getTag();
						Intent intent = new Intent(ShowCaseActivity.this,
								ShowCaseInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("SHOWCASEDIR", 
								showCaseDir.substring(0, showCaseDir.indexOf(".zip")));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			} catch (JDOMException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPostExecute(Void result) {
		}
	}
}
