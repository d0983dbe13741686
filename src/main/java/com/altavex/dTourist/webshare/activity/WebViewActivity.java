/*
 * Shows the web page named by the intent's "url" and "title" extras and lets the user share the
 * page on screen with peers. The page client writes each loaded page's address and title into the
 * static url and title fields, and sendCommands reads those same fields, so the last page loaded
 * is what gets shared. A shake goes to FlyMsgService's rockMe. Peer addresses arrive through
 * onRockpeers, which builds one WebShareCommand and sends its XML to every address except this
 * device's own. onResume sets ApplicationTo's business object, context and active flag and
 * WebShareBusiness.currentActivity, and onPause and onDestroy clear them again.
 */
package com.altavex.dTourist.webshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altavex.command.WebShareCommand;
import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.R;
import com.altavex.dTourist.base.MatchDialog;
import com.altavex.dTourist.base.TBaseActivity;
import com.altavex.dTourist.business.api.imp.WebShareBusiness;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.dTourist.util.Log;
import com.altavex.dTourist.webshare.db.WebShareDataManagersUtil;
import com.altavex.flymsg.api.IFlyMsgApi;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.xmlobj.util.MsgHandler;

public class WebViewActivity extends TBaseActivity {
	/**
	 * Static, so the page client and sendCommands share one value that outlives the activity; it
	 * changes only when an intent carries the key or a page finishes loading.
	 */
	private static String url = "";
	private static String title = "";
	
	private WebView webView = null;
	private Button gotoHome, gotoBack;
	private TextView pageTitle;
	private ProgressBar progressBar;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getActivityInstance returns null whenever no
	 * instance is alive.
	 */
	private static WebViewActivity webViewActivity = null;
	private String MY_BUSINESS_NAME = "com.altavex.webshare";
	private String MY_BUSINESS_TYPE = "webshare";
	
	public static WebViewActivity getActivityInstance(){
		return webViewActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WebShareBusiness.currentActivity = "WebViewActivity";
		
		webViewActivity = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.webshare_webview_page);
		
		// The starting intent must carry extras, because containsKey is called on the result
		// without a null check.
		Bundle bundle = this.getIntent().getExtras();
		
		// A missing key keeps whatever an earlier instance left in the static field.
		if(bundle.containsKey("url")){
			url = bundle.getString("url");
		}
		if(bundle.containsKey("title")){
			title = bundle.getString("title");
		}
		
		webView = (WebView)findViewById(R.id.webview);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		WebSettings mWebSettings = webView.getSettings();
		/*Java与JavaScript相互调用*/
		mWebSettings.setJavaScriptEnabled(true); 
		mWebSettings.setBuiltInZoomControls(true); 
		/*缩放*/
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		/*是否震动*/
		webView.setHapticFeedbackEnabled(true);
		// Loads every link inside this WebView. The progress bar shows from the link click until
		// onPageFinished hides it.
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WebViewActivity.url = url;
				progressBar.setVisibility(View.VISIBLE);
				view.loadUrl(url);
			
