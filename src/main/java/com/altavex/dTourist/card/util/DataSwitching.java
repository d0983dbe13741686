/*
 * Builds the rows of a contact card screen and moves card data between the database, on-screen
 * views and a UserCommand. getNewAddItem turns each phone, email, url or address value into its
 * own one-row ListView: in edit form with a delete icon, or in show form with an icon and title.
 * Edit rows get unique view IDs and are recorded per title string resource in a static registry
 * that every instance shares. initUser later walks that registry to read the typed text back into
 * a UserCommand. initCardShow and initCardEdit load a user through DbDao and fill the layout, and
 * initCardEdit clears the registry first.
 */
package com.altavex.dTourist.card.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.altavex.command.UserAddressCommand;
import com.altavex.command.UserCommand;
import com.altavex.dTourist.R;
import com.altavex.dTourist.card.activity.CardEditAndShowActivity;
import com.altavex.dTourist.card.activity.CardMainActivity;
import com.altavex.dTourist.card.db.DataManagersUtil;
import com.altavex.dTourist.card.db.DbDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity间数据切换
 */
public class DataSwitching {

	/**
	 * Source of string resources, findViewById lookups and activity starts; the edit paths cast it
	 * to CardEditAndShowActivity, so edit rows can only be built for that activity.
	 */
	private Activity activity = null;
	/**
	 * Next candidate ID for an edit row; being static it keeps counting across instances, and
	 * addItemList moves it past any ID already present in the current activity before using it.
	 */
	private static int selfId = 101;  //为每个动态添加的控件分配一个自定义的ID
	/**
	 * Key is the title string resource ID (for example R.string.phone), value is the IDs of that
	 * title's edit ListViews in creation order; show rows are never registered, and the map is
	 * static so all instances read and clear the same registry.
	 */
	private static Map<Integer,List<Integer>> itemMapList = new HashMap<Integer,List<Integer>>();  //每类项目对应的控件ID列表
	
	/**
	 * Compared by getNewAddItem to choose between the editable row layout and the read-only row
	 * layout.
	 */
	public static final String EDIT = "edit"; //编辑模式
	public static final String SHOW = "show"; //显示模式

