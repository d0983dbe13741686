/*
 * Shows the details of one unpacked product package. onCreate reads the package directory from the
 * SHOWCASEDIR extra, inflates the layout and binds the display views. It then starts
 * LoadShowCaseInfoTask with that directory and this activity, and the getters hand out the bound
 * views.
 */
package com.altavex.dTourist.showcase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavex.dTourist.R;
import com.altavex.dTourist.showcase.util.LoadShowCaseInfoTask;

/**
 * 某一个产品的详细信息
 */
public class ShowCaseInfoActivity extends Activity {
	/** 声明zip的标识名可以起到唯一标识的作用 */
	private String zipFileName;
	/** 控件获取Intent中传过来的zip详细信息路径 */
	private String zipDir;
	/** 声明该产品详细信息的背景 */
	private LinearLayout showcaseInfoBg;
	/** 声明商品的名字 */
	private TextView productName;
	/** 声明厂商的名字 */
	private TextView factory;
	/** 声明商品的图标 */
	private ImageView producetIcon;
	/** 声明商品描述的内容 */
	private TextView productDescribe;
	/** 声明商品功能的内容 */
	private TextView productFunctions;
	/** 声明商品详细介绍的图片列表 */
	private Gallery productImages;
	
	/**
	 * Returns the zipFileName extra as read in onCreate, or null before onCreate or when the extra
	 * was absent.
	 */
	public String getZipFileName() {
		return zipFileName;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// 获得路径以及ZIP文件的标识名
		this.zipDir = intent.getStringExtra("SHOWCASEDIR");
		// getStringExtra gives null when no zipFileName extra is present, and ShowCaseActivity
		// sets only SHOWCASEDIR.
		this.zipFileName =  intent.getStringExtra("zipFileName");
		// 布局文件
		this.setContentView(R.layout.showcaseinfo);
		// 控件id绑定
		showcaseInfoBg = (LinearLayout) this.findViewById(R.id.showcaseInfoBg);
		productName = (TextView) this.findViewById(R.id.content01);
		factory = (TextView) this.findViewById(R.id.content02);
		producetIcon = (ImageView) this.findViewById(R.id.image01);
		productDescribe = (TextView) this.findViewById(R.id.content03);
		productFunctions = (TextView) this.findViewById(R.id.content04);
		productImages = (Gallery) this.findViewById(R.id.imagesGallery);
		// 异步线程执行initView方法
		asyncInitView();
	}
	/**
	 * 执行新建异步线程类的加载显示数据方法
	 */
	private void asyncInitView() {
		 // Called only after every view is bound, so any getter the task calls returns an inflated
		 // view rather than null; zipDir is null if SHOWCASEDIR was absent.
		 new LoadShowCaseInfoTask(this).execute(zipDir);
	}
	public LinearLayout getShowcaseInfoBg() {
		return showcaseInfoBg;
	}
	public TextView getProductName() {
		return productName;
	}
	public TextView getFactory() {
		return factory;
	}
	public ImageView getProducetIcon() {
		return producetIcon;
	}
	public TextView getProductDescribe() {
		return productDescribe;
	}
	public TextView getProductFunctions() {
		return productFunctions;
	}
	public Gallery getProductImages() {
		return productImages;
	}
}
