/*
 * Shows a set of slide images in a swipeable gallery and keeps peer devices on the same slide,
 * acting either as presenter or as receiver. Started with a fileName extra, it presents local
 * images; started without one, it downloads the images listed in the ';'-joined DOCUMENT_TYPE and
 * DOCUMENT_NAME extras, rebuilds the gallery from the download folder, jumps to the presenter's
 * page and replies with a download acknowledgement. On the presenter, a shake broadcasts through
 * FlyMsgService, onRockpeers stores the peer IPs and sends each one the full image list, and once
 * an intent with DOCUMENT_ISDOWNLOAD "true" arrives, every gallery selection is forwarded as a
 * page command. Later intents reach onNewIntent, and destroying the presenter sends a delete
 * command that makes receivers remove their copies and close.
 */
package com.altavex.dTourist.document.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.altavex.command.DocumentCommand;
import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.R;
import com.altavex.dTourist.base.TBaseActivity;
import com.altavex.dTourist.business.api.imp.DocumentBusiness;
import com.altavex.dTourist.document.command.DocumentGallery;
import com.altavex.dTourist.document.command.FileExplorerImageAdapter;
import com.altavex.dTourist.document.utilies.DocumentCommandSend;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.flymsg.api.IFlyMsgApi;
import com.altavex.flymsg.service.FlyMsgService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PPTScrollActivity extends TBaseActivity {

	private static final String TAG = "PPTScrollActivity";
	private DocumentGallery gallery;
	private FileExplorerImageAdapter imageAdapter;
	private List<String> imageList;
	/**
	 * Folder where receivers save downloads and from which both roles build the gallery adapter.
	 */
	private String filePath = Environment.getExternalStorageDirectory()
			+ "/altavex/dTourist/document" + File.separator;
	private String fileName;
	/**
	 * Index of the selected gallery item; sendCommand(String) uses it to tell new peers the
	 * current page.
	 */
	private int nowPosition;
	/**
	 * Set in onCreate to the instance most recently created, and returned by getActivityInstance.
	 */
	private static PPTScrollActivity pptScrollActivity;
	private static final int PHOTO_GAP = 200;
	private ImageButton pptStop,pptDraw;
	/**
	 * Peer IPs from onRockpeers; they are the targets for page, draw and delete commands, and stay
	 * null until a shake is answered.
	 */
	private String[] ips;
	/**
	 * Set from DOCUMENT_ISDOWNLOAD in onNewIntent; page changes are forwarded only while it equals
	 * "true".
	 */
	private String isDownload;
	// 接收方：演示方的ip与其当前页
	private String presenterIp, selection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pptScrollActivity = this;
		setContentView(R.layout.document_gallery);

		Bundle bundle = this.getIntent().getExtras();
		fileName = bundle.getString("fileName");
		
		gallery = (DocumentGallery) findViewById(R.id.documentGallery);
		// A missing or empty fileName means this device is a receiver, so the images come from the
		// URLs in the extras instead of local files.
		if (fileName == null || "".equals(fileName)) {
			fileName = "";

			String strUrl = bundle.getString("DOCUMENT_TYPE");
			String strName = bundle.getString("DOCUMENT_NAME");
			presenterIp = bundle.getString("DOCUMENT_IP");
			selection = bundle.getString("DOCUMENT_SELECTION");
			if (!strUrl.equals("") && !strName.equals("")) {
				DocumentLoaderAsyncTask loader = new DocumentLoaderAsyncTask(
						strUrl, strName, this);

				loader.execute();
			}
		} else {
			// Presenter path: the adapter lists the folder contents, and the loop selects the
			// entry equal to fileName, the last match winning.
			gallery.setAdapter(new FileExplorerImageAdapter(this, fileName,
					filePath));
			imageAdapter = (FileExplorerImageAdapter) gallery.getAdapter();
			imageAdapter.notifyDataSetChanged();
			imageList = imageAdapter.getImageList();

			for (int i = 0; i < imageList.size(); i++) {
				if (fileName.equals(imageList.get(i))) {
					gallery.setSelection(i);
				}
			}
		}
		// Initial spacing only; onPostExecute and the redraw branch of onNewIntent later set
		// PHOTO_GAP.
		gallery.setSpacing(100);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the page before forwarding, so peers that join later through onRockpeers
				// start on this page.
				nowPosition = position;
				if (ips!=null) {
					for (int i = 0; i < ips.length; i++) {
						if (ips[i]!=null) {
							onFling(ips[i],position);
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles both buttons together, using pptStop's visibility as the shared state.
				// The buttons are looked up below this, but no long click can run before onCreate
				// returns. Returning false leaves the event unconsumed.
				if (pptStop.getVisibility() == View.GONE) {
					pptStop.setVisibility(View.VISIBLE);
					pptDraw.setVisibility(View.VISIBLE);
				} else {
					pptStop.setVisibility(View.GONE);
					pptDraw.setVisibility(View.GONE);
				}
				return false;
			}
		});
		pptStop = (ImageButton)findViewById(R.id.document_ppt_stop);
		pptStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PPTScrollActivity.this.finish();
			}
		});
		pptDraw = (ImageButton)findViewById(R.id.document_ppt_draw);
		pptDraw.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				if (ips != null) {
					// Drawing is tied to the first peer only; without peers, GraffitiActivity gets
					// an empty bundle.
					bundle.putString("ip", ips[0]);
				}
				Intent intent = new Intent(PPTScrollActivity.this,
						GraffitiActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	class DocumentLoaderAsyncTask extends AsyncTask<Void, String, Void> {

		private String strUrl;
		private String strName;
		private PPTScrollActivity activity;

		public DocumentLoaderAsyncTask(String strUrl, String strName,
				PPTScrollActivity activity) {
			this.strUrl = strUrl;
			this.strName = strName;
			// Starts a fresh outer imageList that onProgressUpdate fills while the download runs.
			imageList = new ArrayList<String>();
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A trailing ';', as sendCommand(String) writes, gives no empty last entry, because
			// String.split drops trailing empty strings: "a;b;" gives ["a","b"].
			String[] urls = strUrl.split(";");
			String[] names = strName.split(";");

			File file = new File(Environment.getExternalStorageDirectory()
					+ "/altavex/dTourist/document/");
			if (!file.exists()) {
				file.mkdirs();
			}
			// Pairs URLs with names by index; any extra entries in the longer list are ignored.
			int count = Math.min(urls.length, names.length);
			for (int i = 0; i < count; i++) {

				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(urls[i]);
				FileOutputStream fos = null;
				String name = names[i];
				// Keeps only the last path segment, so "/sdcard/x/slide3.jpg" is saved as
				// slide3.jpg in the document folder, whatever folder the sender used.
				name = name.substring(name.lastIndexOf("/") + 1, name.length());
				try {

					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();

					InputStream ins = entity.getContent();

					if (ins != null) {
						String path = Environment.getExternalStorageDirectory()
								+ "/altavex/dTourist/document" + File.separator
								+ name;
						file = new File(path);

						fos = new FileOutputStream(file);

						byte[] buf = new byte[4096];

						int ch = -1;

						while ((ch = ins.read(buf)) != -1) {
							fos.write(buf, 0, ch);
						}
						// Runs onProgressUpdate on the UI thread, so the shared list is changed
						// only there.
						publishProgress(path);
					}
					fos.flush();
					if (fos != null) {
						fos.close();
					}

				} catch (ClientProtocolException e) {

					// A failed file is logged and the loop goes on with the next pair, so the
					// gallery can show a partial set.
					Log.d("dtouch", e.getMessage());

				} catch (IOException e) {

					Log.d("dtouch", e.getMessage());

				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			imageList.add(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {

			// Rebuilds the adapter from the folder rather than from the downloaded paths, so files
			// left from earlier sessions also appear, and the progress list is replaced.
			imageAdapter = new FileExplorerImageAdapter(activity, fileName,
					filePath);
			gallery.setAdapter(imageAdapter);
			// 与本地文件一样用适配器的列表 (按名称排序), 页码与 imageList 的下标一致
			imageList = imageAdapter.getImageList();
			gallery.setSpacing(PHOTO_GAP);
			showSelection();
			// Acknowledges the download to the presenter, whose onNewIntent then sets isDownload
			// and begins forwarding page changes.
			sendDownloadCommand(presenterIp);
		}
	}

	/**
	 * 接收方：翻到演示方的当前页（按文件名对应）
	 */
	private void showSelection() {
		// Matches by bare file name because the presenter's paths point into its own folders,
		// while local copies sit in filePath. A null selection leaves the gallery where it is;
		// with duplicate names, the last one wins.
		List<String> list = imageAdapter.getImageList();
		for (int i = 0; i < list.size(); i++) {
			if (selection != null && new File(list.get(i)).getName().equals(new File(selection).getName())) {
				gallery.setSelection(i);
			}
		}
	}

	protected void onFling(String ip,int position) {
		if ("true".equals(isDownload)) {
			sendCommand(ip,position);
		}
	};

	/**
	 * When super.onShaked() returns false, this returns true without broadcasting; otherwise it
	 * announces this user and the document business through FlyMsgService, or only logs when that
	 * service is absent.
	 */
	protected boolean onShaked() {
		if (!super.onShaked()) {
			return true;
		}
		if (FlyMsgService.getFlyMsg() != null) {
			FlyMsgService.getFlyMsg().rockMe(true, "com.altavex.document",
					"document", CommonUtil.getHeadImageUrl(),
					CommonUtil.getPersonalName(pptScrollActivity));
		} else {
			Log.i(TAG, "FlyMsgService.getFlyMsg() is null");
		}
		return false;
	}

	public void onRockpeers(Intent intent) {
		// Replaces any earlier peer list, so later page, draw and delete commands go only to these
		// IPs.
		ips = intent.getStringArrayExtra("ips");
		for (int i = 0; i < ips.length; i++) {
			if (ips[i] != null) {
				sendCommand(ips[i]);
			}
		}
	}

	public void sendCommand(String ip) {
		DocumentCommand mDocumentCommand = new DocumentCommand();
		IFlyMsgApi mFlyMsgApi = FlyMsgService.getFlyMsg();
		// Each image becomes a URL served from this device's IP, with names and URLs ';'-joined in
		// matching order; for example, images [p0,p1] with nowPosition 1 give name "p0;p1;" and
		// selection p1.
		String urls = "";
		String name = "";
		// Local; it shadows the selection field, which holds the presenter's page on a receiver.
		String selection = "";
		try {
			for (int j = 0; j < imageList.size(); j++) {
				urls += mFlyMsgApi.createUrl(ApplicationTo.getLocalIp(),
						null, imageList.get(j))
						+ ";";
				name += imageList.get(j) + ";";
				if (j == nowPosition) {
					selection = imageList.get(j);
				}
			}
		} catch (Exception e) {
			// Any failure while building the lists, such as a null imageList or a null
			// FlyMsgService, means no command is sent.
			return;
		}
		mDocumentCommand.setUrl(urls);
		mDocumentCommand.setName(name);
		mDocumentCommand.setSelection(selection);
		mDocumentCommand.setIp(ApplicationTo.getLocalIp());
		mDocumentCommand.setBusinessName("com.altavex.document");
		mDocumentCommand.setBusinessType("document");
		DocumentCommandSend documentCommandSend = new DocumentCommandSend(ip,mDocumentCommand);
		documentCommandSend.sendDocumentCommand("com.altavex.document",
				"document");

	}
	
	public void sendCommand(String ip,int position) {
		DocumentCommand mDocumentCommand = new DocumentCommand();
		// Stays "" when position is outside imageList, and is sent that way.
		String selection = "";
		for (int j = 0; j < imageList.size(); j++) {
			if (j == position) {
				selection = imageList.get(j);
			}
		}
		mDocumentCommand.setSelection(selection);
		mDocumentCommand.setIp(ApplicationTo.getLocalIp());
		mDocumentCommand.setBusinessName("com.altavex.document");
		mDocumentCommand.setBusinessType("document");
		DocumentCommandSend documentCommandSend = new DocumentCommandSend(ip,mDocumentCommand);
		documentCommandSend.sendDocumentCommand("com.altavex.document",
				"document");

	}
	
	public void sendDeleteCommand(String ip) {
		DocumentCommand mDocumentCommand = new DocumentCommand();
		mDocumentCommand.setIp(ApplicationTo.getLocalIp());
		// A receiver seeing this flag deletes the files in its imageList and finishes.
		mDocumentCommand.setIsDelete("true");
		mDocumentCommand.setBusinessName("com.altavex.document");
		mDocumentCommand.setBusinessType("document");
		DocumentCommandSend documentCommandSend = new DocumentCommandSend(ip,mDocumentCommand);
		documentCommandSend.sendDocumentCommand("com.altavex.document",
				"document");

	}

	/**
	 * 接收方告诉演示方：幻灯片已下载
	 */
	public void sendDownloadCommand(String ip) {
		DocumentCommand mDocumentCommand = new DocumentCommand();
		mDocumentCommand.setIp(ApplicationTo.getLocalIp());
		mDocumentCommand.setIsDownload("true");
		mDocumentCommand.setBusinessName("com.altavex.document");
		mDocumentCommand.setBusinessType("document");
		DocumentCommandSend documentCommandSend = new DocumentCommandSend(ip,mDocumentCommand);
		documentCommandSend.sendDocumentCommand("com.altavex.document",
				"document");
	}

	public static PPTScrollActivity getActivityInstance() {
		return pptScrollActivity;
	}

	@Override
	protected void onResume() {
		// Registers this screen's business handler and context globally before the base class
		// resumes; onDestroy clears ibusiness.
		ApplicationTo.ibusiness = new DocumentBusiness();
		ApplicationTo.context = this;
		ApplicationTo.mBusinessActivityStatus = true;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		ApplicationTo.ibusiness = null;
		// 删除命令发给收到幻灯片的每一个对端, 同 onRockpeers
		for (int i = 0; ips != null && i < ips.length; i++) {
			if (ips[i] != null) {
				sendDeleteCommand(ips[i]);
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		String strUrl = bundle.getString("DOCUMENT_TYPE");
		String strName = bundle.getString("DOCUMENT_NAME");
		// Every intent overwrites isDownload, presenterIp and selection, so page forwarding stays
		// on only while the latest intent carried "true".
		isDownload = bundle.getString("DOCUMENT_ISDOWNLOAD");
		presenterIp = bundle.getString("DOCUMENT_IP");
		selection = bundle.getString("DOCUMENT_SELECTION");
		if ("true".equals(bundle.getString("DOCUMENT_ISDELETE"))) {
			// Deletes the files this screen listed, which for a receiver are the local copies,
			// then closes.
			for (int i = 0; imageList != null && i < imageList.size(); i++) {
				new File(imageList.get(i)).delete();
			}
			finish();
		} else if (!"true".equals(isDownload)) {
			if (!strUrl.equals("") && !strName.equals("")) {

				DocumentLoaderAsyncTask loader = new DocumentLoaderAsyncTask(
						strUrl, strName, this);

				loader.execute();
			} else {
				// With no URLs or names, this is treated as a page change: the gallery is rebuilt
				// from the folder and jumps to the new selection.
				gallery = (DocumentGallery) findViewById(R.id.documentGallery);

				gallery.setAdapter(imageAdapter = new FileExplorerImageAdapter(
						this, "", filePath));
				gallery.setSpacing(PHOTO_GAP);
				showSelection();

			}
		}
	}
}
