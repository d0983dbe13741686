/*
 * Shows the stored shared web pages as a list and turns incoming command strings into stored
 * entries or opened pages. Commands from intent extras or receiveCommand go into a static queue;
 * inserWebShare parses each one, stores new URLs in the database and reports on the last one; then
 * the list is rebuilt through MyHandler from the database. A horizontal swipe toggles selection
 * mode, where rows are picked into the static page_selected list. The selection can then be
 * deleted, cleared, or sent to peers: a shake starts the request, and onRockpeers receives the
 * chosen addresses. The static fields outlive any single instance, so a restarted screen keeps the
 * queue, the selection and the mode.
 */
package com.altavex.dTourist.webshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.command.TravelCommand;
import com.altavex.command.WebShareCommand;
import com.altavex.command.WebShowCommand;
import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.R;
import com.altavex.dTourist.base.MatchDialog;
import com.altavex.dTourist.base.TBaseActivity;
import com.altavex.dTourist.business.api.imp.WebShareBusiness;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.dTourist.util.Log;
import com.altavex.dTourist.webshare.db.WebShareDataManagersUtil;
import com.altavex.dTourist.webshare.util.HtmlUtil;
import com.altavex.flymsg.api.IFlyMsgApi;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.xmlobj.util.MsgHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebShareActivity extends TBaseActivity {
	/**
	 * Raw command strings waiting to be parsed. Every add skips a string already queued. Because
	 * the list is static, commands still queued when an instance finishes are handled by the next
	 * one.
	 */
	private static ArrayList<String> webShareCommands = new ArrayList<String>();
	
	
	/**
	 * Database ids of the selected rows, at most max_selected_count of them. Sending, deleting,
	 * cancelling or leaving selection mode clears it.
	 */
	public static List<Long> page_selected = new ArrayList<Long>();
	/**
	 * Selection mode, flipped by a horizontal swipe. It decides whether a row tap toggles
	 * selection or opens the page, and how getView draws each row.
	 */
	public static boolean isCanSelet = false ;
	
	private static boolean isShowSelect = true;
	public static int minShowCount = 9;
	
	
	private MyHandler myHandler;
	/**
	 * The most recently created instance. onDestroy clears it only while it still points to the
	 * instance being destroyed. It serves as the context for the restart intent and for toasts.
	 */
	private static WebShareActivity webshareActivity = null;
	private WebShareDataManagersUtil webShareDataManagersUtil = null;
	
	/**
	 * Business name and type attached to outgoing share commands and to a shake that carries
	 * selected pages.
	 */
	private String MY_BUSINESS_NAME = "com.altavex.webshare";
	private String MY_BUSINESS_TYPE = "webshare";
	
	/**
	 * Color resource ids for the row markers. getRandomColor indexes this array by URL hash.
	 */
	private int[] colors = new int[]{R.color.color0, R.color.color1, R.color.color2, R.color.color3, R.color.color4};
	
	private ListView listView = null;
	
	/**
	 * Cap on page_selected. The limit toast puts this number in place of the first "number" in its
	 * string resource.
	 */
	private final static int max_selected_count = 10;
	
	private Button gotoBack ;
	
	/**
	 * Returns null before any instance is created and after the current one is destroyed.
	 */
	public static WebShareActivity getActivityInstance() {
		return webshareActivity;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebShareBusiness.currentActivity  = WebShareActivity.class.getSimpleName();
        // Android requires the window feature to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webshare_page_list);
        
        // The default Handler constructor binds to the calling thread's looper, so refresh and
        // toast messages run on the main thread.
        myHandler = new MyHandler();
        // The database version comes from a string resource and must parse as an int.
        webShareDataManagersUtil = new WebShareDataManagersUtil(this, null, null, Integer.parseInt(getString(R.string.webShare_db_version)));
        
        webshareActivity = this;
        
        Bundle data = getIntent().getExtras();
        // Commands passed at launch join the static queue, skipping any already in it.
        if(data != null && data.containsKey("commands")) {
			for (String command : data.getStringArrayList("commands")) {
				if(!webShareCommands.contains(command)) {
		        	webShareCommands.add(command);
		        }
			}
        }
        
        // inserWebShare() empties the queue, so remember how many commands arrived
        int commandSize = webShareCommands.size();
        // Stays null when no command arrived. In that case only stored entries are shown.
        Object[] commandResult = null;
		if(commandSize > 0) {
			commandResult = inserWebShare();
        }
        
		
		gotoBack = (Button)findViewById(R.id.gotoback);
		gotoBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});		
		
        // listView is still null here. The listener's constructor ignores that argument, and the
        // click handler reads the activity's listView field when it runs.
        Button deleteButton = (Button)findViewById(R.id.delete);
        Button cancleButton = (Button)findViewById(R.id.cancle);
        deleteButton.setOnClickListener(new OperateButuonOnClick("DELETE", listView, this));
        cancleButton.setOnClickListener(new OperateButuonOnClick("CANCLE", listView, this));
        
		
		 
        // Get list view from layout xml
        listView = (ListView) findViewById(R.id.webShareList);
		// Init ListView
		initListView(listView);
		listView.setDividerHeight(0);
		// A transparent selector removes the default press highlight. Selected rows are marked by
		// getView instead.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		
		// The touch listener returns false, so the list still scrolls and item clicks still
		// arrive.
		listView.setOnTouchListener(new WebShare_ListView_OnTouchListener());
		
		listView.setOnItemClickListener(new WebShare_Item_OnClickListener());
		
		// Only when exactly one command arrived and it was not a WebShareCommand does the page
		// open at once and this list close. For example, a single TravelCommand yields {false,
		// url, title}.
		if(commandSize == 1 && commandResult != null && !(Boolean)commandResult[0]) {
			String url = (String)commandResult[1];
			String title = (String)commandResult[2];
			Intent myIntent = new Intent();
			Bundle myData = new Bundle();
			myData.putString("url", url);
			myData.putString("title", title);
			myIntent.putExtras(myData);
	    	myIntent.setClass(this, WebViewActivity.class);
	    	startActivity(myIntent);
	    	finish();
		}
    }
	
	
	@Override
	protected boolean onShaked() {
		// When the base class accepts the shake and no match dialog is flagged as matched, a shake
		// request goes out and false is returned. If pages are selected, it carries this
		// business's name and type; otherwise it carries only the profile image and name.
		if(super.onShaked()) {
			if(!MatchDialog.isMatched) {
				if(page_selected.size() > 0){ //摇一摇发送选中网页
					if(FlyMsgService.getFlyMsg() != null){
						FlyMsgService.getFlyMsg().rockMe(true, MY_BUSINESS_NAME,MY_BUSINESS_TYPE, CommonUtil.getHeadImageUrl(),CommonUtil.getPersonalName(this));
					}
				} else { // 摇一摇发送用户信息
					if(FlyMsgService.getFlyMsg() != null){
						FlyMsgService.getFlyMsg().rockMe(false, null,null, CommonUtil.getHeadImageUrl(),CommonUtil.getPersonalName(this));
					}
				}
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}
	
	@Override
	protected void onDestroy() {
		// 重启或打开网页时新界面已先创建, 只清掉仍指向本界面的当前界面名与实例
		if(WebShareActivity.class.getSimpleName().equals(WebShareBusiness.currentActivity)) {
			WebShareBusiness.currentActivity = "";
		}
		if(webshareActivity == this) {
			webshareActivity = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers a fresh WebShareBusiness and this context app-wide while the screen is in
		// front. onPause removes the business again.
		ApplicationTo.ibusiness = new WebShareBusiness();
		ApplicationTo.context = this;
		ApplicationTo.mBusinessActivityStatus = true;
		WebShareBusiness.currentActivity = WebShareActivity.class.getSimpleName();
		// Selection state is static and may have changed while paused, so the rows and the prompt
		// are redrawn.
		refreshListView();
		refresh_WebShare_PageFrame();
	}
	
	@Override
	protected void onPause() {
		Log.d(getClass().getName(),"onPause()");
		super.onPause();
		ApplicationTo.ibusiness = null;
		WebShareBusiness.currentActivity  = "";
		ApplicationTo.mBusinessActivityStatus = true;
	}

	public void receiveCommand(String webShareCommand) {
		if(!webShareCommands.contains(webShareCommand)) {
        	webShareCommands.add(webShareCommand);
        }
        if(webShareCommands.size() > 0) {
			receiveCommand();
        }
	}
	
	public void receiveCommand(List<String> commands) {
		for (String command : commands) {
			if(!webShareCommands.contains(command)) {
	        	webShareCommands.add(command);
	        }
		}
        if(webShareCommands.size() > 0) {
			receiveCommand();
        }
	}
	
	/**
	 * Stores the queued commands. A command that is not a WebShareCommand opens its page and
	 * closes this screen; otherwise any commands still queued are handled recursively, and when
	 * none are left the list screen is restarted in place of this one.
	 */
	public void receiveCommand() {
		 // inserWebShare clears the queue unless parsing threw. In that case only the failing
		 // command was removed, and the recursive call below processes what is left again,
		 // including entries already stored.
		 try{
			Object[] commandResult = inserWebShare();
			boolean isReceiveFromTourist = (Boolean)commandResult[0];
			String urlStr = (String)commandResult[1];
			String title = (String)commandResult[2];
      		
      		
			// The flag reflects only the last command processed. A non-WebShareCommand opens its
			// URL in WebViewActivity and closes the list.
			if(!isReceiveFromTourist){//非旅行顾问命令
          		Intent intent = new Intent();
          		Bundle data = new Bundle();
          		data.putString("url", urlStr);
          		data.putString("title", title);
      			intent.putExtras(data);
      	    	intent.setClass(this, WebViewActivity.class);
      	    	startActivity(intent);
      			finish ();
          	} else {
          		Intent intent = new Intent();
          		Bundle data = new Bundle();
          		if(webShareCommands.size() > 0) {
        			receiveCommand();
                } else {
                	// The intent carries no extras, so the new instance skips command handling and
                	// just loads the stored list. The static instance is used as the context.
                	intent.putExtras(data);
           	    	intent.setClass(webshareActivity, WebShareActivity.class);
           	    	startActivity(intent);
           	    	finish();
                }
          	}
      	}catch(Exception e){
      		e.printStackTrace();
      	}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    	
  	    if (keyCode == KeyEvent.KEYCODE_BACK){
  	  		// Back always closes the screen and returns false instead of the default handling.
  	  		finish ();
  	      	return false;
  	  	}
  	    return super.onKeyDown(keyCode, event);
    }

	
	// 选择终端界面列表
	// 选定终端之后，底层向其他终端发送选中的网页
	public void onRockpeers(Intent intent) {
		// Peer addresses chosen after a shake. A null or empty array sends nothing.
		String[] ips = intent.getStringArrayExtra("ips");
		if(ips != null && ips.length > 0) {
			sendCommands(ips);
		}
	}
	 public void sendCommands(String[] ips) {
		 if(page_selected.size()>0) {
			// Each selected entry is reloaded from the database and sent to every address. The
			// selection is then cleared and the list redrawn.
			for (Long selectedId : page_selected) {
				long dataId = selectedId.longValue();
				WebShareCommand webShareCommand = (WebShareCommand)webShareDataManagersUtil.getWebShare(dataId, 0);
				sendOneWebShareToManyUser(webShareCommand, ips);
			}
			page_selected.clear();
			refresh_WebShare_PageFrame();
			refreshListView();
		 }
	 }
	 
	 public void sendOneWebShareToManyUser(WebShareCommand webShareCommand, String[] ips) {
		// The outgoing command is tagged with this business so the receiving side can route it.
		webShareCommand.setBusinessName(MY_BUSINESS_NAME);
        webShareCommand.setBusinessType(MY_BUSINESS_TYPE);
        IFlyMsgApi flyMsg = FlyMsgService.getFlyMsg();
		String localIp = ApplicationTo.getLocalIp();
		for (String ip : ips) {
			// The device's own address is skipped, so it never sends to itself.
			if(!ip.equals(localIp)) {
				MsgHandler mh = MsgHandler.getInstance();
		        String webShareCommandXml = mh.getDocString(webShareCommand);
			    Log.d("dTourist", "CommandSend: sendWebShareCommand  " + webShareCommandXml);
			    flyMsg.sendCommand(ip,MY_BUSINESS_NAME,MY_BUSINESS_TYPE,webShareCommandXml);
			}
		}
	}	 
	
	private WebShareListRowSimpleAdapter initListView(ListView listView) {
    	// Keys pair positionally with the view ids. The id and color strings written into hidden
    	// TextViews are read back by getView and the item click listener.
    	String[] from = {"article", "title", "url", "webShareId"};
        List<Map<String, String>> list = getWebShareListData();
        WebShareListRowSimpleAdapter adapter = new WebShareListRowSimpleAdapter(this, list, R.layout.webshare_list_row, from, new int[]{R.id.article, R.id.title, R.id.url, R.id.webShareId});
        listView.setAdapter(adapter);//关键一步
        return adapter;
    }
	
	
	/**
	 * One row map per stored entry, in database order. Each row's color is chosen with the
	 * previous row's color, so neighbors differ.
	 */
	public  List<Map<String, String>> getWebShareListData(){
    	List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
        List<WebShareCommand> listWebShareCommand = webShareDataManagersUtil.getAllWebShare();
        
        int currentColor = 0;
        for (int i = 0; i < listWebShareCommand.size(); i++) {
        	WebShareCommand webShare = listWebShareCommand.get(i);
            Map<String, String> map = new HashMap<String, String>();
            
            long webShareId = webShare.getId();
            map.put("webShareId", webShareId + "");
            
            int color = getRandomColor(webShare.getUrl(),currentColor);
            map.put("article", color+"");
            currentColor = color;
            
            String title = webShare.getTitle();
            map.put("title", title);
            
            String url = webShare.getUrl();
            map.put("url", url);
            listData.add(map); 
        }
        return listData;
    }
	
	
	
	public void refresh_WebShare_PageFrame(){	
		View prompt_view = findViewById(R.id.prompt_view);
		LinearLayout operate_layout = (LinearLayout)findViewById(R.id.operate_layout);
		refresh_WebShare_PageFrame(prompt_view, operate_layout);
	}
	
	/**
	 * The prompt is visible only in selection mode.
	 */
	private void refresh_WebShare_PageFrame(View prompt_view, LinearLayout operate_layout){
			TextView promptTextView = (TextView) prompt_view.findViewById(R.id.promptTextView);
			if (isCanSelet && isShowSelect) {
				promptTextView.setVisibility(View.VISIBLE);
			} else {
				promptTextView.setVisibility(View.INVISIBLE);
			}
			
			// With selections the prompt shows the count plus the shake hint, for example
			// "selected(3) ...", and the delete/cancel bar appears. Otherwise the default text
			// shows and the bar is hidden.
			if(page_selected.size() > 0) {
				String selected_webShare = getString(R.string.selected_webShare);
				promptTextView.setText(selected_webShare+"("+page_selected.size()+") "+getString(R.string.shake_send));
				operate_layout.setVisibility(View.VISIBLE);
			} else {
				String select_webShare = getString(R.string.select_webShare);
				promptTextView.setText(select_webShare);
				operate_layout.setVisibility(View.INVISIBLE);
			}
	}
	
	
	public void refreshListView(){
		// The rebuild goes through the handler queue, so it runs after the current message rather
		// than immediately.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("command", myHandler.refresh_list);
		msg.setData(data);
		myHandler.sendMessage(msg);
	} 
	
	private int getRandomColor(String url, int currentColor) {
		int hashCode = url.hashCode();
		// Math.abs is applied after %, so the index is 0 to 4 even for a negative hash. For
		// example, a hash of -7 gives -7 % 5 = -2, so index 2 and color2. The same URL always
		// starts from the same color.
		int remainder = Math.abs(hashCode % colors.length);
		int randomColor = colors[remainder];
		// The condition reduces to currentColor != 0 && currentColor == randomColor: the color only
		// moves to the next slot, wrapping from 4 to 0, when it matches the previous row's color,
		// so two neighboring rows never share a color. For example, remainder 4 after a row that
		// also used color4 becomes remainder 0 and color0.
		if (currentColor != 0 && (currentColor == 0 || currentColor == randomColor)) {
			if ((remainder + 1) ==colors.length) {
				remainder = 0;
			} else {
				remainder++;
			}
			randomColor = colors[remainder];
		}
		return randomColor;
	}
	
	/**
	 * Parses and stores every queued command. It returns {isReceiveFromTourist, url, title} as
	 * left by the last command handled. title is set only by non-WebShareCommand commands.
	 */
	private Object[] inserWebShare() {
		Object[] objArray= new Object[3];
		MsgHandler mh = MsgHandler.getInstance();
		boolean isReceiveFromTourist = false;
    	String urlStr = "";
    	String title = "";
    	String webShareCommand = null;
		try {
			// Commands appended while the loop runs sit beyond startSize. Only the first startSize
			// entries are then removed, from the highest index down so the indexes stay valid, and
			// a recursive call handles the newcomers. Its return value is not used.
			int startSize = webShareCommands.size();
			for (int i = 0; i < startSize; i ++) {
				webShareCommand = webShareCommands.get(i);
				Object commandObject = mh.getObject(webShareCommand);
				if(commandObject instanceof WebShareCommand) {
					isReceiveFromTourist = true;
					WebShareCommand wsc = (WebShareCommand)commandObject;
					// The sender's id is dropped before the entry is stored locally.
					wsc.setId(0L);
					urlStr = wsc.getUrl();
					// A URL already stored is not inserted twice. The "already exists" toast is
					// posted through the handler.
					if(webShareDataManagersUtil.isWebShareExist(urlStr)) {
						String text = wsc.getTitle()+" "+getString(R.string.already_exists);
	      				sendToastTextCommand(text);
					} else {
						webShareDataManagersUtil.insertWebShare(wsc);
					}
				} else {
					isReceiveFromTourist = false;
					WebShareCommand webShare = new WebShareCommand();
					// A command of neither type leaves urlStr at its earlier value, which is ""
					// for the first command.
					if(commandObject instanceof TravelCommand) {
						TravelCommand tc = (TravelCommand) commandObject;
						urlStr = tc.getUrl();
					} else if(commandObject instanceof WebShowCommand) {
						WebShowCommand wsc = (WebShowCommand) commandObject;
						urlStr = wsc.getUrl();
					} 
					title = HtmlUtil.getTitle(urlStr);
					// An empty or null title falls back to the URL.
					title = (title == null || "".equals(title))?urlStr:title;
					webShare.setTitle(title);
					webShare.setUrl(urlStr);
					if(webShareDataManagersUtil.isWebShareExist(urlStr)) {
						String text = title+" "+getString(R.string.already_exists);
	      				sendToastTextCommand(text);
					} else {
						webShareDataManagersUtil.insertWebShare(webShare);
					}
				}
			}
			if(webShareCommands.size() > startSize) {
				for (int i = startSize - 1; i >= 0; i--) {
					webShareCommands.remove(i);
				}
				inserWebShare();
	    	} else {
				webShareCommands.clear();
	    	}
		} catch(Exception e) {
			// Only the command that failed is dropped. The returned values keep whatever was set
			// before the failure.
			webShareCommands.remove(webShareCommand);
			e.printStackTrace();
    	}
		objArray[0] = isReceiveFromTourist;
		objArray[1] = urlStr;
		objArray[2] = title;
		return objArray;
	}
	
	
	private void sendToastTextCommand(String text){
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("command", myHandler.toast_text);
		data.putString("text", text);
		msg.setData(data);
		myHandler.sendMessage(msg);
	} 
	
	
	/**
	 * The operate string chooses the action. onCreate passes the same literals as these constants.
	 */
	class OperateButuonOnClick implements View.OnClickListener {
		public static final String OPERATE_DELETE = "DELETE";
		public static final String OPERATE_CANCLE = "CANCLE";
		private String operate = "";
		public OperateButuonOnClick(String operate, ListView listView, Activity activity) {
			this.operate = operate;
		}
		
		public void onClick(View v) {
			if(OPERATE_DELETE.equals(operate)){
				if(page_selected.size()>0){
					// Removes the selected rows from the database, then rebuilds the list and the
					// prompt.
					webShareDataManagersUtil.physicallyDeleteWebShare(page_selected);
					page_selected.clear();
					refreshListView();
					refresh_WebShare_PageFrame();
				}
			} else if(OPERATE_CANCLE.equals(operate)){
				page_selected.clear();
				// Cancel leaves the data unchanged, so only a redraw is needed for getView to drop
				// the selection marks.
				WebShareListRowSimpleAdapter adapter = (WebShareListRowSimpleAdapter)listView.getAdapter();
				adapter.notifyDataSetChanged();
				refresh_WebShare_PageFrame();
				
			}
		}
	}
	
	
	class OperateButuonOnTouch implements View.OnTouchListener {
		/**
		 * Shows the orange background while pressed and the grey one otherwise. Returning false
		 * lets the click still be delivered.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.webshare_orange_bg_all_corner);
			} else{
				v.setBackgroundResource(R.drawable.webshare_grey_bg_all_corner);
			}
			return false;
		}
	}
	
	class WebShare_Item_OnClickListener implements android.widget.AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			RelativeLayout layout = (RelativeLayout) view;
			TextView webShareIdTextView = (TextView) layout.findViewById(R.id.webShareId);
			TextView urlTextView = (TextView) layout.findViewById(R.id.url);
			TextView titleTextView  = (TextView) layout.findViewById(R.id.title);
			
			// The row's id is read back from its hidden TextView. Rows with an id of 0 or less
			// ignore taps.
			long webShareId = Long.parseLong(webShareIdTextView.getText().toString());
			if(webShareId>0){
				String urlStr = urlTextView.getText().toString();
				String titleStr = titleTextView.getText().toString();
				titleStr = "".equals(titleStr)?urlStr:titleStr;
				
				if(isCanSelet){
					ImageView selected = (ImageView)layout.findViewById(R.id.selected);
					// A selected row is removed by index and shown unselected (gray, check
					// hidden). An unselected row is added if the cap allows.
					if(page_selected.contains(webShareId)){
						page_selected.remove(page_selected.indexOf(webShareId));
						selected.setVisibility(View.INVISIBLE);
						titleTextView.setTextColor(Color.GRAY);
					} else {
						// At 10 selections, a further tap shows the limit toast and changes
						// nothing.
						if(page_selected.size() >= max_selected_count) {
							Toast.makeText(webshareActivity, webshareActivity.getString(R.string.count_limit).replaceFirst("number", max_selected_count+""), Toast.LENGTH_SHORT).show();
							return;
						}
						page_selected.add(webShareId);
						selected.setVisibility(View.VISIBLE);
						titleTextView.setTextColor(Color.BLACK);
					}
					refresh_WebShare_PageFrame();
				}else{
					// Outside selection mode a tap opens the page, with the URL as the title if
					// the title is empty, and closes the list.
					Intent intent = new Intent();
					Bundle data = new Bundle();
					data.putString("url", urlStr);
					data.putString("title", titleStr);
	      			intent.putExtras(data);
	      	    	intent.setClass(WebShareActivity.this, WebViewActivity.class);
	      	    	startActivity(intent);
	      			finish ();
				}
			}
		}
		
	}
	
	class WebShareListRowSimpleAdapter extends SimpleAdapter {
		@SuppressWarnings("unchecked")
		public WebShareListRowSimpleAdapter(Activity activity,
				List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
		{
			super(activity, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super binds the strings; the id and color resource number are then read back from
			// the views. The color text is cleared so the number is not displayed, and is used as
			// the marker background instead.
			View view = super.getView(position, convertView, parent);
			RelativeLayout layout = (RelativeLayout) view;
			TextView webShareIdTextView = (TextView)layout.findViewById(R.id.webShareId);
			TextView articleTextView = (TextView)layout.findViewById(R.id.article);
			TextView titleTextView = (TextView)layout.findViewById(R.id.title);
			
			ImageView un_selected = (ImageView)layout.findViewById(R.id.un_selected);
			ImageView open_page = (ImageView)layout.findViewById(R.id.open_page);
			ImageView selected = (ImageView)layout.findViewById(R.id.selected);
			
			String webShareIdText = webShareIdTextView.getText().toString();
			
			long webShare_Id = Long.parseLong(webShareIdText);
			String article_text = articleTextView.getText().toString();
			int color = Integer.parseInt(article_text);
			articleTextView.setText("");
			// Selection mode shows the check state and the select icon and hides the open icon.
			// Normal mode shows the open icon. Rows with an id of 0 or less get neither marker nor
			// icon.
			if(isCanSelet){
				if(page_selected.contains(webShare_Id)){
					titleTextView.setTextColor(Color.BLACK);
					selected.setVisibility(View.VISIBLE);
				} else {
					titleTextView.setTextColor(Color.GRAY);
					selected.setVisibility(View.INVISIBLE);
				}
				if(webShare_Id > 0) {
					articleTextView.setBackgroundResource(color);
					articleTextView.setVisibility(View.VISIBLE);
					un_selected.setVisibility(View.VISIBLE);
				} else {
					articleTextView.setVisibility(View.INVISIBLE);
					un_selected.setVisibility(View.INVISIBLE);
				}
				open_page.setVisibility(View.INVISIBLE);
			} else{
				if(webShare_Id > 0) {
					articleTextView.setBackgroundResource(color);
					articleTextView.setVisibility(View.VISIBLE);
					open_page.setVisibility(View.VISIBLE);
				} else {
					articleTextView.setVisibility(View.INVISIBLE);
					open_page.setVisibility(View.INVISIBLE);
				}
				un_selected.setVisibility(View.INVISIBLE);
			}
			return view;
		}
		
		
	}
	
	class WebShare_ListView_OnTouchListener extends Activity implements View.OnTouchListener{
		/**
		 * Minimum horizontal travel, in pixels, between down and up that counts as a swipe.
		 */
		private float sensitivity = 150 ;
		float x_temp01 = 0;
		float y_temp01 = 0;
		float x_temp02 = 0;
		float y_temp02 = 0;
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX() ;
			float y = event.getY() ;
			
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN : {
				x_temp01 = x;
				y_temp01 = y;
				break;
			}
			case MotionEvent.ACTION_MOVE : {
				break;
			}
			case MotionEvent.ACTION_UP : {
				x_temp02 = x;
				y_temp02 = y;
				// a horizontal swipe toggles selection mode
				if(x_temp01 != 0 && y_temp01 != 0) {
					if(Math.abs(x_temp01 - x_temp02) > sensitivity){
						isCanSelet = !isCanSelet;
						if(isCanSelet){
							refreshListView();
							refresh_WebShare_PageFrame();
						} else {
							// Leaving selection mode drops the current selection.
							page_selected.clear();
							refreshListView();
							refresh_WebShare_PageFrame();
						}
					}
				}
				break;
			}
			default : {
				break;
			}
			}
			// Returning false lets the ListView still scroll and deliver item clicks.
			return false;
		}
	}


	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("MyHandler", "handleMessage......");
			// 此处可以更新UI
			super.handleMessage(msg);
			// A message without a "command" key is treated as a list refresh.
			int command = refresh_list;
			Bundle bundle = msg.getData();
			if(bundle != null && bundle.containsKey("command")){
				command = bundle.getInt("command");
			}
			if (refresh_list == command) {
				int maxWaitTime =0;
				// Polls every 10 ms while the shared database is open, blocking the handler's
				// thread. After 201 polls the counter reaches 2010 > 2000, so it stops after about
				// two seconds.
				while(WebShareDataManagersUtil.singletonDb != null && WebShareDataManagersUtil.singletonDb.isOpen()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					maxWaitTime+=10;
					if(maxWaitTime > 2000){
						break;
					}
				}
				// Each refresh builds a new adapter from fresh database rows and replaces the old
				// one.
				WebShareListRowSimpleAdapter adapter = initListView(listView);
				adapter.notifyDataSetInvalidated();
			}  else {
				if (toast_text == command) {
					// The toast uses the static instance as its context.
					String text = bundle.getString("text");
					Toast.makeText(webshareActivity, text, Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Message codes stored in each message's "command" bundle entry.
		 */
		public final int refresh_list = 1;
		public final int toast_text = 2;
		
		
	}

}
