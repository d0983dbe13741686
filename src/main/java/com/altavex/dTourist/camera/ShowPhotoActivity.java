/*
 * Lets the user take a photo, shows it, and offers it to peers found by shaking. takePhoto gives
 * the camera a timestamped file and parks its path in ApplicationTo. onActivityResult reads that
 * path back, displays the image and saves big and small copies; a non-null mBigPath then marks a
 * photo as ready. A shake matches as sender only when a photo is ready, and onRockpeers sends each
 * matched IP a PhotoCommand with URLs for both copies.
 */
package com.altavex.dTourist.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.altavex.command.PhotoCommand;
import com.altavex.command.PhotoInfo;
import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.R;
import com.altavex.dTourist.base.MatchDialog;
import com.altavex.dTourist.base.TBaseActivity;
import com.altavex.dTourist.business.api.imp.TourStampBusiness;
import com.altavex.dTourist.photo.utilies.PhotoCommandSend;
import com.altavex.dTourist.util.BitmapIO;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.dTourist.util.Constant;
import com.altavex.flymsg.service.FlyMsgService;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍照并显示照片，摇一摇把照片(小图和大图的链接)发给匹配到的对端
 */
public class ShowPhotoActivity extends TBaseActivity {
	private static final String PHOTO_NAME = "com.altavex.tourstamp";
	private static final String PHOTO_TYPE = "photo";
	private static final int REQUEST_CODE_TAKE_PICTURE = 1;

	/**
	 * Set in onCreate to the most recently created instance; getActivityInstance returns it.
	 */
	private static ShowPhotoActivity showPhotoActivity;
	private ImageView mShowPhoto;
	/** 发送用的小图和大图路径，拍照成功后才有 **/
	private String mSmallPath;
	private String mBigPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showphotoinfo);
		mShowPhoto = (ImageView) findViewById(R.id.showPhoto);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.my_photo:
					takePhoto();
					break;
				case R.id.logo_photo:
					finish();
					break;
				}
			}
		};
		findViewById(R.id.my_photo).setOnClickListener(listener);
		findViewById(R.id.logo_photo).setOnClickListener(listener);
		showPhotoActivity = this;
		// "carmer"为"0"时直接打开相机
		if ("0".equals(getIntent().getStringExtra("carmer"))) {
			takePhoto();
		}
	}

	public static ShowPhotoActivity getActivityInstance() {
		return showPhotoActivity;
	}

	private void takePhoto() {
		// Naming the file by the current millisecond gives each capture a new file; mkdirs creates
		// the folder on first use.
		File file = new File(Constant.PATH_TEMP_PHOTO, System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();
		// onActivityResult reads the target path from here, not from the result Intent.
		ApplicationTo.setCameraImgPath(file.getPath());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or unrelated results leave the previous photo and paths untouched.
		if (requestCode != REQUEST_CODE_TAKE_PICTURE || resultCode != RESULT_OK) {
			return;
		}
		String path = ApplicationTo.getCameraImgPath();
		String name = CommonUtil.getSmallPicPath(path);
		Bitmap big = CommonUtil.decodeFile(path);
		mShowPhoto.setImageBitmap(big);
		// Both copies use the same small-picture file name but go to different folders. mBigPath
		// takes whatever BitmapIO.write returns, and a non-null value is what later marks a photo
		// as ready to send.
		mBigPath = BitmapIO.write(big, Constant.PATH_PHOTO_BIG + name);
		mSmallPath = BitmapIO.write(CommonUtil.decodeFileSmall(path), Constant.PATH_PHOTO_SMALL + name);
	}

	/**
	 * 有照片时作为发送方摇，否则作为接收方
	 */
	@Override
	protected boolean onShaked() {
		// Acts only when the base class reports a shake and no match is already made. The first
		// rockMe argument and mBusinessActivityStatus both say whether this side has a photo to
		// send.
		if (super.onShaked() && !MatchDialog.isMatched) {
			if (FlyMsgService.getFlyMsg() != null) {
				ApplicationTo.mBusinessActivityStatus = mBigPath != null;
				FlyMsgService.getFlyMsg().rockMe(mBigPath != null, PHOTO_NAME, PHOTO_TYPE,
						CommonUtil.getHeadImageUrl(), CommonUtil.getPersonalName(this));
			}
			// Returns false once the shake is handled here, and true when it was not.
			return false;
		}
		return true;
	}

	/**
	 * 匹配到对端后发送照片命令
	 * @param intent "ips"：对端IP数组(或单个IP)
	 */
	public void onRockpeers(Intent intent) {
		String[] ips = intent.getStringArrayExtra("ips");
		// Falls back to a single IP string when the extra is not an array, wrapping it in a
		// one-element array.
		if (ips == null) {
			ips = new String[] { intent.getStringExtra("ips") };
		}
		// Without a captured photo, nothing is sent.
		if (mBigPath == null) {
			return;
		}
		PhotoCommand photoCommand = new PhotoCommand();
		PhotoInfo photoInfo = new PhotoInfo();
		try {
			photoInfo.setUrl(FlyMsgService.getFlyMsg().createUrl(ApplicationTo.getLocalIp(), null, mSmallPath));
			photoInfo.setBigphotourl(FlyMsgService.getFlyMsg().createUrl(ApplicationTo.getLocalIp(), null, mBigPath));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		ArrayList<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();
		photoInfos.add(photoInfo);
		photoCommand.setPhotoInfo(photoInfos);
		// The same command, holding one PhotoInfo, is sent separately to each IP.
		for (String ip : ips) {
			new PhotoCommandSend(ip, photoCommand).sendPhotoCommand();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Installed on every resume, so the tour-stamp handler and context point at this screen
		// whenever it is in front.
		ApplicationTo.ibusiness = new TourStampBusiness();
		ApplicationTo.context = this;
	}

	@Override
	protected void onDestroy() {
		ApplicationTo.ibusiness = null;
		ApplicationTo.mBusinessActivityStatus = false;
		super.onDestroy();
	}
}
