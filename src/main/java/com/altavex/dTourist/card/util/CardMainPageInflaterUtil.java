/*
 * Builds and drives three pages of the card main screen: my card, the contact list and the card
 * holder list. Both list pages share one TextWatcher, so typing in either search header stores
 * searchText and rebuilds whichever list CardMainActivity.currentPage names, through
 * refreshCurrentPage. Selections live in the static lists CardMainActivity.card_selected and
 * contact_selected. Row adapters read those lists on every getView, and click listeners change
 * them, up to ten entries each. On the card holder page a leftward swipe toggles select mode, and
 * a long press opens a popup menu whose entries load the user through DbDao and then dial, open
 * SMS, delete, save to contacts or start CardEditAndShowActivity.
 */
package com.altavex.dTourist.card.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.command.UserCommand;
import com.altavex.dTourist.R;
import com.altavex.dTourist.card.activity.CardEditAndShowActivity;
import com.altavex.dTourist.card.activity.CardMainActivity;
import com.altavex.dTourist.card.db.DataManagersUtil;
import com.altavex.dTourist.card.db.DbDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardMainPageInflaterUtil {
	
	/**
	 * These view fields are static, so whichever page or handler assigned them last wins. That is
	 * why several handlers look prompt_view and operate_layout up again before calling
	 * refresh_Cardhorder_PageFrame, which dereferences both.
	 */
	private static CardMainActivity cardMainActivity = null;
	private        static View prompt_view = null;
	private static View operate_layout = null;
	private static ListView cardHorderListView = null;
	private static ListView contactListView = null;
	
	/**
	 * Select mode for the card holder list. It is flipped only by the swipe listener. When false,
	 * a tap opens the card; when true, a tap toggles the row in card_selected and every row shows
	 * its un_selected marker.
	 */
	private static boolean cardHorderIsCanSelect = false;


	private DataSwitching dataSwitching = null;
	
	private ContactManagerUtil contactManagementUtil = null;
	
	private CardManagersUtil cardHorderManagersUtil = null;
	
	private DataManagersUtil dmu = null;
	
	/**
	 * Cap shared by card_selected and contact_selected. The limit toasts put the literal "10" in
	 * place of "number" in count_limit, so that text does not follow this field if it changes.
	 */
	private final int max_selected_count = 10;
	
	/**
	 * Latest popup shown. popOperateWindow replaces it. When there are two or more phones,
	 * popPhoneSelectWindow calls dismiss on it before replacing it, which needs a popup from
	 * popOperateWindow to exist already, as it does when reached from the operate menu.
	 */
	private PopupWindow   popupWindow = null;
	
	/**
	 * Current filter text, empty until the user types. Each list rebuild passes it to
	 * getContactListData or getUserListData.
	 */
	private String searchText = "";
	
	/**
	 * The database version is parsed from a string resource, so a non-integer value throws
	 * NumberFormatException here. The last line registers this helper on the activity so the
	 * activity can call back into it.
	 */
	public CardMainPageInflaterUtil(CardMainActivity cardMainActivity){
		this.cardMainActivity = cardMainActivity;
		this.dataSwitching = new DataSwitching(cardMainActivity);
		this.contactManagementUtil = new ContactManagerUtil(cardMainActivity);
		this.cardHorderManagersUtil = new CardManagersUtil(cardMainActivity);
		dmu = new DataManagersUtil(cardMainActivity, null, null, 
				   Integer.parseInt(cardMainActivity.getString(R.string.card_db_version)));
		cardMainActivity.cardMainPageInflaterUtil = this;
	}
	
	public View inflaterMyCardPage(LayoutInflater inflater){
		// The card shown is the one whose id is stored in the myCard_id string resource.
		// Long.parseLong throws if that resource is not numeric.
		long userid = Long.parseLong(cardMainActivity.getString(R.string.myCard_id));
		return dataSwitching.initCardShow(inflater, userid);
	}
	
	/**
	 * The search box is added as a list header, so it scrolls with the rows. The click listener
	 * reads the contact id from the clicked row's view rather than from the position, so the
	 * header's place does not shift which contact is toggled.
	 */
	public View inflaterContactPage(LayoutInflater inflater){
		View pageView = inflater.inflate(R.layout.card_contact_list, null);
		contactListView = (ListView) pageView.findViewById(R.id.friendsList);
		View mySearch = inflater.inflate(R.layout.card_search, null);
		EditText search = (EditText) mySearch.findViewById(R.id.search);
		search.addTextChangedListener(textWatcher);
		contactListView.addHeaderView(mySearch);
		initContactListView();
		contactListView.setSelector(new ColorDrawable(Color.TRANSPARENT));  //设置ListView Item为透明色
		contactListView.setOnItemClickListener(new ContactListRowOnItemClickListener(pageView));
		return pageView;	
	}
	
	/**
	 * The delete and cancel buttons sit in operate_layout, which refresh_Cardhorder_PageFrame
	 * shows only while something is selected. The prompt starts invisible because select mode
	 * starts off.
	 */
	public View inflaterCardHolderPage(LayoutInflater inflater){
		View pageView  = inflater.inflate(R.layout.card_card_horder_list, null);
		Button deleteButton = (Button) pageView.findViewById(R.id.delete);
		Button cancleButton = (Button) pageView.findViewById(R.id.cancle);
		cardHorderListView = (ListView) pageView.findViewById(R.id.cardHorderList);
		View mySearch = inflater.inflate(R.layout.card_search, null);
		EditText search = (EditText) mySearch.findViewById(R.id.search);
		search.addTextChangedListener(textWatcher);
		cardHorderListView.addHeaderView(mySearch);
		
		deleteButton.setOnClickListener(new OperateButuonOnClick(OperateButuonOnClick.OPERATE_DELETE, cardHorderListView, cardMainActivity));
		// This literal has the same value as OperateButuonOnClick.OPERATE_CANCLE, which onClick
		// compares against.
		cancleButton.setOnClickListener(new OperateButuonOnClick("CANCLE", cardHorderListView, cardMainActivity));
		prompt_view   = pageView.findViewById(R.id.prompt_view);
        prompt_view.setVisibility(View.INVISIBLE);
		operate_layout = pageView.findViewById(R.id.operate_layout);
		initCardHorderListView();

		// 设置ListView Item为透明色 用于重置ListView item背景色
		cardHorderListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		//ListView 滑动事件
		cardHorderListView.setOnTouchListener(new CardHorder_ListView_OnTouchListener(pageView, cardMainActivity));
		cardHorderListView.setOnItemClickListener(new CardHorder_Item_OnClickListener(pageView));
		
		//长按ListView Item 触发显示选中人员功能列表事件
		cardHorderListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so the item click listener does not also
				// fire for the same gesture.
				CardMainPageInflaterUtil.this.popOperateWindow(view);
				return true;
			}	  	
		  });
		
		return pageView;	
	}
	
	/**
	 * Reads the row's name and user id from its TextViews, and the id text must parse as a long.
	 * OperateMenuOnClick picks an action by comparing the tapped entry's text with string
	 * resources, so each item in operate_menu must equal one of those strings exactly to do
	 * anything.
	 */
	private void popOperateWindow(View parent){
		TextView name = (TextView) parent.findViewById(R.id.name);
		TextView userId = (TextView) parent.findViewById(R.id.userId);
		long user_Id = Long.parseLong(userId.getText().toString());
		
		LayoutInflater inflatePopUpContactView = (LayoutInflater) cardMainActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		View popupView = inflatePopUpContactView.inflate(R.layout.card_popupwindow, null);
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
		
		TextView title = (TextView) popupView.findViewById(R.id.title);
		title.setText(name.getText().toString());
		ListView listView = (ListView) popupView.findViewById(R.id.listView);
		String [] from = new String[] {"listView_item"};		
		int [] to = new int[]{R.id.listView_item};	
		String[] menus = cardMainActivity.getResources().getStringArray(R.array.operate_menu);
		SimpleAdapter adapter = new SimpleAdapter(cardMainActivity, getItemsList(menus), R.layout.card_popupwindow_operate_select_item, from, to);

		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new OperateMenuOnClick(user_Id, parent));
		
		// Any earlier popup reference is dropped without being dismissed here. The new popup is
		// full width, anchored to the bottom of the window that holds parent, and focusable so its
		// key listener receives Back.
		popupWindow = null;
        popupWindow = new PopupWindow(popupView,
        								ViewGroup.LayoutParams.FILL_PARENT,
        								ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);	
        popupWindow.showAtLocation(parent,Gravity.BOTTOM,0,0);
        popupWindow.update();
        // The listeners are given this popup instance, not the field, so each one later closes the
        // popup it was created for.
        popupView.setOnKeyListener(new PopupViewOnKeyListener(popupWindow));
        popupView.setOnTouchListener(new PopupViewOnTouchListener(popupWindow));
	    
	}
	
	/**
	 * Phones are gathered in a fixed order: phone, other_phone, home_phone, then work_phone. With
	 * none, a toast appears. With exactly one, the call or message starts at once and no list is
	 * shown. For example, one mobile and one work number give a two-row list in that order.
	 * operate must equal the call_user or send_message string, or a single number does nothing.
	 */
	public void popPhoneSelectWindow(UserCommand userCommand, View parent, String operate){
		List<String> phones = new ArrayList<String>();
		phones.addAll(userCommand.getPhone());
		phones.addAll(userCommand.getOther_phone());
		phones.addAll(userCommand.getHome_phone());
		phones.addAll(userCommand.getWork_phone());
		if(phones.size()<=0){
			Toast.makeText(cardMainActivity, cardMainActivity.getString(R.string.no_phone_number_find), Toast.LENGTH_SHORT).show();
		}else{
			if(phones.size()==1){
				if(cardMainActivity.getString(R.string.call_user).equals(operate)){
					makePhone(phones.get(0));
				}else if(cardMainActivity.getString(R.string.send_message).equals(operate)){
					sendMessage(phones.get(0));
				}				
				return;				
			}
			LayoutInflater inflatePopUpContactView = (LayoutInflater) cardMainActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			
			View popupView = inflatePopUpContactView.inflate(R.layout.card_popupwindow, null);
			popupView.setFocusable(true);
			popupView.setFocusableInTouchMode(true);
			// The rounded background is set both on the content view and on the popup window
			// itself.
			popupView.setBackgroundDrawable(cardMainActivity.getResources().getDrawable(R.drawable.card_rounded_corners_pop));
			
			TextView title = (TextView) popupView.findViewById(R.id.title);
			title.setText(cardMainActivity.getString(R.string.call_user));
			ListView listView = (ListView) popupView.findViewById(R.id.listView);
			String [] from = new String[] {"listView_item"};		
			int [] to = new int[]{R.id.listView_item};	
			// The list is copied into an array because getItemsList takes String[].
			String[] items = new String[phones.size()];
			for(int i = 0; i<phones.size(); i++){
				items[i] = phones.get(i);
			}
			SimpleAdapter adapter = new SimpleAdapter(cardMainActivity, getItemsList(items), 
					R.layout.card_popupwindow_operate_select_item, from, to);
	
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new PhoneNumOnClick(operate));
			
			// Closes the operate menu popup before this phone list takes its place in the field.
			popupWindow.dismiss();
			popupWindow = null;
	        popupWindow = new PopupWindow(popupView,
	        								ViewGroup.LayoutParams.FILL_PARENT,
	        								ViewGroup.LayoutParams.WRAP_CONTENT);
	        popupWindow.setBackgroundDrawable(cardMainActivity.getResources().getDrawable(R.drawable.card_rounded_corners_pop));
	        popupWindow.setFocusable(true);
	        popupWindow.update();
	        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);	
	        popupView.setOnKeyListener(new PopupViewOnKeyListener(popupWindow));
	        popupView.setOnTouchListener(new PopupViewOnTouchListener(popupWindow));
		}
		
	}
	
	
	private void makePhone(String phone){
		// ACTION_CALL starts the call directly rather than opening the dialer, which Android
		// allows only with the CALL_PHONE permission. If startActivity throws, PhoneNumOnClick
		// catches it and shows a toast.
		Intent intent = new Intent();  
        intent.setAction(Intent.ACTION_CALL);  
        intent.setData(Uri.parse("tel:"+phone));
        cardMainActivity.startActivity(intent);
	}
	
	public void sendMessage(String phone){

		// The smsto: URI opens a messaging app with the recipient already filled in. No message
		// body is supplied.
		Uri smsToUri = Uri.parse("smsto:"+phone);
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		cardMainActivity.startActivity(mIntent);	
	}
	
	/**
	 * Wraps each string in its own map under the key "listView_item", the same key the from arrays
	 * pass to SimpleAdapter. For example, {"a","b"} becomes [{listView_item=a},
	 * {listView_item=b}].
	 */
	public List<Map<String, String>> getItemsList(String[] items){
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for(String item: items){
			Map<String, String> map = new HashMap<String, String>();  
			map.put("listView_item", item);
			list.add(map);
		}
		
		return list;
	}
	
	
	/**
	 * Each call builds a new adapter from the current searchText and installs it, so the list
	 * always reflects the filter. Each row map must contain the disPlayName and contactId keys,
	 * and contactId must be numeric because getView parses it.
	 */
	private ContactListRowSimpleAdapter initContactListView(){
			String[] from = new String[] {"disPlayName","contactId"};		
			int[] to = new int[]{R.id.disPlayName, R.id.contactId};		
			 ContactListRowSimpleAdapter adapter = new ContactListRowSimpleAdapter(cardMainActivity
					 													, contactManagementUtil.getContactListData(searchText)
																		, R.layout.card_contact_list_row
																		, from
																		, to);	
			 contactListView.setAdapter(adapter);	
			 return adapter;
	}
	
	/**
	 * Same rebuild pattern as the contact list. photoName is bound to a TextView so getView can
	 * read the file name back from the row and load the picture.
	 */
	private CardHorderListRowSimpleAdapter initCardHorderListView(){
		String[] from = new String[] {"name","userId","photoName"};		
		int[] to = new int[]{R.id.name, R.id.userId, R.id.photoName};		
		 CardHorderListRowSimpleAdapter adapter = new CardHorderListRowSimpleAdapter(cardMainActivity
				 													,cardHorderManagersUtil.getUserListData(searchText)
																	,R.layout.card_card_horder_list_row
																	,from
																	,to);				
		 cardHorderListView.setAdapter(adapter);
		 return adapter;
	}

    //名片夹PageFrame界面刷新动态效果
	public void refresh_Cardhorder_PageFrame(){      
		// The prompt appears only in select mode and only when getCount reports rows.
		TextView promptTextView = (TextView)prompt_view.findViewById(R.id.promptTextView);       
		int count = cardHorderListView.getCount();		
		if(cardHorderIsCanSelect && count >0){
			prompt_view.setVisibility(View.VISIBLE);
		}else{
			prompt_view.setVisibility(View.INVISIBLE); 
		}
		
		// With three cards selected, the prompt reads selected_card + "(3) " + shake_send and the
		// delete and cancel bar appears. With none selected, it falls back to select_card and the
		// bar is hidden.
		if(CardMainActivity.card_selected.size() > 0){
			String select_card = cardMainActivity.getString(R.string.selected_card);
			promptTextView.setText(select_card+"("+CardMainActivity.card_selected.size()+") "+cardMainActivity.getString(R.string.shake_send));	
			operate_layout.setVisibility(View.VISIBLE);
		}else{
			String select_card = cardMainActivity.getString(R.string.select_card);
        	promptTextView.setText(select_card);
        	operate_layout.setVisibility(View.INVISIBLE);
		}					
	}
	
	//删除Card_selected中添加的名片
	public void deleteUser(){
		// Deletes every id in card_selected one by one, then clears the list. Nothing happens, not
		// even a refresh, when the list is empty.
		List<Long> user_Ids = CardMainActivity.card_selected;
    	if(user_Ids.size() > 0){
    		DbDao dbDao = new DbDao(dmu);
    		for(long userId:user_Ids){
    			dbDao.deleteUser(userId);
    		}
    		CardMainActivity.card_selected.clear();
    		// The list is rebuilt from the database after the deletes, so removed users drop out.
    		// The views are then looked up from the activity, because refreshCurrentPage ends in
    		// refresh_Cardhorder_PageFrame, which uses the static fields.
    		CardHorderListRowSimpleAdapter adapter = initCardHorderListView();
    		adapter.notifyDataSetInvalidated();
    		prompt_view = cardMainActivity.findViewById(R.id.prompt_view);
    		operate_layout = cardMainActivity.findViewById(R.id.operate_layout);
    		refreshCurrentPage();
    	}
	  }
	
	/**
	 * prePage carries the current page name so the show activity knows where the user came from.
	 * The main activity finishes, so this screen is rebuilt on return.
	 */
	public void showCard(long u_id){
	
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putLong("userId", u_id);
		bundle.putString("operate", "show");
		bundle.putString("prePage", CardMainActivity.currentPage);
		intent.putExtras(bundle);
		intent.setClass(cardMainActivity, CardEditAndShowActivity.class);		
		cardMainActivity.startActivity(intent);
		cardMainActivity.finish();
	}
	
	//通过重新调用ListView Adapter notifyDataSetChanged重新刷新页面数据
	public void refreshCurrentPage(){
		// The page is chosen by comparing currentPage with string resources. For any other value,
		// such as the my card page, nothing is refreshed.
		if(cardMainActivity.getString(R.string.communication_record).equals(CardMainActivity.currentPage)){
			ContactListRowSimpleAdapter adapter = initContactListView();
			adapter.notifyDataSetChanged();
			
			// The contact prompt is found through the activity using the same prompt_view id the
			// card holder page uses. For example, two contacts selected gives selected_user + "(2)
			// " + shake_send.
			View contactLayout = cardMainActivity.findViewById(R.id.prompt_view);
		  	TextView promptTextView = (TextView)contactLayout.findViewById(R.id.promptTextView);
		 
		  	if(CardMainActivity.contact_selected.size()>0){		
		  		String selected_user = cardMainActivity.getString(R.string.selected_user);
				promptTextView.setText(selected_user+"("+CardMainActivity.contact_selected.size()+") "+cardMainActivity.getString(R.string.shake_send));
		  	}else{		  		
				String select_user = cardMainActivity.getString(R.string.select_user);
				promptTextView.setText(select_user);
		   	}
			
		}else if(cardMainActivity.getString(R.string.card_holder).equals(CardMainActivity.currentPage)){
			CardHorderListRowSimpleAdapter adapter = initCardHorderListView();
			adapter.notifyDataSetChanged(); 
			this.refresh_Cardhorder_PageFrame();
		}
	}
	
	/**
	 * After SimpleAdapter binds the text fields, marks and photo are set again for every row.
	 * Recycled views therefore never keep another user's selection state or picture.
	 */
	class CardHorderListRowSimpleAdapter extends SimpleAdapter{

		public CardHorderListRowSimpleAdapter(Activity activity, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			
			super(activity, data, resource, from, to);			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {					
			
			 View view = super.getView(position,convertView,parent);	
			 
			 TextView name = (TextView) view.findViewById(R.id.name);
			 TextView userId = (TextView) view.findViewById(R.id.userId);
			 
			 ImageView un_selected = (ImageView) view.findViewById(R.id.un_selected);
			 ImageView selected = (ImageView) view.findViewById(R.id.selected);
			 // The id is read back from the bound userId text rather than the data map, so that
			 // field must hold a plain number.
			 long u_id = Long.parseLong(userId.getText().toString());
			 if(cardHorderIsCanSelect){
				 un_selected.setVisibility(View.VISIBLE);
			 }else{
				 un_selected.setVisibility(View.INVISIBLE);
			 }
			 
			 // Selected rows get black text and a visible check; all other rows get gray text and
			 // a hidden check.
			 if(CardMainActivity.card_selected.contains(u_id)){
				 name.setTextColor(Color.BLACK);
				 selected.setVisibility(View.VISIBLE);
			 }else{
				 name.setTextColor(Color.GRAY);
				 selected.setVisibility(View.INVISIBLE);
			 }
			 
			 ImageView photo = (ImageView) view.findViewById(R.id.photo);
			 TextView photoName = (TextView) view.findViewById(R.id.photoName);
			 
			 // The photo file is found by the stored name, read fully into bytes, decoded and
			 // given 3.0-radius rounded corners. Any exception is printed, and the row is still
			 // returned.
			 File file = CardFileUtil.getPhotoFileByName(photoName.getText().toString());
			 if(file!=null && file.exists()){
				 try {
					FileInputStream fis = new FileInputStream(file);
					photo.setImageBitmap(ImageDispose.getRoundedCornerBitmap(ImageDispose
														  .getPicFromBytes(ImageDispose.readStream(fis), null),3.0f));
					 fis.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}	
			 }else{
				 // Rows with no stored photo, or whose file is missing, show the default image.
				 photo.setImageResource(R.drawable.card_unsave_photo_img);
			 }
			
			 return view;			 	    
	    }
	}
	
	/**
	 * Contact rows have no select mode. Every tap toggles, so getView only mirrors
	 * contact_selected onto the name colour and check mark.
	 */
	class ContactListRowSimpleAdapter extends SimpleAdapter{

		public ContactListRowSimpleAdapter(Activity activity, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			
			super(activity, data, resource, from, to);			
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {					
			
			 View view = super.getView(position,convertView,parent);	
			 
			 if(position == 0){
				 // Only the row at adapter position 0 gets a 90-pixel minimum height.
				 view.setMinimumHeight(90);
			 }
			 
			 TextView diplayName = (TextView) view.findViewById(R.id.disPlayName);
			 TextView contactId = (TextView) view.findViewById(R.id.contactId);
			 ImageView imageView = (ImageView) view.findViewById(R.id.selected);
			 
			 long c_id = Long.parseLong(contactId.getText().toString());
			 if(CardMainActivity.contact_selected.contains(c_id)){
				 diplayName.setTextColor(Color.BLACK);
				 imageView.setVisibility(View.VISIBLE);
			 }else{
				 diplayName.setTextColor(Color.GRAY);
				 imageView.setVisibility(View.INVISIBLE);
			 }
			 
			 return view;			 	    
	    }
	
	}

	 /**
	  * The action depends on select mode. In select mode the tapped card is toggled in
	  * card_selected and the prompt is refreshed. Outside it, the card opens in
	  * CardEditAndShowActivity.
	  */
	 class  CardHorder_Item_OnClickListener implements AdapterView.OnItemClickListener{
		 private View pageView = null;

		 public CardHorder_Item_OnClickListener(View pageView){
				 this.pageView = pageView;
		 }
		 
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				
			TextView userId = (TextView) view.findViewById(R.id.userId);
			long u_id = Long.parseLong(userId.getText().toString());
			 
			if(cardHorderIsCanSelect){	
			    TextView name = (TextView) view.findViewById(R.id.name);
				ImageView selected = (ImageView) view.findViewById(R.id.selected);
				
				if(CardMainActivity.card_selected.contains(u_id)){
					// Removes by index found with indexOf, so only the first matching entry goes.
					// The row's check and colour are updated directly without rebuilding the list.
					CardMainActivity.card_selected.remove(CardMainActivity.card_selected.indexOf(u_id));
					selected.setVisibility(View.INVISIBLE);
					name.setTextColor(Color.GRAY);
				}else{	
					// When ten cards are already selected, the toast shows and the tap adds
					// nothing. Deselecting is never blocked.
					if(CardMainActivity.card_selected.size() >= max_selected_count){
						Toast.makeText(cardMainActivity, 
									   cardMainActivity.getString(R.string.count_limit).replaceFirst("number", "10")
									  , Toast.LENGTH_SHORT).show();
						return;
					}
					CardMainActivity.card_selected.add(Long.valueOf(u_id));
					selected.setVisibility(View.VISIBLE);
					name.setTextColor(Color.BLACK);
				}
			
				
			 // Views are taken from this listener's own page before the shared refresh uses the
			 // static fields.
			 prompt_view   = pageView.findViewById(R.id.prompt_view);
			 operate_layout = pageView.findViewById(R.id.operate_layout);
			 refresh_Cardhorder_PageFrame();
			
			}
			
			if(!cardHorderIsCanSelect){
				showCard(u_id);				
			}			
		}
		 
	 }
	
	 /**
	  * Each tap toggles the contact in contact_selected under the same ten-entry cap. The prompt
	  * text is then updated from the prompt view found on this page when the listener was created.
	  */
	 class ContactListRowOnItemClickListener implements AdapterView.OnItemClickListener{

		 private View pageView = null;
		 private TextView textView = null;
		 
		public ContactListRowOnItemClickListener(View pageView){
			this.pageView = pageView;
			this.textView = (TextView) pageView.findViewById(R.id.promptTextView);
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
				TextView diplayName = (TextView) view.findViewById(R.id.disPlayName);
				TextView contactId = (TextView) view.findViewById(R.id.contactId);
				ImageView imageView = (ImageView) view.findViewById(R.id.selected);
				long c_id = Long.parseLong(contactId.getText().toString());
				
				if(CardMainActivity.contact_selected.contains(c_id)){
					CardMainActivity.contact_selected.remove(CardMainActivity.contact_selected.indexOf(c_id));
					imageView.setVisibility(View.INVISIBLE);
					diplayName.setTextColor(Color.GRAY);
				}else{
					if(CardMainActivity.contact_selected.size() >= max_selected_count){
						Toast.makeText(cardMainActivity, 
								  	cardMainActivity.getString(R.string.count_limit).replaceFirst("number", "10")
								  , Toast.LENGTH_SHORT).show();
						return;
					}
					CardMainActivity.contact_selected.add(c_id);
					imageView.setVisibility(View.VISIBLE);
					diplayName.setTextColor(Color.BLACK);
				}
				if(CardMainActivity.contact_selected.size() == 0){					
					String select_user = pageView.getContext().getString(R.string.select_user);
					this.textView.setText(select_user);
				}else{
					String selected_user = pageView.getContext().getString(R.string.selected_user);
					// For example, three selected contacts give selected_user + "(3)" +
					// shake_send.
					this.textView.setText(selected_user+"("+CardMainActivity.contact_selected.size()+")"
																			   +cardMainActivity.getString(R.string.shake_send));
				}
			
			
		}		 
	 }
	 
	 /**
	  * Select mode toggles only when an ACTION_CANCEL arrives after ACTION_DOWN with the finger at
	  * least 25 px left of where it went down, and both down coordinates are non-zero. For
	  * example, down at x=200 and cancel at x=160 gives 40 > 25, so the mode flips.
	  */
	 class CardHorder_ListView_OnTouchListener implements View.OnTouchListener{
		
		private View pageView = null;
		private float  sensitivity = 25f;
		float x_temp01 = 0;
		float y_temp01 = 0;	
		float x_temp02 = 0;

		public CardHorder_ListView_OnTouchListener(View pageView, Activity activity){
			this.pageView = pageView;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			 float x = event.getX();
			 float y = event.getY();
			
			 // The start point is kept in fields because the DOWN and CANCEL events arrive in
			 // separate calls.
			 if(event.getAction() == MotionEvent.ACTION_DOWN){
				 x_temp01 = x;
				 y_temp01 = y;
				 // Every event is left unconsumed, so the ListView's own scrolling is not
				 // blocked by this listener.
				 return false;
			 }else if (event.getAction()==MotionEvent.ACTION_UP){
				 return false; 
			 }else if (event.getAction()==MotionEvent.ACTION_CANCEL){
				 x_temp02 = x;
				 if((x_temp01 !=0) &&(y_temp01 !=0)&& ((x_temp01-x_temp02)> sensitivity)){
					 // Flips the mode. Entering it only redraws the rows with their markers;
					 // leaving it first clears card_selected so no hidden selection survives.
					 cardHorderIsCanSelect =  cardHorderIsCanSelect? false:true;
					 CardMainPageInflaterUtil.prompt_view   = pageView.findViewById(R.id.prompt_view);
					 operate_layout = pageView.findViewById(R.id.operate_layout);
					 if (cardHorderIsCanSelect) {
							CardMainPageInflaterUtil.this.refreshCurrentPage();
					} else {
							CardMainActivity.card_selected.clear();
							CardMainPageInflaterUtil.this.refreshCurrentPage();
					}
				 }
				 return false;
			 }else{
				 return false; 
			 }
			 
		 }

	 }

	 
	 /**
	  * Button actions on the card holder page are picked by the operate string given at
	  * construction. DELETE removes every selected card, CANCLE clears the selection and
	  * refreshes, and any other value does nothing.
	  */
	 class OperateButuonOnClick implements View.OnClickListener{
			
			public static final String OPERATE_DELETE = "DELETE";
			public static final String OPERATE_CANCLE="CANCLE";
			
			private String operate = "";
			private Activity activity = null;
			
			public OperateButuonOnClick(String operate, ListView cardHorderListView, Activity activity){

					this.operate = operate;
					this.activity = activity;
			}

			@Override
			public void onClick(View v) {
				if(OPERATE_DELETE.equals(operate)){
					CardMainPageInflaterUtil.this.deleteUser();
				}else{
					if(OPERATE_CANCLE.equals(operate)){
						CardMainActivity.card_selected.clear();
						// Views are found through the activity because refreshCurrentPage may call
						// refresh_Cardhorder_PageFrame, which reads the static fields.
						prompt_view   = activity.findViewById(R.id.prompt_view);
						operate_layout = activity.findViewById(R.id.operate_layout);
						CardMainPageInflaterUtil.this.refreshCurrentPage();
					} 
					
				}
			}
			
		}

	 /**
	  * Dispatches on the tapped menu text. view_user and edit_user close the popup and open
	  * CardEditAndShowActivity, passing "show" or "edit". call_user and send_message load the user
	  * from the database and pass it to popPhoneSelectWindow. delete_user deletes just this user.
	  * save_to_contact writes the user into the contacts and shows a toast for success or failure.
	  */
	 class OperateMenuOnClick implements AdapterView.OnItemClickListener{
		
		private long userId = 0;
		private View parent = null;
		
		public OperateMenuOnClick(long userId, View parent){
			this.userId = userId;
			this.parent = parent;
		}
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int index,
				long id) {
			
			TextView listView_item = (TextView) view.findViewById(R.id.listView_item);
			String operate = listView_item.getText().toString();
			if(cardMainActivity.getString(R.string.view_user).equals(operate)){
				popupWindow.dismiss();
				showCard(userId);
			}else if (cardMainActivity.getString(R.string.call_user).equals(operate)){
					DbDao dbDao = new DbDao(dmu);
					UserCommand userCommand	= dbDao.getUser(userId);
					popPhoneSelectWindow(userCommand,parent,operate);								
			}else if(cardMainActivity.getString(R.string.send_message).equals(operate)){
					DbDao dbDao = new DbDao(dmu);
					UserCommand userCommand	= dbDao.getUser(userId);
					popPhoneSelectWindow(userCommand,parent,operate);
			}else if(cardMainActivity.getString(R.string.edit_user).equals(operate)){
				popupWindow.dismiss();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putLong("userId", userId);
				bundle.putString("prePage", CardMainActivity.currentPage);
				bundle.putString("operate", "edit");
				intent.putExtras(bundle);
				intent.setClass(cardMainActivity, CardEditAndShowActivity.class);
				cardMainActivity.startActivity(intent);
				cardMainActivity.finish();
			}else if(cardMainActivity.getString(R.string.delete_user).equals(operate)){
				try {
					popupWindow.dismiss();
					// Any cards selected before this menu delete are dropped, so deleteUser
					// removes only this one id. The selection is cleared afterwards on both the
					// success path and the error path.
					CardMainActivity.card_selected.clear();
					CardMainActivity.card_selected.add(userId);
					deleteUser();
				} catch (Exception e) {
					e.printStackTrace();
					CardMainActivity.card_selected.clear();
				}
				CardMainActivity.card_selected.clear();
			}else if(cardMainActivity.getString(R.string.save_to_contact).equals(operate)){
				try {
					popupWindow.dismiss();
					DbDao dbDao = new DbDao(dmu);				
					UserCommand userCommand	= dbDao.getUser(userId);
					// Errors from loading the user or inserting the contact go to the catch block,
					// which shows the failure toast and returns before the success toast.
					contactManagementUtil.insertUser(userCommand);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(cardMainActivity, cardMainActivity.getString(R.string.save_to_contact_fail), Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(cardMainActivity, cardMainActivity.getString(R.string.save_to_contact_success), Toast.LENGTH_SHORT).show();
				return;
			}				
		}	
	}	 
	 
	 
	 /**
	  * Any touch that reaches the popup's content view closes it. The method returns true in every
	  * case, consuming the touch. Setting the field to null affects only this listener's copy, not
	  * the outer popupWindow field.
	  */
	 class PopupViewOnTouchListener implements View.OnTouchListener{
		PopupWindow popupWindow = null;
		 
		public PopupViewOnTouchListener(PopupWindow popupWindow){
			this.popupWindow = popupWindow; 
		}
		 
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(popupWindow != null&&popupWindow.isShowing()){
				popupWindow.dismiss();
				popupWindow = null;
			}
			return true;
		}
		 
	 }
	 
	 /**
	  * Back closes the popup while it is showing. The method returns true for every key, so no key
	  * event on this view reaches further handlers.
	  */
	 class PopupViewOnKeyListener implements View.OnKeyListener{
		 PopupWindow popupWindow = null;
		 
		 public PopupViewOnKeyListener(PopupWindow popupWindow){
			 this.popupWindow = popupWindow; 
		 }
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if((keyCode == KeyEvent.KEYCODE_BACK)&&(popupWindow !=null&&popupWindow.isShowing())){
				popupWindow.dismiss();
				popupWindow = null;
			}
			return true;
		}
		 
	 }
	 
	 /**
	  * The number is read from the tapped row's text. operate, taken from the menu entry, picks
	  * calling or messaging, and a failure to start the activity becomes a short toast.
	  */
	 class PhoneNumOnClick implements AdapterView.OnItemClickListener{
		
		 private String operate = null; 
		 
		 public PhoneNumOnClick(String operate){
				this.operate = operate;
		 }
		 
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int index,
				long id) {
				TextView listView_item = (TextView) view.findViewById(R.id.listView_item);
				String phoneNumber = listView_item.getText().toString();
				if(cardMainActivity.getString(R.string.call_user).equals(operate)){
						try {
							makePhone(phoneNumber);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(cardMainActivity, cardMainActivity.getString(R.string.call_user_fail), Toast.LENGTH_SHORT).show();
						}
				}else if(cardMainActivity.getString(R.string.send_message).equals(operate)){
						try {
								sendMessage(phoneNumber);
						} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(cardMainActivity, cardMainActivity.getString(R.string.send_message_fail), Toast.LENGTH_SHORT).show();
					} 
				}		
		}
	 }
	 
	/**
	 * One watcher instance serves both search boxes. Each change stores the new text and rebuilds
	 * the list for the current page, so the filter runs on every keystroke.
	 */
	TextWatcher textWatcher = new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText = s.toString();
                refreshCurrentPage();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
}
