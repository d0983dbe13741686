/*
 * Lets the user create, edit or view a contact card on one screen, picking the edit or show layout
 * from the "operate" extra and handing the building of item rows and card fields to DataSwitching.
 * A static stack of page names is shared by every instance: onCreate pushes the caller's page, and
 * the back key, saving and cancelling pop it to decide whether to reopen CardMainActivity at a
 * tab, reopen this class in show mode, or just close. The avatar flow chains three activity
 * results: camera or gallery pick, then a crop request whose bitmap is shown and written under
 * CardFileUtil.PHOTO_DIR. In edit mode, rows sit in dynamic_linearLayout above a bottom add
 * button, and delete buttons remove both the row and its id from DataSwitching's item map.
 */
package com.altavex.dTourist.card.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.command.UserCommand;
import com.altavex.dTourist.R;
import com.altavex.dTourist.card.db.DataManagersUtil;
import com.altavex.dTourist.card.db.DbDao;
import com.altavex.dTourist.card.util.CardFileUtil;
import com.altavex.dTourist.card.util.DataSwitching;
import com.altavex.dTourist.card.util.ImageDispose;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class CardEditAndShowActivity extends Activity {
	// 页面堆栈  单例
	private static Stack<String> history = new Stack<String>();
	
	//弹出项选择框
	private PopupWindow popupWindow = null;
	
	//-------------选择头像---------------------
	private final int PHOTOHRAPH = 1;// 拍照
	/**
	 * Request code for the gallery pick started by doGetFromGallery; its result is sent on to the
	 * crop step.
	 */
	private final int PHOTOZOOM = 2; // 缩放
	/**
	 * Request code for the crop started by startPhotoZoom; only this result carries the final
	 * bitmap.
	 */
	private final int PHOTORESOULT = 3;// 结果
	
	//---------------------头像----------------------
	
	/**
	 * 动态生成的项存放的父容器(LinearLayout)
	 */
	private LinearLayout dynamic_linearLayout = null;
	
	/**
	 * Database helper built in onCreate with the version from the card_db_version string;
	 * saveMyCard wraps it in a DbDao.
	 */
	private DataManagersUtil dmu = null;

	/**
	 * Set to this in onCreate; the inner listeners and getItemImage read strings and views through
	 * it, so they rely on onCreate having run.
	 */
	private Activity activity = null;
	
	//数据转换工具类
	private DataSwitching dataSwitching = null;
	
	//当前拍照文件名称
	private String current_photo_file_name = "";
	
	//前一个页面
	private String prePage = "";
	
	// user id
	private long userId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every mode reads its parameters from these extras: operate, the optional prePage and
		// userId.
		Bundle bundle = getIntent().getExtras();
		
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		//初始化数据管理工具类
		dmu = new DataManagersUtil(this, null, null, Integer.parseInt(getString(R.string.card_db_version)));
		
		//初始化数据转换工具类
		dataSwitching = new DataSwitching(this);
		
		//显示功能 edit: 新建或修改名片 show: 显示名片 
		String operate = bundle.getString("operate");
		
		// An empty or null prePage is not pushed, so that page records no step back.
		if(bundle.containsKey("prePage")){
			//获得前一页面传过来的 上一个页面与标题栏title文本框中一致
			prePage = bundle.getString("prePage");
			
			if(prePage != null && !"".equals(prePage)){
				//前一页面入栈
				history.push(prePage);
			}
		}
		
		// getLong gives 0 when the key is absent, and 0 is what selects a new card below.
		userId = bundle.getLong("userId");

		activity = this;
		//编辑 或 新增名片操作
		if("edit".equals(operate)){
			//设置layout布局
			setContentView(R.layout.card_edit_card);
			// Holds the item rows plus the add button; the add and delete listeners change its
			// children later.
			dynamic_linearLayout = (LinearLayout) findViewById(R.id.dynamic_linearLayout);
			
			if(userId != 0){
				//修改操作
				dataSwitching.initCardEdit(userId);
			}else{
				//新建操作(默认添加电话菜单项)
				ListView listView = dataSwitching.getNewAddItem(getString(R.string.phone), "edit", null);
				// The default phone row goes in first and the add button last; the popup's item
				// listener inserts at childCount-1, which relies on the button staying the last
				// child.
				dynamic_linearLayout.addView(listView);
				dynamic_linearLayout.addView(getBottomAddButton(dynamic_linearLayout.getRootView()));
			}
		}else if("show".equals(operate)){
			//显示名片功能
			setContentView(R.layout.card_view_card_with_title);
			// The class name is passed along with the id to set up the show layout.
			dataSwitching.initCardShow(userId, this.getClass().getName());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Pops the previous page. A page name that is one of CardMainActivity.titles opens
			// that tab. An empty history, or a name that matches neither this class nor a title,
			// falls back to the default back handling, which closes the screen.
			if (!history.isEmpty()){
				String toPage = history.pop();
				// A popped entry equal to this class means the previous screen was a card view,
				// which is simply closed.
				if(!getClass().getName().equals(toPage)){
					for(int i = 0;i < CardMainActivity.titles.length; i++){
						if(CardMainActivity.titles[i].equals(toPage)){
							Intent intent = new Intent();
							Bundle b = new Bundle();
							b.putString("currentPage", toPage);
							intent.putExtras(b);
							intent.setClass(CardEditAndShowActivity.this, CardMainActivity.class);
							startActivity(intent);
							finish();
							break;
						}
					}
					// Both here and at the end the key goes on to the default handling, so back is
					// tracked and closes the screen when nothing above did.
					return super.onKeyDown(keyCode, event);
				}else{
					finish();
				}
			}
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 点击头像事件
	 * @param view
	 */
	public void getAvatarClick(View view){
		// Dialog items come from R.array.getPhoto; position 0 starts the camera and position 1 the
		// gallery.
		new AlertDialog.Builder(this).setItems(R.array.getPhoto,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// 检测SD卡是否存在
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							doTakePhoto();
						} else {
							Toast.makeText(
									CardEditAndShowActivity.this,
									activity.getString(R.string.no_sd_card), Toast.LENGTH_LONG).show();
						}

						break;
					case 1:
						doGetFromGallery();
						break;
					default:
						break;
					}
				}
			}).show();
	}
	
	/**
	 * 拍照获取图片
	 */
	public void doTakePhoto() {
		
		//文件名为空时 生成新的文件名
		if("".equals(current_photo_file_name)){
			// The name is generated once per instance and reused: onActivityResult rebuilds the
			// same path to find the shot and saves the cropped image under it.
			current_photo_file_name = CardFileUtil.getPhotoFileName();
		}
		
		// 调用相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		// 指定调用相机拍照后照片的储存路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(CardFileUtil.PHOTO_DIR,
						current_photo_file_name)));
		// The camera writes the full picture to PHOTO_DIR under current_photo_file_name; the
		// result arrives with PHOTOHRAPH.
		startActivityForResult(intent, PHOTOHRAPH);
	}
	
	/**
	 * 从相册中获取图片
	 */
	public void doGetFromGallery(){
		Intent intent = new Intent(Intent.ACTION_PICK,null);
		// IMAGE_UNSPECIFIED is an instance field, so it is already set here even though it is
		// declared below.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
		startActivityForResult(intent, PHOTOZOOM);
	}
	
	
	
	private final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * 获得图片成功事件处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		//操作取消 直接返回
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		//调用相机的响应
		case PHOTOHRAPH:
			// 调用相机拍照时
			if (resultCode != Activity.RESULT_CANCELED) {
				// Rebuilds the path given to the camera in doTakePhoto, since the camera's result
				// intent is not read here.
				File picture = new File(CardFileUtil.PHOTO_DIR + "/" + current_photo_file_name);
				startPhotoZoom(Uri.fromFile(picture));
			}
			break;
		//调用相册的响应
		case PHOTOZOOM:
			// 调用相册时
			if(resultCode!=Activity.RESULT_CANCELED){
				// The gallery returns the chosen image's content Uri, which is passed straight to
				// the crop.
				startPhotoZoom(data.getData());
			}
			break;
		//返回的响应
		case PHOTORESOULT:
			// 处理结果
			if (resultCode != Activity.RESULT_CANCELED &&  data != null) {
				// With return-data set to true, the crop puts its bitmap in the "data" extra
				// instead of writing a file.
				Bundle extras = data.getExtras();
				if (extras != null) {
					ImageView imageView = (ImageView) findViewById(R.id.photo);
					Bitmap photoBmp = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photoBmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);
					
					imageView.setImageBitmap(photoBmp);
					
					//文件名为空时 生成新的文件名
					if("".equals(current_photo_file_name)){
						current_photo_file_name = CardFileUtil.getPhotoFileName();
					}
					
					File photoFile = new File(CardFileUtil.PHOTO_DIR
							.getAbsoluteFile()
							+ "/"
							+ current_photo_file_name);
					
					// The cropped bitmap is turned into bytes and written to PHOTO_DIR; after a
					// camera shot it goes to the same name, replacing the full-size picture.
					ImageDispose.getFileFromBytes(ImageDispose.Bitmap2Bytes(photoBmp), photoFile.getAbsolutePath());
					
					TextView photoName = (TextView) activity.findViewById(R.id.photoName); 
					// The photoName text view keeps the saved file name next to the preview image.
					photoName.setText(current_photo_file_name);
					
				}
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square 1:1 crop scaled to 95 by 95 pixels, with the bitmap returned in the
		// result under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 95);
		intent.putExtra("outputY", 95);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	
	/**
	 * 获取底部添加按钮
	 * @param parent
	 * @return
	 */
	public View getBottomAddButton(View parent){
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// The button is built from card_add_card_item; its listener gets the root view to use as
		// the popup's anchor.
		View addButton = inflater.inflate(R.layout.card_add_card_item, null);
		addButton.setOnClickListener(new MyOnClickListener(parent));
		addButton.setPadding(0, 6, 0, 0);
		// Padding and minimum height are in pixels, since setPadding and setMinimumHeight take raw
		// pixel values.
		addButton.setMinimumHeight(75);
		
		return addButton;
	}
	
	/**
	 * 转化listview 
	 * @param listview_item_name
	 * @return List
	 */
	public List<Map<String, Object>>  getItemsList(String[] listview_item_name) {

		// Builds one map per label, keyed to match the adapter's from array; a label with no known
		// icon maps to image 0.
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();

		for (String item : listview_item_name) {

			Map<String,Object> map = new HashMap<String,Object>();
			map.put("listView_item", item);
			map.put("itemImage", getItemImage(item));

			list.add(map);
		}
		

		return list;

	}
	
	/**
	 * 监听点击事件
	 */
	class MyOnClickListener implements View.OnClickListener {

		/**
		 * Root view passed in by getBottomAddButton; used only as the anchor for showAtLocation.
		 */
		private View parent = null;

		public MyOnClickListener(View parent){
			this.parent = parent;
		}


		@Override
		public void onClick(View v) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			// The popup view and its list are inflated again on every click, so each tap builds a
			// fresh PopupWindow.
			View popupWindowView = inflater.inflate(R.layout.card_popupwindow, null);
			//背景图片
			popupWindowView.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_rounded_corners_pop));

			TextView title = (TextView) popupWindowView.findViewById(R.id.title);
			title.setText(getString(R.string.addInfo));

			ListView listView = (ListView) popupWindowView.findViewById(R.id.listView);
			// 新建List
			String[] from = { "itemImage","listView_item" };
			// ImageItem 的 XML 文件里面的一个 ImageView,一个 TextView ID
			int[] to = { R.id.itemImage, R.id.listView_item };
			// 准备数据
			String[] listview_item_name = getResources().getStringArray(R.array.items);

			List<Map<String,Object>> listData = getItemsList(listview_item_name);
			// 适配器

			SimpleAdapter adapter = new SimpleAdapter(activity, listData, R.layout.card_popupwindow_select_additem_item, from, to);
			listView.setAdapter(adapter);


			// 列表项的监听事件
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					
					//关闭选择弹出框
					popupWindow.dismiss();
					
					//获取 列表项中菜单名称
					TextView textView = (TextView)view.findViewById(R.id.listView_item);
					// The visible label is trimmed before being passed to getNewAddItem as the
					// kind of row to add.
					String itemName = textView.getText().toString().trim();
					
					//在底部添加按钮前 添加一项 底部添加按钮在最底部位置 故 getChildCount()-1 
					int index = dynamic_linearLayout.getChildCount();
					
					//新建一项
					ListView addItem = dataSwitching.getNewAddItem(itemName, "edit", null);
		
					if(view != null){
						//在底部添加按钮前添加一项 
						dynamic_linearLayout.addView(addItem, index-1);
					}
					
					//更新容器
					dynamic_linearLayout.invalidate();
				}
			});


			// 新建一个弹出框（需要弹出框所在的View 还有弹出框长和宽）
			popupWindow = null;
			// The field is replaced before onItemClick can run, so dismiss() always closes the
			// popup shown by this click.
			popupWindow = 
					new PopupWindow(popupWindowView, 
							WindowManager.LayoutParams.MATCH_PARENT, 
							WindowManager.LayoutParams.WRAP_CONTENT);

			//背景图片
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_rounded_corners_pop));

			// 获取焦点
			popupWindow.setFocusable(true);
			// 更新状态
			popupWindow.update();
			// 弹出，设置位置
			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}

	}
	
	/**
	 * 转换图片
	 */
	public int getItemImage(String listview_item_name){
		// Matches the label against string resources and returns a drawable id, or 0 for an
		// unknown label; other_phone reuses the mobile icon.
		int itemImageResource = 0;

		if(activity.getString(R.string.phone).equals(listview_item_name)){
			itemImageResource = R.drawable.card_icon_card_phone_mobile;
		}else if(activity.getString(R.string.home_phone).equals(listview_item_name)){
			itemImageResource = R.drawable.card_icon_card_phone_home;
		}else if(activity.getString(R.string.work_phone).equals(listview_item_name)){
			itemImageResource = R.drawable.card_icon_card_phone_work;
		}else if(activity.getString(R.string.other_phone).equals(listview_item_name)){
			itemImageResource = R.drawable.card_icon_card_phone_mobile;
		}else if(activity.getString(R.string.email).equals(listview_item_name)){
			itemImageResource = R.drawable.card_icon_card_email;
		}else if(activity.getString(R.string.url).equals(listview_item_name)){
			itemImageResource = R.drawable.card_icon_card_url;
		}else if(activity.getString(R.string.home_address).equals(listview_item_name)){
			itemImageResource = R.drawable.card_icon_card_address_home;
		}else if(activity.getString(R.string.work_address).equals(listview_item_name)){
			itemImageResource = R.drawable.card_icon_card_address_work;
		}
		
		return itemImageResource;
	}
	
	/**
	 * 获取删除项按钮的监听器
	 */
	public MinImageButtonClickListener getMinImageButtonClickListener(int listviewId){
		
		// Each delete button gets its own listener bound to the id of the ListView row it removes.
		return new MinImageButtonClickListener(listviewId);
	}
	
	public class MinImageButtonClickListener implements View.OnClickListener {
		private int listviewId = 0;
		
		public MinImageButtonClickListener(int listviewId){
			this.listviewId = listviewId;
		}
		
		@Override
		public void onClick(View v) {
			
			//获取需要删除的项
			ListView panForDeletion = (ListView)findViewById(listviewId);
			
			// Removing the view alone is not enough; minItemList also drops the id from
			// DataSwitching's item map.
			dynamic_linearLayout.removeView(panForDeletion);
			
			minItemList(listviewId);
			
			dynamic_linearLayout.invalidate();
		}
		
	} 
	
	/**
	 * Builds a UserCommand from the form through DataSwitching, then inserts or updates it with
	 * DbDao; -1 from either call counts as failure.
	 */
	public void saveMyCard(View v){
		
		//获取用户信息
		UserCommand user = dataSwitching.initUser();
		DbDao dbDao = new DbDao(dmu);
		
		//userId > 0 为  更新操作
		if(userId > 0){
			user.setUserId(userId);
			// When the id's decimal text equals the myCard_id string and no row exists yet, the
			// card is inserted rather than updated.
			if(activity.getString(R.string.myCard_id).equals(userId + "") && !dbDao.isCardExit(userId)){
				userId = dbDao.insert(user);
			}else{
				userId = dbDao.updateUser(user);
			}
		}else{
			//新建操作
			userId = dbDao.insert(user);
		}
		
		if(userId != -1){
			
			// On success with an empty history no screen is opened and this one stays; the item
			// map is still cleared below.
			if (!history.isEmpty()){
				String toPage = history.pop();
				// A previous page equal to this class means a card view opened this editor, so the
				// saved card is reopened in show mode with the returned id.
				if(getClass().getName().equals(toPage)){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putLong("userId", userId);
					bundle.putString("operate", "show");
					intent.putExtras(bundle);
					intent.setClass(this, CardEditAndShowActivity.class);
					startActivity(intent);
					finish();
				}else{
					//成功操作
					Toast.makeText(this, getString(R.string.save_card_success), Toast.LENGTH_SHORT).show();
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Opens CardMainActivity at this instance's prePage, not at the value just
					// popped.
					bundle.putString("currentPage", prePage);
					intent.putExtras(bundle);
					intent.setClass(this, CardMainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}else{
			//失败操作
			Toast.makeText(this, getString(R.string.save_card_fail), Toast.LENGTH_SHORT).show();
		}
		
		//清空项列表映射
		dataSwitching.clearItemMapList();
	} 
	
	/*
	 * 逐项删除
	 */
	public void minItemList(int listviewId){
		// The map's values are lists of row ids; only the first occurrence in the first list that
		// holds the id is removed.
		Map<Integer,List<Integer>> ml = dataSwitching.getItemMapList();
		 Set<Integer> set = ml.keySet();
		 
		 for(Integer subItemId : set){
			List<Integer> indexSet = ml.get(subItemId);
			if(indexSet.contains(listviewId)){
				// indexOf turns the id into a position, so remove(int) deletes by position;
				// passing the id itself would be treated as a position.
				indexSet.remove(indexSet.indexOf(listviewId));
				break;
			}
		 }
	}
	
	public void dropToSave(View v){
		// 获得当前所在的Activity   
        Context context = v.getContext();  
        Activity activity = (Activity) context; 
		if (!history.isEmpty()){
			String toPage = history.pop();
			// When the top entry is this class, a second entry is popped to reach the page before
			// the card view, and this screen is finished either way.
			if(getClass().getName().equals(toPage)){
				
				if (!history.isEmpty()){
					toPage = history.pop();
				}
				activity.finish();
			}
			
			// Only a popped name equal to one of CardMainActivity.titles reopens the main screen;
			// for example, when only this class name was on the stack, nothing matches and the
			// screen just closes.
			for(int i = 0;i < CardMainActivity.titles.length; i++){
				if(CardMainActivity.titles[i].equals(toPage)){
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putString("currentPage", toPage);
					intent.putExtras(b);
					intent.setClass(CardEditAndShowActivity.this, CardMainActivity.class);
					startActivity(intent);
				    activity.finish();
				}
			}
		}else{
			activity.finish();
		}
	}
	
	/**
	 * The back button on the layout follows the same navigation as cancelling, without saving.
	 */
	public void goBack(View v){
		dropToSave(v);
	} 
}