	    		// Returning true tells WebView that this method has already handled the load.
	    		return true;
	    	}
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.INVISIBLE);
				// 分享的是正在看的网页: 地址和标题一起取自这一页 (后退时也是)
				WebViewActivity.url = url;
				// A null or empty page title falls back to the page's address, so the header and
				// the shared title are never blank.
				title = view.getTitle() == null || "".equals(view.getTitle()) ? url : view.getTitle();
				// pageTitle is assigned after loadUrl in onCreate. This works because
				// WebViewClient callbacks run on the main thread after onCreate has returned.
				pageTitle.setText(title);
				super.onPageFinished(view, url);
			
			};
			
		
		});
		webView.loadUrl(url);
		gotoHome = (Button)findViewById(R.id.gotohome);
		gotoBack = (Button)findViewById(R.id.gotoback);
		pageTitle = (TextView)findViewById(R.id.page_title);
		
		// Shows the intent's title until the first page finishes and replaces it.
		pageTitle.setText(title);

		
		//事件监听
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				//退到首页
				case R.id.gotohome:
					finish();
					break;
				//返回上一页
				case R.id.gotoback:
					// Walks back through the WebView history first. Only when no history is left
					// does it start the share list screen and close this one.
					if(webView.canGoBack()){
						webView.goBack();
					}else{
						Intent intent = new Intent();
						intent.setClass(WebViewActivity.this,WebShareActivity.class);
						startActivity(intent);
						finish();
					}
					
						
				// The gotoback case has no break and falls through to here, which does nothing
				// more.
				default:
					break;
				}
				
			}
		};
		
		gotoHome.setOnClickListener(onClickListener);
		gotoBack.setOnClickListener(onClickListener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Back key acts like the on-screen back button and is always consumed here.
		if((keyCode == KeyEvent.KEYCODE_BACK)){
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				Intent intent = new Intent();
				intent.setClass(WebViewActivity.this,WebShareActivity.class);
				startActivity(intent);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected boolean onShaked() {
		// Returns true when the base shake check fails or a match is already showing. Returns
		// false once a shake has been handled here, even if no messaging instance existed to send
		// it.
		boolean is_end = false;
		if(super.onShaked()){
			if(MatchDialog.isMatched == true)
				return true;
			
			if(FlyMsgService.getFlyMsg() != null)
				FlyMsgService.getFlyMsg().rockMe(true,MY_BUSINESS_NAME,MY_BUSINESS_TYPE,CommonUtil.getHeadImageUrl(),CommonUtil.getPersonalName(this));
			
			is_end = true;
		}
		return !is_end;
	}
	
	/**
	 * Reads peer addresses from the intent's "ips" extra; a missing or empty array sends nothing.
	 */
	public void onRockpeers(Intent intent){
		String[] ips = intent.getStringArrayExtra("ips");
		/*如果不为空的话，给这些用户发送网页分享*/
		if(ips != null && ips.length > 0)
			sendCommands(ips);
		
	}
	
	public void sendCommands(String[] ips){
		WebShareCommand webShareCommand = new WebShareCommand();
		webShareCommand.setBusinessName(MY_BUSINESS_NAME);
		webShareCommand.setBusinessType(MY_BUSINESS_TYPE);
		
		// insertWebShare treats any id of 0 or less as unset and assigns a new one.
		webShareCommand.setId(0L);
		webShareCommand.setTitle(title);
		webShareCommand.setUrl(url);
		// Status is sent as the text "0", the Normal value that insertWebShare also writes.
		webShareCommand.setIsDelete(WebShareDataManagersUtil.Normal + "");
		sendOneWebShareToManyUser(webShareCommand, ips);
		
	}
	
	
	
	/**
	 * 一个网页分享给多个用户
	 * @param webShareCommand
	 * @param ips
	 */
	public void sendOneWebShareToManyUser(WebShareCommand webShareCommand, String[] ips){
		IFlyMsgApi flyMsg = FlyMsgService.getFlyMsg();
		String localIp = ApplicationTo.getLocalIp();
		int count = ips.length;
		
		for(int i = 0; i<count; i++){
			// This device's own address is skipped, so a list that includes it sends nothing to
			// itself.
			if(!ips[i].equals(localIp)){
				MsgHandler mh = MsgHandler.getInstance();
				// The same command is serialised again for each address and gives identical XML
				// each time.
				String webShareCommandXml = mh.getDocString(webShareCommand);
				Log.d("dTourist", "CommandSend: sendWebShareCommand  " + webShareCommandXml);
				
				flyMsg.sendCommand(ips[i],MY_BUSINESS_NAME, MY_BUSINESS_TYPE,webShareCommandXml);
			}
		}
	}
	
	@Override
	protected void onDestroy(){
		// Clears the state onResume set; onPause has already cleared ibusiness. Going back starts
		// the list first, so what the list has set by then stays.
		if(!"WebShareActivity".equals(WebShareBusiness.currentActivity)) {
			ApplicationTo.mBusinessActivityStatus=false;
			WebShareBusiness.currentActivity = "";
		}
		// Cleared so that getActivityInstance stops returning a destroyed activity.
		webViewActivity = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Each resume installs a new WebShareBusiness and marks this screen as current. onPause
		// clears both, while the context and active flag stay set until onDestroy.
		super.onResume();
		
		//恢复当前支
		ApplicationTo.ibusiness = new WebShareBusiness();
		WebShareBusiness.currentActivity = "WebViewActivity";
		ApplicationTo.context=this;
		ApplicationTo.mBusinessActivityStatus=true;
	}

	@Override
	protected void onPause() {
		Log.d(getClass().getName(), "onPause()");
		super.onPause();
		//清除消息支 
		ApplicationTo.ibusiness = null;
		WebShareBusiness.currentActivity = "";

	}	
}
