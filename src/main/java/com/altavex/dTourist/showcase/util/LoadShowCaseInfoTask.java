/*
 * Loads one showcase's details on a background thread and pushes them into ShowCaseInfoActivity's
 * views one piece at a time. doInBackground resolves the package (downloading and unzipping
 * through ZipParseUtil when the path contains "http"), parses info.xml into a ShowCaseInfo, then
 * stores each value in valuesMap under a fixed key from 0 to 6 and calls publishProgress with that
 * key. onProgressUpdate runs on the UI thread, reads the value back by the same key and sets the
 * matching view, so the key numbering in both methods must stay in step. Image paths from the XML
 * are joined onto the package folder.
 */
package com.altavex.dTourist.showcase.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.altavex.dTourist.showcase.activity.ShowCaseInfoActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.jdom.JDOMException;

/**
 * 加载商品信息异步线程
 *
 */
public class LoadShowCaseInfoTask extends AsyncTask<String, Integer, Void>{
	private ShowCaseInfoActivity sinfoActivity;
	/**
	 * Handoff between the two threads: each key is written before its publishProgress call and
	 * read in onProgressUpdate, where it is cast back by key (0 and 3 Drawable, 1, 2 and 4 String,
	 * 5 String[], 6 Drawable[]).
	 */
	private HashMap<Integer, Object> valuesMap;
	
	public LoadShowCaseInfoTask(ShowCaseInfoActivity sinfoActivity) {
		super();
		this.sinfoActivity = sinfoActivity;
		valuesMap = new HashMap<Integer, Object>();
	}

	@Override
	protected Void doInBackground(String... params) {
		//先解压数据，生成xml文件数据，再获取资源的路径
		String zipDir=params[0];
		// For a local package params[0] is already the unpacked folder, so info.xml is expected
		// directly inside it.
		String xmlPath = zipDir+File.separator+"info.xml";
		// Any path containing "http" anywhere counts as remote.
		if(zipDir.indexOf("http") != -1){//如果是网络上的地址就需要先下载
			//下载解压 
			zipDir = ZipParseUtil.getFactory().downLoadZip(zipDir, sinfoActivity.getZipFileName());
			try {
				// When the download failed, the returned zip path no longer exists, so unzipping
				// it throws IOException and the task ends here.
				xmlPath = ZipParseUtil.getFactory().getZipXml(zipDir);
				// Drops the four characters of ".zip" so zipDir names the folder getZipXml
				// unpacked into, e.g. ".../showcase/a.zip" becomes ".../showcase/a".
				zipDir = zipDir.substring(0, zipDir.length()-4);
			} catch (IOException e) {
				e.printStackTrace();
				// 下载或解压失败，没有可显示的内容
				return null;
			}
		}
		
		// 读不到或解析不了info.xml时不显示内容
		ShowCaseInfo showCaseInfo = null;
		try {
			showCaseInfo = new ShowCaseInfo(xmlPath);
		} catch (JDOMException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		//设置界面内容
		//展会信息背景图
		String infoBgPath = zipDir+File.separator+showCaseInfo.getInfoBgPath();
		Drawable drawable = Drawable.createFromPath(infoBgPath);
		valuesMap.put(0, drawable);
		publishProgress(0);
		
		//商品名称
		String productName = showCaseInfo.getProductName();
		valuesMap.put(1, productName);
		publishProgress(1);
		
		//商品厂家
		String factory = showCaseInfo.getFactory();
		valuesMap.put(2, factory);
		publishProgress(2);
		
		//商品头像
		String productIconPath = zipDir+File.separator+showCaseInfo.getProductIconPath();
		Drawable productIcon = Drawable.createFromPath(productIconPath);
		valuesMap.put(3, productIcon);
		publishProgress(3);
		
		//商品介绍
		String productDescribe = showCaseInfo.getProductDescribe();
		valuesMap.put(4, productDescribe);
		publishProgress(4);
		
		//商品主要功能
		String[] productFunctions = showCaseInfo.getProductFunctions();
		valuesMap.put(5, productFunctions);
		publishProgress(5);
		
		//商品图片
		String[] productImagesPath =  showCaseInfo.getProductImagesPath();
		// Parallel to productImagesPath; empty when the XML lists no images, which gives an empty
		// gallery.
		Drawable[] productImages = new Drawable[productImagesPath.length];
		for(int i=0;i<productImagesPath.length;i++){
			String imagePath = zipDir+File.separator+productImagesPath[i]; 
			productImages[i]=Drawable.createFromPath(imagePath);
		}
		valuesMap.put(6, productImages);
		publishProgress(6);
		
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is the single key passed to publishProgress.
		switch (values[0]) {
		case 0://展会信息背景图
			Drawable drawable = (Drawable) valuesMap.get(values[0]);
			sinfoActivity.getShowcaseInfoBg().setBackgroundDrawable(drawable);
			break;
		case 1://商品名称
			String productName = (String) valuesMap.get(values[0]);
			sinfoActivity.getProductName().setText(productName);
			break;
		case 2://商品厂家
			String factory = (String) valuesMap.get(values[0]);
			sinfoActivity.getFactory().setText(factory);
			break;
		case 3://商品头像
			Drawable productIcon = (Drawable) valuesMap.get(values[0]);
			sinfoActivity.getProducetIcon().setImageDrawable(productIcon);
			break;
		case 4://商品介绍
			String productDescribe =  (String) valuesMap.get(values[0]);
			sinfoActivity.getProductDescribe().setText(productDescribe);
			break;
		case 5://商品主要功能
			//清空原来显示
			sinfoActivity.getProductFunctions().setText(null);
			//添加内容
			String[] productFunctions = (String[]) valuesMap.get(values[0]);
			// 按顺序每行一个功能
			for(String productFunction : productFunctions){
				// Appends each function after the text already shown, so ["A","B"] ends as
				// "A\nB\n".
				String str = sinfoActivity.getProductFunctions().getText().toString();
				sinfoActivity.getProductFunctions().setText(str+productFunction+"\n");
			}
			break;
		case 6://商品图片
			Drawable[] productImages = (Drawable[]) valuesMap.get(values[0]);
			//为gallery设置view
			sinfoActivity.getProductImages().setAdapter(new ProductImageAdapter(sinfoActivity,productImages));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 展会详情图片信息适配器
	 *
	 */
	class ProductImageAdapter extends BaseAdapter{
		/**
		 * getItem returns the position, not the drawable.
		 */
		private Drawable[] productImages;
		private Context context;
		public ProductImageAdapter(Context context, Drawable[] productImages) {
			super();
			this.productImages = productImages;
			this.context = context;
		}
		@Override
		public int getCount() {
			return productImages.length;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call; convertView is not reused.
			ImageView imageView = new ImageView(context);
			imageView.setImageDrawable(productImages[position]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setPadding(20, 5, 20, 5);
			return imageView;
		}
	}
}