	public DataSwitching(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 获取单个动态项目
	 * 
	 * @param itemName
	 *            //项目名称
	 * @param type
	 *            //是编辑界面还是查询界面
	 * @param initValue
	 *            //初始化值
	 * @return //新添成的项目
	 */
	@SuppressWarnings("unchecked")
	public ListView getNewAddItem(String itemName, String type,
			Object initValue) {
		ListView listView = null;
		// A null or empty name yields null, so callers must check the result before adding it to a
		// layout, as initItemListView does.
		if (itemName == null || "".equals(itemName)) {
			return listView;
		}
		int image = 0; //图片
		int itemNameId=0; //项目名称ID
		
		// itemName is compared with the resolved resource text, so callers must pass
		// activity.getString(...) of the title, not the resource ID.
		if (activity.getString(R.string.home_address).equals(itemName) || 
				activity.getString(R.string.work_address).equals(itemName)) {  //为地址时
			
			// 初始化结构项中的数据
			UserAddressCommand userAddressCommand;
			// Any value that is null, empty or not a UserAddressCommand is replaced by a new
			// UserAddressCommand, so the address views are built from that object instead of
			// failing on a cast.
			if (initValue != null && !"".equals(initValue)) {
				if (initValue instanceof UserAddressCommand) {
					userAddressCommand = (UserAddressCommand) initValue;
				} else {
					userAddressCommand = new UserAddressCommand();
				}
			} else {
				userAddressCommand = new UserAddressCommand();
			}
			// itemNameId becomes the registry key in edit mode, so home and work addresses are
			// collected separately by getAddressList.
			if (activity.getString(R.string.home_address).equals(itemName)) {
				itemNameId = R.string.home_address;
				image = R.drawable.card_icon_card_address_home;
			} else {
				itemNameId = R.string.work_address;
				image = R.drawable.card_icon_card_address_work;
			}
			// Both address builders receive the icon, but only the show row binds it; the edit row
			// shows a delete icon instead.
			if (EDIT.equals(type)) {
				listView = getAddressEditView(image, itemNameId, userAddressCommand);
			} else if (SHOW.equals(type)) {
				listView = getAddressShowView(image, itemNameId, userAddressCommand);
			}
		} else {
			String value;
			// A null value becomes an empty field; any other object is shown through toString, so
			// list entries need not be Strings.
			if (initValue == null) {
				value = "";
			} else {
				value = initValue.toString();
			}
			// If no branch matches, image and itemNameId both stay 0 and the row is built with
			// those values.
			if (activity.getString(R.string.phone).equals(itemName)) {
				image = R.drawable.card_icon_card_phone_mobile;
				itemNameId = R.string.phone;
			} else if (activity.getString(R.string.home_phone).equals(itemName)) {
				image = R.drawable.card_icon_card_phone_home;
				itemNameId = R.string.home_phone;
			} else if (activity.getString(R.string.work_phone).equals(itemName)) {
				image = R.drawable.card_icon_card_phone_work;
				itemNameId = R.string.work_phone;
			} else if (activity.getString(R.string.other_phone).equals(itemName)) {
				image = R.drawable.card_icon_card_phone_mobile;
				itemNameId = R.string.other_phone;
			} else if (activity.getString(R.string.email).equals(itemName)) {
				image = R.drawable.card_icon_card_email;
				itemNameId = R.string.email;
			} else if (activity.getString(R.string.url).equals(itemName)) {
				image = R.drawable.card_icon_card_url;
				itemNameId = R.string.url;
			}
			// The edit form takes the title resource ID, used as registry key and for the hint,
			// while the show form takes the displayed name text.
			if (EDIT.equals(type)) {
				listView = getSimpleEditView(image, itemNameId, value);
			} else if (SHOW.equals(type)) {
				listView = getSimpleShowView(image, itemName, value);
			}
		}
		// No fading edge and a transparent selector make the one-row list look like a plain block
		// rather than a selectable list entry.
		listView.setFadingEdgeLength(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));  //去掉项目间的线
		return listView;
	}
	
	
	/**
	 * 获取无结构的编辑动态追加项目
	 * 
	 * @param image
	 * @param itemNameId 标题ID
	 * @param initValue 默认值
	 * @return 项目列表
	 */
	private ListView getSimpleEditView(Object image, final int itemNameId, String initValue) {
		
		// SimpleAdapter needs a list of row maps; here there is always exactly one row, so each
		// ListView holds a single value.
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		Map<String, Object> itemRow = new HashMap<String, Object>();
		
		// The delete icon resource is bound to R.id.deleteImage by the key and ID arrays below,
		// which must stay in the same order.
		itemRow.put("deleteImage", R.drawable.card_del_ico);
		itemRow.put("item_value", initValue);  //设定Value值
		itemList.add(itemRow);
		
		ListView lisView = new ListView(activity); 
		lisView.setPadding(0,0,0,6);
		// addItemList assigns the view ID, so it must run before getId below; otherwise the delete
		// listener would be given an unset ID.
		addItemList(lisView, itemNameId);
		
		final SimpleAdapter adapter = new SimpleAdapter(activity,
				itemList,           //数据源
				R.layout.card_edit_cardinfo_simple_item,     //ListItem的XML实现 
				//动态数组与ImageItem对应的子项        
				new String[] {"deleteImage", "item_value"}, 
				//ImageItem的XML文件里面的一个ImageView,一个EditText ID
				new int[] {R.id.deleteImage,R.id.item_value}
				);
		lisView.setAdapter(adapter);
		
		// Captured as final so the delete listener built inside the binder knows which row it
		// belongs to.
		final int listViewId = lisView.getId();   //控件的ID
		
		// The binder runs for each mapped view whenever the row is bound; returning false lets
		// SimpleAdapter still apply the image resource and text after the listener and hint are
		// set here.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if ( (view instanceof ImageView) && (view.getId() == R.id.deleteImage) ) {
					// The listener comes from the hosting activity and is keyed by this ListView's
					// ID, which is what lets that activity find the row to remove.
					view.setOnClickListener(((CardEditAndShowActivity)activity).getMinImageButtonClickListener(listViewId));
				}else if ((view instanceof EditText) && (view.getId() == R.id.item_value)) {
					EditText item_value = (EditText)view;
					// Hint is the no_input text followed by the title text, so an empty phone
					// field shows that prefix plus the phone title.
					item_value.setHint(activity.getString(R.string.no_input)+activity.getString(itemNameId));  //"无"+标题
				}
				return false;
			}
		});
		
		return lisView;
	}
	
	
	/**
	 * 获取无结构的list显示动态项目
	 * 
	 * @param image
	 * @param title 标题
	 * @param initValue 默认值
	 * @return 项目列表
	 */
	private ListView getSimpleShowView(Object image, String title, String initValue) {
		
		// Show rows are not given an ID or registered, so initUser never reads values back from
		// them.
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		Map<String, Object> itemRow = new HashMap<String, Object>();
		
		itemRow.put("item_img", image);      //设置显示的项目图片
		// A colon is appended to the title, so a title "X" is shown as "X:".
		itemRow.put("item_name", title+":"); //设置显示的项目标题
		itemRow.put("item_value", initValue);  //设定Value值
		itemList.add(itemRow);
		
		ListView lisView = new ListView(activity); 
		
		SimpleAdapter adapter = new SimpleAdapter(activity,
				itemList,           //数据源
				R.layout.card_view_cardinfo_simple_item,     //ListItem的XML实现 
				//动态数组与ImageItem对应的子项        
				new String[] {"item_img","item_name","item_value"}, 
				//ImageItem的XML文件里面的一个ImageView,两个TextView ID
				new int[] {R.id.item_img,R.id.item_name,R.id.item_value}
				);
		lisView.setAdapter(adapter);
		
		return lisView;
	}
	
	
	/**
	 * 获取地址的编辑动态追加项目
	 * 
	 * @param image
	 * @param itemNameId  //标题ID
	 * @param currentAddressCommand 当前地址内容
	 * @return 项目列表
	 */
	private ListView getAddressEditView(Object image, final int itemNameId, UserAddressCommand currentAddressCommand) {
		
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		Map<String, Object> itemRow = new HashMap<String, Object>();
		
		// One row with seven keys, matched position by position to the seven view IDs in the
		// adapter call below.
		itemRow.put("deleteImage", R.drawable.card_del_ico);
		itemRow.put("street1", currentAddressCommand.getStreet1());
		itemRow.put("street2", currentAddressCommand.getStreet2());
		itemRow.put("city", currentAddressCommand.getCity());
		itemRow.put("province", currentAddressCommand.getProvince());
		itemRow.put("zip_code", currentAddressCommand.getZip_code());
		itemRow.put("country", currentAddressCommand.getCountry());
		itemList.add(itemRow);
		
		ListView lisView = new ListView(activity); 
		lisView.setPadding(0,0,0,6);
		// Registration must happen before getId below for the same reason as in the simple edit
		// row.
		addItemList(lisView, itemNameId);
		
		SimpleAdapter adapter = new SimpleAdapter(activity,
				itemList,           //数据源
				R.layout.card_edit_cardinfo_address_item,     //ListItem的XML实现 
				//动态数组与ImageItem对应的子项        
				new String[] {"deleteImage", "street1", "street2", "city", "province", "zip_code", "country"}, 
				//ImageItem的XML文件里面的一个ImageView,六个EditText ID
				new int[] {R.id.deleteImage,R.id.street1,R.id.street2,R.id.city,R.id.province,R.id.zip_code,R.id.country}
				);
		lisView.setAdapter(adapter);
		final int listViewId = lisView.getId();   //控件的ID
		
		// Same binder pattern as the simple row, but here every EditText keeps its own layout hint
		// and only gains the prefix.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder(){
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if ( (view instanceof ImageView) && (view.getId() == R.id.deleteImage) ) {
					view.setOnClickListener(((CardEditAndShowActivity)activity).getMinImageButtonClickListener(listViewId));
				}else if (view instanceof EditText) {
					//如果提示文字不是以"无"开头，则添加一个前缀
					EditText item_value = (EditText)view;
					// The same row can be bound more than once, and this check keeps the no_input
					// prefix from being added again on each bind.
					if ( !item_value.getHint().toString().startsWith(activity.getString(R.string.no_input))) {
						item_value.setHint(activity.getString(R.string.no_input)+item_value.getHint());  //"无"+标题
					}
				}
				return false;
			}
		});
		
		return lisView;
	}
	
	
	/**
	 * 获取地址显示列表项目
	 * 
	 * @param image  地址图片
	 * @param itemNameId  //标题ID
	 * @param currentAddressCommand 当前地址内容
	 * @return 项目列表
	 */
	private ListView getAddressShowView(Object image, int itemNameId, UserAddressCommand currentAddressCommand) {
		
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		Map<String, Object> itemRow = new HashMap<String, Object>();
		
		// Show rows use the address icon and two street lines, then one combined line for the
		// rest.
		itemRow.put("item_img", image);      //设置显示的项目图片
		itemRow.put("street1", currentAddressCommand.getStreet1());
		itemRow.put("street2", currentAddressCommand.getStreet2());
		//城市,省,邮编 国家
		String attribution = currentAddressCommand.getCity()+","+currentAddressCommand.getProvince()
				+" "+currentAddressCommand.getZip_code()+" "+currentAddressCommand.getCountry();
		// Fields are joined as city,province zip country; with an empty city, province P, zip 1
		// and country C the text is ",P 1 C", and dropping the first character gives "P 1 C". Only
		// one leading comma is removed, and other empty fields still leave their separators.
		if (attribution.startsWith(",")) {
			attribution = attribution.substring(1, attribution.length());
		}
		itemRow.put("attribution", attribution);
		itemList.add(itemRow);
		// The show address row gets no ID and is not registered, like the simple show row.
		ListView lisView = new ListView(activity); 
		
		SimpleAdapter adapter = new SimpleAdapter(activity,
				itemList,           //数据源
				R.layout.card_view_cardinfo_address_item,     //ListItem的XML实现 
				//动态数组与ImageItem对应的子项        
				new String[] {"item_img", "street1", "street2", "attribution"}, 
				//ImageItem的XML文件里面的一个ImageView,三个TextView ID
				new int[] {R.id.item_img, R.id.street1, R.id.street2, R.id.attribution}
				);
		lisView.setAdapter(adapter);
		return lisView;
	}
	
	
	/**
	 * 添加一个新的项目，并记录项目个数
	 * 
	 * @param listView
	 * @param titleId
	 */
	private void addItemList(ListView listView, int titleId) {
		//每个控件的ID都不一样的
		while (activity.findViewById(selfId) !=null) {
			selfId++;
		}
		// IDs already used in this activity are skipped, e.g. with 101 and 102 on screen the new
		// row gets 103. Since selfId is not advanced after use, uniqueness relies on each row
		// being added to the activity's layout before the next call, as initCardEdit does.
		listView.setId(selfId);
		
		// Each title keeps a list of IDs, so several rows of the same kind are read back in the
		// order they were created.
		if (itemMapList.containsKey(titleId)) {
			List<Integer> countId = itemMapList.get(titleId);
			countId.add(selfId);
		}else {
			List<Integer> countId = new ArrayList<Integer>();
			countId.add(selfId);
			itemMapList.put(titleId,countId);
		}
	}
	
	
	/**
	 * 获取无结构的编辑项目
	 * 
	 * @param itemNameId 标题ID
	 * @param itemValueId value值控件ID
	 * @return 无结构编辑项目列表
	 */
	private ArrayList<String> getSimpleValues(int itemNameId, int itemValueId) {
		// An unregistered title gives an empty list; IDs whose view is no longer in the activity
		// are skipped, and empty fields are still added as empty strings.
		ArrayList<String> result = new ArrayList<String>();
		if (itemMapList.containsKey(itemNameId)) {
			List<Integer> countId = itemMapList.get(itemNameId);
			for (int i=0; i<countId.size(); i++) {
				ListView listView = (ListView) activity.findViewById(countId.get(i));
				if (listView != null) {
					// The value field is looked up inside this row only, so many rows can share
					// R.id.item_value without clashing.
					EditText editText = (EditText) listView.findViewById(itemValueId);
					result.add(editText.getText().toString());
				}
				
			}
			return result;
		}else {
			return result;
		}
	}
	
	
	/**
	 * 获取地址列表
	 * 
	 * @param itemNameId 标题ID
	 * @return UserAddressCommand地址对象列表
	 */
	private ArrayList<UserAddressCommand> getAddressList(int itemNameId) {
		// Same registry walk as getSimpleValues, but each row is turned into a UserAddressCommand
		// by initUserAddress.
		ArrayList<UserAddressCommand> result = new ArrayList<UserAddressCommand>();
		
		if (itemMapList.containsKey(itemNameId)) {
			List<Integer> countId = itemMapList.get(itemNameId);
			for (int i=0; i<countId.size(); i++) {
				ListView address_listView = (ListView) activity.findViewById(countId.get(i));
				if (address_listView != null) {
					UserAddressCommand userAddress = initUserAddress(address_listView);
					// A row is dropped only when city, both streets, province and country are all
					// empty; zip code is not checked, so a row with only a zip code is dropped
					// too.
					if (!("".equals(userAddress.getCity()) && "".equals(userAddress.getStreet1()) && "".equals(userAddress.getStreet2())
							&& "".equals(userAddress.getProvince()) && "".equals(userAddress.getCountry()))) { //整条地址都为空时，不添加到地址列表中
						result.add(userAddress);
					}
				}
			}
			return result;
		}else {
			return result;
		}
	}
	
	
	/**
	 * 获取用户上下文UserCommand
	 * 
	 * @return UserCommand
	 */
	public UserCommand initUser() {
		// Reads the edit screen, so it must run while the edit layout is current: name and
		// professional are cast to EditText, and the dynamic values come from the static registry.
		UserCommand user = new UserCommand();
		TextView userId = (TextView)activity.findViewById(R.id.userId);
		// Empty ID text becomes 0; text that is not a number makes parseLong throw
		// NumberFormatException.
		if (userId.getText() != null && !"".equals(userId.getText().toString())) {
			user.setUserId(Long.parseLong(userId.getText().toString()));
		}else {
			user.setUserId(0l);
		}
		
		TextView photoName = (TextView)activity.findViewById(R.id.photoName);
		// An empty photo name leaves the photo name unset rather than storing an empty string.
		if (photoName.getText() != null && !"".equals(photoName.getText().toString())) {
			user.setPhotoName(photoName.getText().toString());
		}
		
		EditText name = (EditText)activity.findViewById(R.id.name);
		if (name.getText() != null) {
			user.setName(name.getText().toString());
		}
		EditText professional = (EditText)activity.findViewById(R.id.professional);
		if (professional.getText() != null) {
			user.setProfessional(professional.getText().toString());
		}
		// Each list is gathered under the same title resource ID that getNewAddItem used as the
		// registry key when the rows were built.
		user.setPhone(getSimpleValues(R.string.phone, R.id.item_value));
		user.setHome_phone(getSimpleValues(R.string.home_phone, R.id.item_value));
		user.setWork_phone(getSimpleValues(R.string.work_phone, R.id.item_value));
		user.setOther_phone(getSimpleValues(R.string.other_phone, R.id.item_value));
		user.setEmail(getSimpleValues(R.string.email, R.id.item_value));
		user.setUrl(getSimpleValues(R.string.url, R.id.item_value));
		user.setHome_address(getAddressList(R.string.home_address));
		user.setWork_address(getAddressList(R.string.work_address));
		return user;
	}  
	
	
	/**
	 * 初始化地址编辑动态项中对象数据
	 * 
	 * @param address_listView
	 * @return UserAddressCommand地址对象
	 */
	private UserAddressCommand initUserAddress(ListView address_listView) {
		// Each field is found inside this row only, so several address rows with the same field
		// IDs do not mix.
		UserAddressCommand userAddress = new UserAddressCommand();
		
		EditText street1 = (EditText)address_listView.findViewById(R.id.street1);
		if (street1.getText() != null) {
			userAddress.setStreet1(street1.getText().toString());
		}
		EditText street2 = (EditText)address_listView.findViewById(R.id.street2);
		if (street2.getText() != null) {
			userAddress.setStreet2(street2.getText().toString());
		}
		EditText city = (EditText)address_listView.findViewById(R.id.city);
		if (city.getText() != null) {
			userAddress.setCity(city.getText().toString());
		}
		EditText province = (EditText)address_listView.findViewById(R.id.province);
		if (province.getText() != null) {
			userAddress.setProvince(province.getText().toString());
		}
		EditText zip_code = (EditText)address_listView.findViewById(R.id.zip_code);
		if (zip_code.getText() != null) {
			userAddress.setZip_code(zip_code.getText().toString());
		}
		EditText country = (EditText)address_listView.findViewById(R.id.country);
		if (country.getText() != null) {
			userAddress.setCountry(country.getText().toString());
		}
		return userAddress;
	}
	
	
	/**
	 * 初始化名片视图
	 * 
	 * @param inflater
	 * @param userId  用户ID
	 * @return View
	 */
	public View initCardShow(LayoutInflater inflater, long userId) {
		// Fills a freshly inflated card view with no parent rather than the activity's current
		// views; the caller decides where to attach the returned view.
		View pageView = inflater.inflate(R.layout.card_view_card, null);
		// Each call creates its own DbDao, with the database version read from a string resource
		// and parsed as an int.
		DbDao dbDao = new DbDao(new DataManagersUtil(activity, null, null,
				Integer.parseInt(activity.getString(R.string.card_db_version))));
		UserCommand user = dbDao.getUser(userId);
		// If no user is found, the prompt and basic info views are left as inflated, but the user
		// ID text and edit button are still set.
		if (user != null) {
			//设置头像
			if (!"".equals(user.getPhotoName())) {
				TextView photoName = (TextView)pageView.findViewById(R.id.photoName);
				photoName.setText(user.getPhotoName());
				try {
					File file = CardFileUtil.getPhotoFileByName(user.getPhotoName());
					if (file.exists()) {
						FileInputStream fis = new FileInputStream(file);
						ImageView photo = (ImageView) pageView.findViewById(R.id.photo);
						photo.setImageBitmap(ImageDispose.getPicFromBytes(ImageDispose.readStream(fis), null) );
						fis.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			TextView promptInfo = (TextView)pageView.findViewById(R.id.promptInfo);
			promptInfo.setVisibility(View.INVISIBLE);
			
			TableLayout basicInfo = (TableLayout)pageView.findViewById(R.id.basicInfo);
			basicInfo.setVisibility(View.VISIBLE);
			
			TextView name = (TextView)basicInfo.findViewById(R.id.name);
			name.setText(user.getName());
			TextView professional = (TextView)basicInfo.findViewById(R.id.professional);
			professional.setText(user.getProfessional());
			
			LinearLayout dynamic_linearLayout = (LinearLayout)pageView.findViewById(R.id.dynamic_linearLayout);
			initItemListView(dynamic_linearLayout, user);
		}
		
		// id的输入框默认为新添加要显示的名片
		TextView currentUserId = (TextView)pageView.findViewById(R.id.userId);
		// The ID is kept as text so EditButtonOnClickListener can parse it back at click time; 42
		// becomes "42".
		currentUserId.setText(userId+"");
		
		View edit_button = pageView.findViewById(R.id.edit_button);
		// This overload always returns to the first title page after editing.
		edit_button.setOnClickListener(new EditButtonOnClickListener(
				CardMainActivity.titles[0]));   //默认以第一个标题页为编辑动作后的返回页
		return pageView;
	}
	
	
	/**
	 * 初始化名片视图
	 * 
	 * @param userId  用户ID
	 * @param prePage 编辑动作后的返回页
	 */
	public void initCardShow(long userId, String prePage) {
		// Same steps as the overload above, but on the activity's own views and with a
		// caller-chosen return page.
		DbDao dbDao = new DbDao(new DataManagersUtil(activity, null, null,
				Integer.parseInt(activity.getString(R.string.card_db_version))));
		UserCommand user = dbDao.getUser(userId);
		if (user != null) {
			//设置头像
			if (!"".equals(user.getPhotoName())) {
				TextView photoName = (TextView)activity.findViewById(R.id.photoName);
				photoName.setText(user.getPhotoName());
				try {
					File file = CardFileUtil.getPhotoFileByName(user.getPhotoName());
					if (file.exists()) {
						FileInputStream fis = new FileInputStream(file);
						ImageView photo = (ImageView) activity.findViewById(R.id.photo);
						photo.setImageBitmap(ImageDispose.getPicFromBytes(ImageDispose.readStream(fis), null) );
						fis.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			TextView promptInfo = (TextView)activity.findViewById(R.id.promptInfo);
			promptInfo.setVisibility(View.INVISIBLE);
			
			TableLayout basicInfo = (TableLayout)activity.findViewById(R.id.basicInfo);
			basicInfo.setVisibility(View.VISIBLE);
			
			TextView name = (TextView)basicInfo.findViewById(R.id.name);
			name.setText(user.getName());
			TextView professional = (TextView)basicInfo.findViewById(R.id.professional);
			professional.setText(user.getProfessional());
			
			LinearLayout dynamic_linearLayout = (LinearLayout)activity.findViewById(R.id.dynamic_linearLayout);
			initItemListView(dynamic_linearLayout, user);
		}
		
		// id的输入框默认为新添加要显示的名片
		TextView currentUserId = (TextView)activity.findViewById(R.id.userId);
		currentUserId.setText(userId+"");
		
		View edit_button = activity.findViewById(R.id.edit_button);
		edit_button.setOnClickListener(new EditButtonOnClickListener( prePage) );
	}
	
	
	/**
	 * Reads the user ID from the activity's userId view when clicked, then opens the edit activity
	 * and closes the current one.
	 */
	class EditButtonOnClickListener implements View.OnClickListener{

		private String prePage = "";
		public EditButtonOnClickListener(String prePage) {
			this.prePage = prePage;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			TextView textView = (TextView)activity.findViewById(R.id.userId);
			long userId = 0;
			// Empty ID text sends 0 as the user ID.
			if(textView.getText() != null && !"".equals(textView.getText())){
				userId = Long.parseLong(textView.getText().toString());
			}
			bundle.putLong("userId", userId);   
			// These bundle keys are what CardEditAndShowActivity receives for the user, the mode
			// and the page to return to.
			bundle.putString("operate", "edit");
			bundle.putString("prePage", prePage); 
			intent.putExtras(bundle);
			intent.setClass(activity, CardEditAndShowActivity.class);
			activity.startActivity(intent);
			// finish() removes the show screen, so the edit screen replaces it instead of stacking
			// on top of it.
			activity.finish();
		}
	}
	
	/**
	 * 添加名片中的动态项目动作
	 * 
	 * 需要：LinearLayout, UserCommand
	 * 
	 */
	private void initItemListView(LinearLayout dynamic_linearLayout, UserCommand user) {
		// Only the first row added across all categories gets the 15 top padding; with no phones
		// but one email, that email row gets it.
		boolean isFirst = true;
		int paddingTop = 15;  //项目行的上边距
		
		// Categories are added in a fixed order: mobile, home, work and other phones, email, url,
		// home address, then work address.
		if (user.getPhone().size() > 0) {
			List<String> lsit = user.getPhone();
			for (int i=0; i<lsit.size(); i++) {
				ListView listView = getNewAddItem(activity.getString(R.string.phone), DataSwitching.SHOW, lsit.get(i));
				if (listView != null) {
					if (isFirst) {
						listView.setPadding(0, paddingTop, 0, 0);
						isFirst = false;
					}
					dynamic_linearLayout.addView(listView);
				}
			}
		}
		if (user.getHome_phone().size() > 0) {
			List<String> lsit = user.getHome_phone();
			for (int i=0; i<lsit.size(); i++) {
				ListView listView = getNewAddItem(activity.getString(R.string.home_phone), DataSwitching.SHOW, lsit.get(i));
				if (listView != null) {
					if (isFirst) {
						listView.setPadding(0, paddingTop, 0, 0);
						isFirst = false;
					}
					dynamic_linearLayout.addView(listView);
				}
			}
		}
		if (user.getWork_phone().size() > 0) {
			List<String> lsit = user.getWork_phone();
			for (int i=0; i<lsit.size(); i++) {
				ListView listView = getNewAddItem(activity.getString(R.string.work_phone), DataSwitching.SHOW, lsit.get(i));
				if (listView != null) {
					if (isFirst) {
						listView.setPadding(0, paddingTop, 0, 0);
						isFirst = false;
					}
					dynamic_linearLayout.addView(listView);
				}
			}
		}
		if (user.getOther_phone().size() > 0) {
			List<String> lsit = user.getOther_phone();
			for (int i=0; i<lsit.size(); i++) {
				ListView listView = getNewAddItem(activity.getString(R.string.other_phone), DataSwitching.SHOW, lsit.get(i));
				if (listView != null) {
					if (isFirst) {
						listView.setPadding(0, paddingTop, 0, 0);
						isFirst = false;
					}
					dynamic_linearLayout.addView(listView);
				}
			}
		}
		if (user.getEmail().size() > 0) {
			List<String> lsit = user.getEmail();
			for (int i=0; i<lsit.size(); i++) {
				ListView listView = getNewAddItem(activity.getString(R.string.email), DataSwitching.SHOW, lsit.get(i));
				if (listView != null) {
					if (isFirst) {
						listView.setPadding(0, paddingTop, 0, 0);
						isFirst = false;
					}
					dynamic_linearLayout.addView(listView);
				}
			}
		}
		if (user.getUrl().size() > 0) {
			List<String> lsit = user.getUrl();
			for (int i=0; i<lsit.size(); i++) {
				ListView listView = getNewAddItem(activity.getString(R.string.url), DataSwitching.SHOW, lsit.get(i));
				if (listView != null) {
					if (isFirst) {
						listView.setPadding(0, paddingTop, 0, 0);
						isFirst = false;
					}
					dynamic_linearLayout.addView(listView);
				}
			}
		}
		if (user.getHome_address().size() > 0) {
			List<UserAddressCommand> lsit = user.getHome_address();
			for (int i=0; i<lsit.size(); i++) {
				ListView listView = getNewAddItem(activity.getString(R.string.home_address), DataSwitching.SHOW, lsit.get(i));
				if (listView != null) {
					if (isFirst) {
						listView.setPadding(0, paddingTop, 0, 0);
						isFirst = false;
					}
					dynamic_linearLayout.addView(listView);
				}
			}
		}
		if (user.getWork_address().size() > 0) {
			List<UserAddressCommand> lsit = user.getWork_address();
			for (int i=0; i<lsit.size(); i++) {
				ListView listView = getNewAddItem(activity.getString(R.string.work_address), DataSwitching.SHOW, lsit.get(i));
				if (listView != null) {
					if (isFirst) {
						listView.setPadding(0, paddingTop, 0, 0);
						isFirst = false;
					}
					dynamic_linearLayout.addView(listView);
				}
			}
		}
		// Requests a redraw after all rows have been added.
		dynamic_linearLayout.invalidate();
	}
	
	
	/**
	 * 初始化名片编辑动态项目动作
	 * 
	 * 需要:LinearLayout, UserCommand
	 * 
	 * @param userId
	 */
	public void initCardEdit(long userId) {
		// Clearing the static registry first means initUser reads only rows built for this screen,
		// not IDs left from an earlier one.
		itemMapList.clear();  //清空下控件注册表
		DbDao dbDao = new DbDao(new DataManagersUtil(activity, null, null,
				Integer.parseInt(activity.getString(R.string.card_db_version))));
		UserCommand user = dbDao.getUser(userId);
		
		// id的输入框默认为新添加要显示的名片
		TextView currentUserId = (TextView)activity.findViewById(R.id.userId);
		// The ID text is set before any rows are built, whether or not the user exists.
		currentUserId.setText(userId+"");
		
		LinearLayout dynamic_linearLayout = (LinearLayout)activity.findViewById(R.id.dynamic_linearLayout);
		
		if (user != null) {
			//设置头像
			if (!"".equals(user.getPhotoName())) {
				TextView photoName = (TextView)activity.findViewById(R.id.photoName);
				photoName.setText(user.getPhotoName());
				try {
					File file = CardFileUtil.getPhotoFileByName(user.getPhotoName());
					if (file.exists()) {
						FileInputStream fis = new FileInputStream(file);
						ImageView photo = (ImageView) activity.findViewById(R.id.photo);
						photo.setImageBitmap(ImageDispose.getPicFromBytes(ImageDispose.readStream(fis), null) );
						fis.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			EditText name = ((EditText)activity.findViewById(R.id.name));
			name.setText(user.getName());
			
			EditText professional = ((EditText)activity.findViewById(R.id.professional));
			professional.setText(user.getProfessional());
		
			ListView listView;
			// A user with no mobile numbers still gets one empty mobile row to type into; the
			// other categories get rows only when they have values.
			if (user != null && user.getPhone().size() > 0) {
				List<String> lsit = user.getPhone();
				for (int i=0; i<lsit.size(); i++) {
					listView = getNewAddItem(activity.getString(R.string.phone), DataSwitching.EDIT, lsit.get(i));
					if (listView != null) {
						dynamic_linearLayout.addView(listView);
					}
				}
			}else {
				listView = getNewAddItem(activity.getString(R.string.phone), DataSwitching.EDIT, null);
				dynamic_linearLayout.addView(listView);
			}
			if (user != null && user.getHome_phone().size() > 0) {
				List<String> lsit = user.getHome_phone();
				for (int i=0; i<lsit.size(); i++) {
					listView = getNewAddItem(activity.getString(R.string.home_phone), DataSwitching.EDIT, lsit.get(i));
					if (listView != null) {
						dynamic_linearLayout.addView(listView);
					}
				}
			}
			if (user != null && user.getWork_phone().size() > 0) {
				List<String> lsit = user.getWork_phone();
				for (int i=0; i<lsit.size(); i++) {
					listView = getNewAddItem(activity.getString(R.string.work_phone), DataSwitching.EDIT, lsit.get(i));
					if (listView != null) {
						dynamic_linearLayout.addView(listView);
					}
				}
			}
			if (user != null && user.getOther_phone().size() > 0) {
				List<String> lsit = user.getOther_phone();
				for (int i=0; i<lsit.size(); i++) {
					listView = getNewAddItem(activity.getString(R.string.other_phone), DataSwitching.EDIT, lsit.get(i));
					if (listView != null) {
						dynamic_linearLayout.addView(listView);
					}
				}
			}
			if (user != null && user.getEmail().size() > 0) {
				List<String> lsit = user.getEmail();
				for (int i=0; i<lsit.size(); i++) {
					listView = getNewAddItem(activity.getString(R.string.email), DataSwitching.EDIT, lsit.get(i));
					if (listView != null) {
						dynamic_linearLayout.addView(listView);
					}
				}
			}
			if (user != null && user.getUrl().size() > 0) {
				List<String> lsit = user.getUrl();
				for (int i=0; i<lsit.size(); i++) {
					listView = getNewAddItem(activity.getString(R.string.url), DataSwitching.EDIT, lsit.get(i));
					if (listView != null) {
						dynamic_linearLayout.addView(listView);
					}
				}
			}
			if (user != null && user.getHome_address().size() > 0) {
				List<UserAddressCommand> lsit = user.getHome_address();
				for (int i=0; i<lsit.size(); i++) {
					listView = getNewAddItem(activity.getString(R.string.home_address), DataSwitching.EDIT, lsit.get(i));
					if (listView != null) {
						dynamic_linearLayout.addView(listView);
					}
				}
			}
			if (user != null && user.getWork_address().size() > 0) {
				List<UserAddressCommand> lsit = user.getWork_address();
				for (int i=0; i<lsit.size(); i++) {
					listView = getNewAddItem(activity.getString(R.string.work_address), DataSwitching.EDIT, lsit.get(i));
					if (listView != null) {
						dynamic_linearLayout.addView(listView);
					}
				}
			}
			// The add button is appended last so it stays below every row; the hosting activity
			// builds it from the root view.
			dynamic_linearLayout.addView(((CardEditAndShowActivity)activity).getBottomAddButton(dynamic_linearLayout.getRootView()));
		}else {
			// An ID with no stored user starts with one blank mobile row plus the add button.
			ListView listView = getNewAddItem(activity.getString(R.string.phone), DataSwitching.EDIT, null);
			dynamic_linearLayout.addView(listView);
			dynamic_linearLayout.addView(((CardEditAndShowActivity)activity).getBottomAddButton(dynamic_linearLayout.getRootView()));
		}
	}
	
	
	/**
	 * 清空控件ID注册表
	 */
	public void clearItemMapList() {
		// The registry is static, so this clears it for every instance.
		itemMapList.clear();
	}
	
	
	/**
	 * 获取控件ID注册表
	 * 
	 * @return 控件ID注册表
	 */
	public Map<Integer,List<Integer>> getItemMapList() {
		// Returns the live static map itself, so changes made through it affect what initUser
		// reads.
		return itemMapList;
	} 
	
}
