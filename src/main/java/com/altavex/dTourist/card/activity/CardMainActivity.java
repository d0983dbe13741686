/*
 * Shows a three-page card screen (own card, contact records and card holder) in a ViewPager, and
 * uses a shake of the phone to swap cards with nearby peers. A shake on the visible page calls the
 * FlyMsg service's rockMe and then opens, reuses or re-matches a MatchDialog. When peer IPs
 * arrive, sendCommands picks the cards for the current page and sends each one to every peer IP
 * except the local one. Incoming card commands go into a static concurrent queue that one
 * InserUserThread drains. That thread parses each command, downloads the photo, inserts the user
 * into the database and, on success, asks MyHandler to restart this activity on the card holder
 * page. Static fields share the current page, the selections and the activity instance with other
 * classes.
 */
package com.altavex.dTourist.card.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.altavex.command.UserCommand;
import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.R;
import com.altavex.dTourist.base.MatchDialog;
import com.altavex.dTourist.business.api.imp.CardBusiness;
import com.altavex.dTourist.card.db.DataManagersUtil;
import com.altavex.dTourist.card.db.DbDao;
import com.altavex.dTourist.card.util.CardFileUtil;
import com.altavex.dTourist.card.util.CardMainPageInflaterUtil;
import com.altavex.dTourist.card.util.ContactManagerUtil;
import com.altavex.dTourist.card.util.UserCommandSend;
import com.altavex.dTourist.card.viewpagerindicator.TitlePageIndicator;
import com.altavex.dTourist.card.viewpagerindicator.impl.CardTitlePageIndicator;
import com.altavex.dTourist.card.viewpagerindicator.impl.PageFragmentActivity;
import com.altavex.dTourist.card.viewpagerindicator.impl.PageTitleFragmentAdapter;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.dTourist.util.PlayMusic;
import com.altavex.dTourist.util.ShakeDetector;
import com.altavex.flymsg.api.IFlyMsgApi;
import com.altavex.flymsg.etc.RockDeviceInfo;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.xmlobj.util.MsgHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CardMainActivity extends PageFragmentActivity {
	/**
	 * Page titles in ViewPager order, rebuilt in each onCreate; the position of a title here is
	 * the page index that currentPage selects.
	 */
	public static String[] titles = null;
	/**
	 * show myCard communication_record or card_holder
	 */
	public static String currentPage = "";
	//save the chosed person from contact
	public static List<Long> contact_selected = new ArrayList<Long>();
	//save the chosed person from the card holder
	public static List<Long> card_selected = new ArrayList<Long>();
	
	/**
	 * Database helper created in onCreate with the version read from card_db_version; it is static
	 * so InserUserThread can open a DbDao on it.
	 */
	private static DataManagersUtil dmu = null;
	/**
	 * Not assigned in this class; sendCommands calls refreshCurrentPage on it after sending
	 * contact or card holder entries.
	 */
	public static CardMainPageInflaterUtil cardMainPageInflaterUtil = null;//other use the class to flesh the page
	/**
	 * Last created instance, set in onCreate; background threads use it for strings and toasts,
	 * and getActivityInstance returns it (null before the first onCreate).
	 */
	private static CardMainActivity cardMainActivity = null;
	/**
	 * Filled from intent extras and by receiveCommand on the caller's thread, and drained by a
	 * single InserUserThread; only the extras path skips duplicates.
	 */
	private static Queue<String> userCommands = new ConcurrentLinkedQueue<String>();//user command waiting for insert into db
	/**
	 * Created in onCreate on the main thread, so its messages run there; InserUserThread posts to
	 * it to reload the page.
	 */
	private static MyHandler myHandler = null;//handler for flesh page
	
	/**
	 * Business name and type written onto each outgoing command and passed to rockMe.
	 */
	private String MY_BUSINESS_NAME="com.altavex.card";
	private String MY_BUSINESS_TYPE="card";
	
	public CardTitlePageIndicator mIndicator = null;//point to the top
	/**
	 * When true, a shake also plays the shake sound and vibrates; setSharkMusic changes it.
	 */
	private boolean isSharkMusic = true;
	
	/**
	 * is sharked true is sharked
	 */
	public boolean isShaked = false;
	

	public boolean isSharkMusic() {
		return isSharkMusic;
	}

	public void setSharkMusic(boolean isSharkMusic) {
		this.isSharkMusic = isSharkMusic;
	}

	public static CardMainActivity getActivityInstance() {
		return cardMainActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras may carry "currentPage", the title of the page to open, and "commands",
		// serialized user commands to queue for insertion.
		Bundle bundle = this.getIntent().getExtras();
		//get input variable 
		if(bundle != null){
			String current_page = bundle.getString("currentPage");
			// A missing or empty page name falls back to the own-card page.
			if(current_page != null && !"".equals(current_page)){
				currentPage = current_page;
			}else{
				currentPage = getString(R.string.my_card);
			}
			if(bundle.containsKey("commands")){
				ArrayList<String> commands = bundle.getStringArrayList("commands");
				// Only commands not already queued are added, so extras delivered again don't
				// insert the same card twice.
				for(String command:commands){
					if(!userCommands.contains(command)){
						userCommands.add(command);
					}
				}
			}
		}else{
			currentPage = getString(R.string.my_card);
		}
		// Must come before setContentView, because Android refuses window features once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.card_simple_titles);
		mShakeDetector = new ShakeDetector(this);
		// Set before the insert thread can start, since that thread reads cardMainActivity for
		// strings and toasts.
		cardMainActivity = this;
		// This order fixes the page indices: 0 is the own card, 1 the contact records and 2 the
		// card holder.
		titles = new String[]{getString(R.string.my_card), getString(R.string.communication_record), getString(R.string.card_holder)};
		dmu = new DataManagersUtil(this, null, null, Integer.parseInt(getString(R.string.card_db_version)));
		//mAdapter 
		mAdapter = new PageTitleFragmentAdapter(this,getSupportFragmentManager(),titles);
		//viewPager
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		//titles
		mIndicator = (CardTitlePageIndicator) findViewById(R.id.indicator);
		mIndicator.setTitles(titles);
		mIndicator.setViewPager(mPager);
		// Created before receiveCommand below, because the insert thread it starts posts to
		// myHandler.
		myHandler = new MyHandler();
		// Commands queued from extras are drained right away; begin() stops a second thread from
		// starting if one is already running.
		if(userCommands.size() > 0){
			receiveCommand();
		}
		// density converts dp to pixels: on a screen with density 2.0 the 1dp footer line becomes
		// 2px and the 4dp indicator becomes 8px.
		final float density = getResources().getDisplayMetrics().density;
		mIndicator.setBackgroundColor(0xFF037EB9);
		mIndicator.setFooterColor(0xFFCDC4F5);
		mIndicator.setFooterLineHeight(1 * density); //1dp
		mIndicator.setFooterIndicatorHeight(4 * density); //4dp
		mIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
		mIndicator.setTextSize(30);
		mIndicator.setTextColor(0xffffffff);
		mIndicator.setSelectedColor(0xffffffff);
		mIndicator.setSelectedBold(true);
		//depend on input flesh current page 
		int indec = 0;
		// Finds the index of currentPage in titles; if no title matches, the index stays 0, the
		// own-card page.
		for(int i = 0; i < titles.length ;i++){
			if(titles[i].equals(currentPage)){
				indec = i;
				break;
			}
		}
		mIndicator.setCurrentItem(indec);
	}
	
	/**
	 * Back finishes the activity; every key returns true without calling the superclass, so all
	 * other keys are consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return true;
	}
	
	protected void onDestroy() {
		// Clears the shared business-active flag that onShaked sets, then closes any MatchDialog
		// tied to this activity.
		ApplicationTo.mBusinessActivityStatus = false;
		MatchDialog.dismissWith(this);
		super.onDestroy();
	}
    
    protected void onResume() {
    	// Shake detection runs only while the activity is in the foreground; onPause undoes both
    	// steps.
    	mShakeDetector.registerOnShakeListener(mOnShakeListener);
    	mShakeDetector.startService();
        super.onResume();
    	// Installs a CardBusiness as the current business handler, which the dialog's confirm
    	// listener initializes and passes the matched peers to; onPause sets it back to null.
    	ApplicationTo.ibusiness=new CardBusiness();
    	ApplicationTo.context=this;
    	
    }

    protected void onPause() {
    	com.altavex.dTourist.util.Log.d(this.getClass().getName(), "onPause()");
    	mShakeDetector.unregisterOnShakeListener(mOnShakeListener);
    	mShakeDetector.stopService();
        super.onPause();
        ApplicationTo.ibusiness=null;
    }
    /**
     * 手机摇动时反馈
     */
    protected ShakeDetector mShakeDetector;
    /**
     * Assigned only in shake(), so it stays null until a shake with sound enabled; that is why the
     * dialog listeners check it before calling cancel.
     */
    protected Vibrator vibrator;
    /**
     * 启动手机摇动侦听
     */
    private ShakeDetector.OnShakeListener mOnShakeListener = new ShakeDetector.OnShakeListener() {
        // Sound and vibration depend on isSharkMusic, but onShaked runs on every shake.
        public void onShake() {
        	if(isSharkMusic){
        		Log.i("isSharkMusic", "唱歌");
        		new PlayMusic(cardMainActivity,R.raw.shark);
        		shake();
        	}
        	onShaked();
        }
    };
    protected String mDeviceId;
    
    /**
     * First calls rockMe with its first argument true when there is something to send: always on
     * the own-card page, and on the other two pages only when their selection list is non-empty;
     * mBusinessActivityStatus gets the same value. If the service is absent, no call is made.
     * Returns false when isShaked is set or when the Wi-Fi dialog path runs (isShaked is false
     * there), and true otherwise.
     */
    protected boolean onShaked(){
    	//send command to exchange data;
    	if(getString(R.string.my_card).equals(currentPage)){
			//我的名片通联,就是把我的名片发送给对方
    		if(FlyMsgService.getFlyMsg()!=null){
    			ApplicationTo.mBusinessActivityStatus = true;
    			FlyMsgService.getFlyMsg().rockMe(true,MY_BUSINESS_NAME,MY_BUSINESS_TYPE,CommonUtil.getHeadImageUrl(),CommonUtil.getPersonalName(cardMainActivity));
    		}
		}else if(getString(R.string.communication_record).equals(currentPage)){
			if(FlyMsgService.getFlyMsg()!=null){
				if(contact_selected.size() == 0){
					//通讯记录通联,查找联系人.如果有选中的联系人,则发送选中的人,没有选中的人则什么都不发送
					ApplicationTo.mBusinessActivityStatus = false;
					FlyMsgService.getFlyMsg().rockMe(false,MY_BUSINESS_NAME,MY_BUSINESS_TYPE,CommonUtil.getHeadImageUrl(),CommonUtil.getPersonalName(cardMainActivity));
				}else{
					ApplicationTo.mBusinessActivityStatus = true;
					FlyMsgService.getFlyMsg().rockMe(true,MY_BUSINESS_NAME,MY_BUSINESS_TYPE,CommonUtil.getHeadImageUrl(),CommonUtil.getPersonalName(cardMainActivity));
				}
			}
        }else if(getString(R.string.card_holder).equals(currentPage)){
        	//查找名片夹,如果有选中的人发送
        	if(FlyMsgService.getFlyMsg()!=null){
        		if(card_selected.size() == 0){
    				ApplicationTo.mBusinessActivityStatus = false;
    				FlyMsgService.getFlyMsg().rockMe(false,MY_BUSINESS_NAME,MY_BUSINESS_TYPE,CommonUtil.getHeadImageUrl(),CommonUtil.getPersonalName(cardMainActivity));
        		}else{
        			ApplicationTo.mBusinessActivityStatus=true;
        			FlyMsgService.getFlyMsg().rockMe(true,MY_BUSINESS_NAME,MY_BUSINESS_TYPE,CommonUtil.getHeadImageUrl(),CommonUtil.getPersonalName(cardMainActivity));		
        		}
        	}
        }
    	// When isShaked is set, the rockMe call above still happens but no dialog is opened.
    	if (isShaked){
    		return false;
    	}
    	// With the dialog setting on and Wi-Fi connected, a dialog is reused or created and given
    	// listeners; with the setting off, a fresh dialog is created on every shake with no
    	// listeners set here.
    	if ( CommonUtil.getShowDialogState(this)){
    		if(ApplicationTo.isWifiConnected){
    			// Peer IPs and buffered messages from the previous round are cleared before
    			// matching starts again.
    			ApplicationTo.mIpList.clear();
    			ApplicationTo.mIp_Message.clear();
    			// An existing dialog is re-matched instead of replaced; a new one is shown and
    			// can't be dismissed by touching outside it.
    			if(ApplicationTo.mMatchDialog != null){
    				ApplicationTo.mMatchDialog.reMatchRockPeers();
    			}else{
    				ApplicationTo.mMatchDialog = new MatchDialog(this, R.style.shake_dialog);
    				ApplicationTo.mMatchDialog.show();
    				ApplicationTo.mMatchDialog.setCanceledOnTouchOutside(false);
    				//如果显示Dialog触发了监听,Dialog消失的时候,监听恢复
    				ApplicationTo.isOnVibrator = false;
    			}
    			// Both listeners are set each time this path runs, for new and reused dialogs
    			// alike.
    			ApplicationTo.mMatchDialog.setDialogSureBtnListener(new View.OnClickListener(){
    				@Override
    				public void onClick(View v) {
    					// 在这里，获取MatchDialog的用户选择列表
    					Log.i("TBaseActivity", "ApplicationTo.mMatchDialog.getMatchedList():"+ApplicationTo.mMatchDialog.getMatchedList());
    					// For each matched peer, records its IP and replays every message buffered
    					// for that IP through the message distributor, along with the peer's
    					// business name and type; a peer with two buffered messages gives two
    					// onReceiveMessage calls.
    					Iterator<RockDeviceInfo> itor = ApplicationTo.mMatchDialog.getMatchedList().iterator();
    					while( itor.hasNext() ){
    						RockDeviceInfo rockDeviceInfo = itor.next();
    						ApplicationTo.mIpList.add(rockDeviceInfo.getIp());
    						if(ApplicationTo.mIp_Message.get(rockDeviceInfo.getIp()) != null){
    							for (int i=0; i<ApplicationTo.mIp_Message.get(rockDeviceInfo.getIp()).size(); i++){
    								ApplicationTo.messageDistributor.onReceiveMessage(rockDeviceInfo.getIp(), rockDeviceInfo.getBusinessName(), rockDeviceInfo.getBusinessType(), ApplicationTo.mIp_Message.get(rockDeviceInfo.getIp()).get(i));
    							}
    						}
    					}
    					// ibusiness is null while the activity is paused, so the matched peers
    					// reach the business handler only while it is resumed.
    					if(ApplicationTo.ibusiness != null){
	                        ApplicationTo.ibusiness.init(ApplicationTo.getSystemContext());
	                        ApplicationTo.ibusiness.onRockPeers(ApplicationTo.mMatchDialog.getMatchedList().toArray(new RockDeviceInfo[0])); 
    					}
						MatchDialog.isMatched = false;
    					// Confirm dismisses the dialog but keeps mMatchDialog, so the next shake
    					// re-matches it; cancel below drops it, so the next shake builds a new
    					// one.
    					ApplicationTo.mMatchDialog.dismiss();
    					//如果Dialog因为选择了发送目标而消失，恢复人无操作的检测
    					ApplicationTo.isOnVibrator = true;
    					if(vibrator != null){
    						vibrator.cancel();
    					}
    				}
    			});
    			ApplicationTo.mMatchDialog.setDialogCancelBtnListener(new View.OnClickListener(){
    				@Override
    				public void onClick(View v) {
						MatchDialog.isMatched = false;
    					ApplicationTo.mMatchDialog.dismiss();
    					ApplicationTo.mMatchDialog = null;
    					//如果Dialog因为取消消失，恢复人无操作的检测
                          ApplicationTo.isOnVibrator = true;
                          if(vibrator != null){
                        	  vibrator.cancel(); 
                          }
    				}
    			});
    			return isShaked;
    		}
    	}else{
    		ApplicationTo.mIpList.clear();
    		ApplicationTo.mIp_Message.clear();
    		ApplicationTo.mMatchDialog = new MatchDialog(this, R.style.shake_dialog);
      		ApplicationTo.mMatchDialog.show();
    		
    		if(vibrator != null){
    			vibrator.cancel();
    		}
    	}
		return true;
    }
  //震动
    public void shake(){
    	// Looks up the vibrator service on each call and keeps the reference so the dialog buttons
    	// can stop the vibration.
    	vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
        //震动400毫秒
  	    vibrator.vibrate(400);
    }
  //接收rockPeers
  	public void onRockpeers(Intent intent){
  		// Peer IPs come in the "ips" extra; without it nothing is sent.
  		String[] ips = intent.getStringArrayExtra("ips");
  		if(ips != null){
  			sendCommands(ips);
  		}
  	}
  /**
   * 
   * @param ips ips
   */
    public void sendCommands(String[] ips){
    	// Picks cards by the page on screen: the own card read from the database by the id in
    	// myCard_id, each selected contact, or each selected card holder entry. On the two
    	// selection pages, an exception from one send stops the rest; the selection is cleared and
    	// the page refreshed either way. An empty selection sends nothing and refreshes nothing.
    	com.altavex.dTourist.util.Log.d("dTourist", "sendComands");
		if(getString(R.string.my_card).equals(currentPage)){
			//我的名片通联,就是把我的名片发送给对方
    		long myCard_id = Long.parseLong(getString(R.string.myCard_id));
    		DbDao dbDao = new DbDao(dmu);
    		UserCommand userCommand = dbDao.getUser(myCard_id);
    		if(userCommand != null){
    			sendOneCardToManyUser(userCommand,ips);
    		}
		}else if(getString(R.string.communication_record).equals(currentPage)){
			if(contact_selected.size() != 0){
				ContactManagerUtil cmu = new ContactManagerUtil(cardMainActivity);
				for(long contactId:contact_selected){
					// Contact ids are looked up as strings; a contact that yields no command is
					// skipped.
					UserCommand userCommand = cmu.getContactUser(contactId+"");
					if(userCommand != null){
						try{
							sendOneCardToManyUser(userCommand,ips);
						}catch(Exception e){
		    				e.printStackTrace();
		    				contact_selected.clear();
		    				break;
		    			}	
					}
				}
				contact_selected.clear();
				cardMainPageInflaterUtil.refreshCurrentPage();
			}
        }else if(getString(R.string.card_holder).equals(currentPage)){
        	if(card_selected.size() != 0){
    			DbDao dbDao = new DbDao(dmu);
    			for(long userId:card_selected){
    				UserCommand userCommand = dbDao.getUser(userId);
    				if(userCommand != null){
    					// Card holder entries are sent with user id 0, the same id the receiving
    					// thread sets on incoming cards.
    					userCommand.setUserId(0);
    					try{
    						sendOneCardToManyUser(userCommand,ips);
    					}catch(Exception e){
    	    				e.printStackTrace();
    	    				card_selected.clear();
    	    				break;
    	    			}	
    				}
    			}
    			card_selected.clear();
    			cardMainPageInflaterUtil.refreshCurrentPage();
			}
        }
    }

	/**
	 * Marks the command with this card business, turns the photo into a URL served from this
	 * device's IP through createUrl, and sends the command to each listed IP except the local one.
	 * An empty photo name gives an empty URL; if building the URL throws, nothing is sent to
	 * anyone. For ips {A, local, B}, two sends go out, to A and B.
	 */
	public void sendOneCardToManyUser(UserCommand userCommand, String[] ips) {
		userCommand.setBusinessName(MY_BUSINESS_NAME);
		userCommand.setBusinessType(MY_BUSINESS_TYPE);
		IFlyMsgApi api = FlyMsgService.getFlyMsg();
		String photoUrl = "";
		String ip = ApplicationTo.getLocalIp();
		try{
			if(!"".equals(userCommand.getPhotoName())){
				photoUrl = api.createUrl(ip, null,CardFileUtil.getPhotoFileByName(userCommand.getPhotoName()).getAbsolutePath());
			}
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		userCommand.setPhotoUrl(photoUrl);
		for(String ip_:ips){
			// Skips the local address so the device doesn't send the card to itself.
			if(ip_.equals(ip)){
				continue;
			}
			UserCommandSend send = new UserCommandSend(ip_,userCommand);
			send.sendUserCommand();
		}
	}
    
    
    /**
     * receive the command ,then insert into db
     * @param userCommand userCommand string
     */
    public void receiveCommand(String userCommand){
    	// The command is queued before begin() is checked, so a thread that is already running
    	// picks it up through hasMore even when no new thread starts.
    	userCommands.add(userCommand);
    	if(InserUserThread.begin()){
    		InserUserThread waitReceive = new InserUserThread();
    		Thread thread = new Thread(waitReceive);
    		thread.start();
    	}
    }
    /**
     * Starts the drain thread without adding a command; onCreate uses it for commands queued from
     * extras.
     */
    public void receiveCommand(){
    	if(InserUserThread.begin()){
    		InserUserThread waitReceive = new InserUserThread();
    		Thread thread = new Thread(waitReceive);
    		thread.start();
    	}
    }
    
    /**
     * used to insert user command into db when receive from other phone
     */
    static class InserUserThread extends Thread{
    	/**
    	 * Set by begin and cleared by hasMore, both synchronized on the class, so at most one
    	 * drain thread runs through them at a time.
    	 */
    	public static boolean isRuning = false;

    	/**
    	 * 没有存库线程在运行时置位并返回 true, 由调用者启动线程
    	 */
    	static synchronized boolean begin() {
    		if(isRuning){
    			return false;
    		}
    		isRuning = true;
    		return true;
    	}

    	/**
    	 * 队列空时复位, 与 begin 互斥, 不会漏掉刚加入的命令
    	 */
    	private static synchronized boolean hasMore() {
    		isRuning = !userCommands.isEmpty();
    		return isRuning;
    	}

    	/**
    	 * Accepts only a single path element with no slash or backslash that is not "." or "..";
    	 * for example "a.jpg" passes, while "dir/a.jpg" and ".." fail, and the receiver then uses
    	 * a generated name.
    	 */
    	private static boolean isPlainFileName(String name) {
    		return name.equals(new File(name).getName())
    				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
    				&& !".".equals(name) && !"..".equals(name);
    	}
    	@Override
    	public void run() {
    		// Prepares a Looper on this worker thread because the failure branch calls
    		// Toast.makeText here, which needs one.
    		Looper.prepare();
    		// hasMore is checked before each poll, so the loop ends, and clears the running flag,
    		// only when it finds the queue empty.
    		while(hasMore()){
    			String userCommand = userCommands.poll();
    			com.altavex.dTourist.util.Log.d(CardMainActivity.class.toString(), userCommand);
    			UserCommand user = null;
    			MsgHandler mh = MsgHandler.getInstance();
    	        try {
    	        	System.out.println("userCommand:"+userCommand.toString());
    	            // If parsing fails, user stays null and the command is dropped without further
    	            // handling.
    	            user = (UserCommand) mh.getObject(userCommand);
    	        } catch (Exception e) {
    	            e.printStackTrace();
    	        }
    	        if(user != null){
    	        	// Incoming cards are always stored with user id 0, whatever id the sender
    	        	// used.
    	        	if(user.getUserId()!=0){
    	        		user.setUserId(0);
    	        	}
    	        	//send download message;
    	        	String fileName = user.getPhotoName();
    	        	if(fileName !=null && !"".equals(fileName)){
    	        		File file = CardFileUtil.getPhotoFileByName(fileName);//照片名字已经存在,修改照片名字
        	        	// The sender's photo name is kept only if it is a plain file name not
        	        	// already used locally; otherwise a generated name is written back, so the
        	        	// stored record points at the downloaded file.
        	        	if(!isPlainFileName(fileName) || file.exists()){
        	        		fileName = CardFileUtil.getPhotoFileName();
        	        		user.setPhotoName(fileName);
        	        	}
        	        	// The flag is raised before the thread starts so the wait loop below can't
        	        	// pass before the download has begun.
        	        	DownLoadPhoto.isReceiving = true;
        	        	DownLoadPhoto dlp = new DownLoadPhoto(fileName,user.getPhotoUrl());
        	        	Thread thread = new Thread(dlp);
        	        	thread.start();
    	        	}
    	        	// If the insert throws, userId stays 0 and the failure branch runs.
    	        	long userId = 0;
					try {
						DbDao dbDao = new DbDao(dmu);
						userId = dbDao.insert(user);
					} catch (Exception e) {
						com.altavex.dTourist.util.Log.e(CardMainActivity.class.toString(), cardMainActivity.getString(R.string.insert_error));
					}
    	        	if(userId > 0){//flesh界面自己进入名片夹
    	        		Message msg = new Message();  
    	        		Bundle data = new Bundle();
    	        		data.putString("targetPage", cardMainActivity.getString(R.string.card_holder));
    	        		msg.setData(data);
    	        		// Waits, checking every 10 ms, until the photo download finishes, so the
    	        		// reloaded card holder page can show the photo.
    	        		while(DownLoadPhoto.isReceiving){
    	        			try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
    	        		}
    	        		// Handled on the main thread by myHandler, which restarts the activity on
    	        		// the card holder page.
    	        		myHandler.sendMessage(msg); 
    	        	}else{//提示插入失败
    	        		//删除下载的照片
    	        		File file = CardFileUtil.getPhotoFileByName(user.getPhotoName());
	        	        if(file != null && file.exists()){
	        	        	try{
	        	        		file.delete();
	        	        	}catch(Exception e){
	        	        		com.altavex.dTourist.util.Log.e(CardMainActivity.class.toString(), cardMainActivity.getString(R.string.delete_file_error));
	        	        	}
	        	        }
    		        	Toast.makeText(cardMainActivity, cardMainActivity.getString(R.string.receive_fail), Toast.LENGTH_SHORT).show();
    	        	}
    	        }
    		}
    	}
    }
    /**
     * used to download photo 
     */
    static class DownLoadPhoto implements Runnable{
    	
    	/**
    	 * Shared between the insert thread, which raises it before starting a download, and run,
    	 * which clears it on every exit path.
    	 */
    	public static boolean isReceiving = false;

    	String fileName = "";
    	String url = "";
    	
    	public DownLoadPhoto(String fileName,String url){
    		this.fileName = fileName;
    		this.url = url;
    	}
    	
    	/**
    	 * Fetches the URL with an HTTP GET and writes the body to the photo file named fileName in
    	 * 1 KB chunks; every error is logged as a missing photo.
    	 */
    	@Override
    	public void run() {
    		HttpClient client = null;
            try {
            	isReceiving = true;
            	client = new DefaultHttpClient();
    			HttpGet get = new HttpGet(url);
    			HttpResponse response = client.execute(get);
    			HttpEntity entity = response.getEntity();
    			entity.getContentLength();
    			InputStream is = entity.getContent();
    			FileOutputStream fileOutputStream = null;
    			if(is!=null){
    				File file =CardFileUtil.getPhotoFileByName(fileName); 
    				fileOutputStream = new FileOutputStream(file);
    				byte[] buf = new byte[1024];
    				int ch = -1;
    		                // Only the count returned by each read is written, so a short last
    		                // chunk doesn't write leftover bytes from the buffer.
    		                while((ch = is.read(buf)) != -1) {
    		                	fileOutputStream.write(buf, 0, ch);  
    		                }
    			}else{
    				com.altavex.dTourist.util.Log.w(CardMainActivity.class.toString(), cardMainActivity.getString(R.string.photo_not_exists));
    			}
    			if (fileOutputStream != null) {  
    				fileOutputStream.flush();
    				fileOutputStream.close();  
    		        } 
            } catch (ClientProtocolException e) {  
            	e.printStackTrace();
            	com.altavex.dTourist.util.Log.w(CardMainActivity.class.toString(), cardMainActivity.getString(R.string.photo_not_exists));	
            	isReceiving = false;
    		} catch (IllegalStateException e) {  
    			com.altavex.dTourist.util.Log.w(CardMainActivity.class.toString(), cardMainActivity.getString(R.string.photo_not_exists));
    			e.printStackTrace();
    			isReceiving = false;
    		} catch (FileNotFoundException e) {  
    			com.altavex.dTourist.util.Log.w(CardMainActivity.class.toString(), cardMainActivity.getString(R.string.photo_not_exists));
    			e.printStackTrace();
    			isReceiving = false;
    		} catch (IOException e) {  
    			com.altavex.dTourist.util.Log.w(CardMainActivity.class.toString(), cardMainActivity.getString(R.string.photo_not_exists));
    			e.printStackTrace();
    			isReceiving = false;
    		}
            // Cleared on every path so the insert thread's wait loop also ends after a failed
            // download.
            isReceiving = false;
    	}
    }
    /**
     * inject by handler ,the method will be called in the UI thread 
     */
    class MyHandler extends Handler {  
        /**
         * The no-argument form binds to the looper of the creating thread, which is the main
         * thread when it is built in onCreate.
         */
        public MyHandler() {  
        }  
        public MyHandler(Looper L) {  
            super(L);  
        }  
        @Override  
        public void handleMessage(Message msg) {  
        	com.altavex.dTourist.util.Log.d("MyHandler", "handleMessage......");  
            super.handleMessage(msg);  
            // Starts a new CardMainActivity with targetPage as its currentPage and finishes this
            // one; after an insert, the card holder title matches index 2 in onCreate.
            String targetPage = msg.getData().getString("targetPage");
			Intent intent=new Intent();
			Bundle extras = new Bundle();
			extras.putString("currentPage", targetPage);
			intent.putExtras(extras);
			intent.setClass(CardMainActivity.this,CardMainActivity.class);
			CardMainActivity.this.startActivity(intent);
			CardMainActivity.this.finish();
        } 
    } 
}
