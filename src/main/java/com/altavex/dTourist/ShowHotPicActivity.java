/*
 * Shows a grid of photo tiles: a camera tile at position 0, followed by the PhotoInfo entries
 * passed in intents under PHOTO_URLS. onCreate builds the list and the adapter. onNewIntent adds
 * later deliveries to the same list and refreshes the grid. After a shake, onShaked sets isUpdate
 * and sends a photo request through FlyMsgService, so the next delivered intent replaces the
 * earlier photos instead of adding to them. Tapping a tile opens the camera screen or the
 * large-picture screen. onResume and onDestroy install and clear the shared ApplicationTo business
 * object.
 */
package com.altavex.dTourist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altavex.command.PhotoInfo;
import com.altavex.dTourist.base.MatchDialog;
import com.altavex.dTourist.base.TBaseActivity;
import com.altavex.dTourist.business.api.imp.PhotoBusiness;
import com.altavex.dTourist.camera.ShowPhotoActivity;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.flymsg.helper.UtilityGlobal;
import com.altavex.flymsg.service.FlyMsgService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowHotPicActivity extends TBaseActivity{
	private ImageView imageView;
	private GridView mPhotosGv;//多个图片
	private ImageView mImageLogo;
	/**
	 * Set by onShaked when a request is sent; the next onNewIntent consumes it, clearing the list
	 * back to the camera tile before appending.
	 */
	private boolean isUpdate=false;

	/**
	 * Set at the end of onCreate and returned by getActivityInstance; it is not cleared in
	 * onDestroy, so it keeps the latest created instance.
	 */
	private static ShowHotPicActivity mTouristActivity;
	

	private List<Drawable> mImageList = new ArrayList<Drawable>();
	private List<String> mPathNames = new ArrayList<String>();
	
	/**
	 * The adapter holds this same list, so additions appear after notifyDataSetChanged; index 0 is
	 * always the camera placeholder.
	 */
	private ArrayList<PhotoInfo> mPhotoInfo = new ArrayList<PhotoInfo>(); 
	private static final String PHOTO_URLS = "PHOTO_NAMEandURL";
	/**
	 * Width in pixels that getView uses to choose the tile size.
	 */
	public  int screenWidth;
	public  int screenHeight;
	
	 
	public static ImageAdapter sImageAdapterView;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.main);
		 Display display = this.getWindowManager().getDefaultDisplay();
		   
		 screenWidth = display.getWidth();
		 screenHeight = display.getHeight();
		 mPhotosGv = (GridView)findViewById(R.id.photolist_gv);
		 mPhotosGv.setVisibility(View.VISIBLE);
		 mImageLogo = (ImageView)findViewById(R.id.logo);
		 Intent intent = getIntent();
		Bundle bundle = intent.getExtras(); 
		{
		 
			 // getView recognises the camera tile by position 0, not by these "photo" values.
			 PhotoInfo photo0 = new PhotoInfo();
			 photo0.setBigphotourl("photo");
			 photo0.setUrl("photo");
			 mPhotoInfo.add(photo0);
			
		// Opened without extras (ActiveInfomation), the grid holds only the camera tile.
		ArrayList<PhotoInfo> photoInfos = bundle == null ? new ArrayList<PhotoInfo>() : bundle.getParcelableArrayList(PHOTO_URLS);
		// Entry i of the extras lands at grid position i + 1, behind the camera tile.
		for(int i=0;i<photoInfos.size();i++){
			mPhotoInfo.add(photoInfos.get(i));
		}
			
		
			// Also kept in a static field, which holds the adapter of the last created instance.
			sImageAdapterView = new ImageAdapter(this,mPhotoInfo);
		    mPhotosGv.setAdapter(sImageAdapterView);
		}
		   
		   View.OnClickListener listener = new View.OnClickListener(){
	        	 
	            public void onClick(View v) {
	            switch (v.getId()) {
				case R.id.logo:
					ShowHotPicActivity.this.finish();
					break;
				} 
	            }
			};
			mImageLogo.setOnClickListener(listener); 
		// The thumbnail folder is emptied on every create; the folder itself stays.
		File file = new File(Environment.getExternalStorageDirectory()+"/altavex/dTourist/.small/");
		if(file.exists()){
			deleteFile(file);
		}
		mTouristActivity = this;
		AsyncImageLoader.clearPhotoCache();
		
	
	}
	
	/**
	 * Deletes only the entries directly inside the folder; a subfolder that still holds files is
	 * not removed.
	 */
	private void deleteFile(File file){
		if (file.exists()) {
		    if (file.isDirectory()) {  
	           //获取存储此抽象路径名的目录中的文件名称  
		        // Null when the folder cannot be listed, for example without storage permission.
		        File[] files = file.listFiles();
		        for(int i=0;files!=null&&i<files.length;i++){  
		        	files[i].delete();
		       }  
		    }  
		}
	}
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Example: list [camera, A, B] with intent [C] becomes [camera, C] after a shake, or
		// [camera, A, B, C] otherwise.
		if(isUpdate){
			
			mPhotoInfo.clear();
			isUpdate = false;
			PhotoInfo photo0 = new PhotoInfo();
			photo0.setBigphotourl("photo");
			photo0.setUrl("photo");
			mPhotoInfo.add(photo0);
		}
		
		// Unlike onCreate, this expects every new intent to carry the PHOTO_URLS list.
		ArrayList<PhotoInfo> photoInfos = intent.getExtras().getParcelableArrayList(PHOTO_URLS);
		for(int i=0;i<photoInfos.size();i++){
			mPhotoInfo.add(photoInfos.get(i));		
		}
		// This activity's own adapter: the static one belongs to the last created instance.
		((ImageAdapter) mPhotosGv.getAdapter()).notifyDataSetChanged();
	 
	}

	/**
	 * Inner class, so it reads the activity's screenWidth, mPhotosGv and imageView field.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private List<Drawable> images;
		private List<PhotoInfo> mPhotoInfoList;
		private LayoutInflater inflater;

		public ImageAdapter(Context context, List<PhotoInfo> mPhotoInfoList) {
			this.mContext = context;
			this.images = mImageList;
			this.mPhotoInfoList = mPhotoInfoList;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mPhotoInfoList.size();
		}

		public Object getItem(int position) {
			return mPhotoInfoList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows are reset to the d1 icon first, so a row never shows a stale photo while
		 * its thumbnail loads.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			RelativeLayout imageWapper;
			if (convertView == null) {
				imageWapper = (RelativeLayout) inflater.inflate(R.layout.item, null);
			} else {
				imageWapper = (RelativeLayout) convertView;
			}
			 // Written to the activity field; the loader and listener below capture it at once, so
			 // each gets this row's view.
			 imageView = (ImageView) imageWapper.findViewById(R.id.ItemImage);
			 //默认先显示一个图标
			 imageView.setImageResource(R.drawable.d1);
			 
			// Examples: width 320 gives 100px tiles, 480 gives 150, 720 and 800 give 170, 1080
			// sets five columns and 150px. Widths 481 to 539 match no branch and keep the item
			// layout's size.
			if(320>=screenWidth){
				
				RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(100, 100);
		        imageView.setLayoutParams(param);    
				
			}else if(320<screenWidth&&screenWidth<=480){
				
				RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(150,150);
		        imageView.setLayoutParams(param);   
				
			}else if(screenWidth>=540&&screenWidth<=800){
				RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(170,170);
		        imageView.setLayoutParams(param);   
				
			}else if(screenWidth>=800){
				
				mPhotosGv.setNumColumns(5);
				
				RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(150,150);
		        imageView.setLayoutParams(param);   
				 
			}
			 
			 
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			 
			if(position==0){
				
				imageView.setImageResource(R.drawable.camera);
				
			}else{
				try {
					String imageUrl 	= mPhotoInfoList.get(position).getUrl();
					// 先解密，再取本地缩略图路径
					String imgPath = UtilityGlobal.decrypt(CommonUtil.getSmallPicPath(mPhotoInfoList.get(position).getUrl()));
					String fileName 	= CommonUtil.getSmallPicPath(imgPath);

					new AsyncImageLoader(imageView, fileName).execute(imageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			imageView.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					if(position==0){
						ApplicationTo.setCameraImgPath("");
						Bundle camera = new Bundle();
						camera.putString("carmer", "0");
						startActivity(new Intent(ShowHotPicActivity.this,ShowPhotoActivity.class).putExtras(camera));
						
					}else{
						Intent intent = new Intent();
						intent.setClass(ShowHotPicActivity.this, ShowBigPicActivity.class);
						intent.putExtra("bigPhotoUrl", mPhotoInfoList.get(position).getBigphotourl());
						startActivity(intent);
					}
				}
				
			});
			
			return imageWapper;
		}
	}
	@Override
	protected boolean onShaked() {
		// Only a shake the base class accepts, with no peers matched, sends a request; the service
		// must exist or nothing is sent.
		if(super.onShaked()&&!MatchDialog.isMatched){
			if(FlyMsgService.getFlyMsg() != null){
				isUpdate = true;
				sendComdGetPhotos();
			}
			return false;
		}else{
			return true;
		}		
	}

	public void sendComdGetPhotos() {

		FlyMsgService.getFlyMsg().rockMe(false, null, null, CommonUtil.getHeadImageUrl(),CommonUtil.getPersonalName(this));

	}

	public void onRockpeers(Intent intent) {
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		// onResume recreates it, so it exists only while this screen is active.
		ApplicationTo.ibusiness = null;
		mImageList.clear();
		mPathNames.clear();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(ApplicationTo.ibusiness == null){
			ApplicationTo.ibusiness = new PhotoBusiness();
	    }
		// ApplicationTo.context points to this activity while it is resumed.
		ApplicationTo.context = this;
	}
	public static ShowHotPicActivity getActivityInstance(){
		return mTouristActivity;
	}

}
