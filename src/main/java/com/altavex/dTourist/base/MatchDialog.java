/*
 * Runs the dialog that searches for peers after a shake. show() shows the searching page and
 * starts a four-second timeout that closes the dialog. matchedRockPeers fills the peer list and
 * flips to the selection page. noMatchedRockPeers shows a random hint instead, and
 * reMatchRockPeers restores the searching state. UI changes go through handler messages. The
 * static flags isMatched and TBaseActivity.isShaked are shared with the activities. onStart sets
 * isShaked, and onStop clears both flags and ApplicationTo.mMatchDialog. The owner sets the
 * confirm and cancel listeners after the first show and reads the chosen peers from
 * getMatchedList.
 */
package com.altavex.dTourist.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.R;
import com.altavex.flymsg.etc.RockDeviceInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MatchDialog extends Dialog {

	/**
	 * One of these hints is shown at random when no peer is found.
	 */
	private static final String[] msges = new String[] {
			"提示1：请您与您的朋友同时挥动手机。",
			"提示2：若要与挥屏大屏幕互动，请和大屏幕处于同一个网络。",
			"提示3：至少有一方要有内容才能够匹配。",
			"提示4：如果总是无法搜索到对端，请退出挥客应用后重新运行试试。", };

	/**
	 * True from matchedRockPeers until noMatchedRockPeers, reMatchRockPeers or onStop;
	 * ShowHotPicActivity.onShaked sends no request while it is true.
	 */
	public static boolean isMatched = false;
	private Context context;
	private Window window;
	private TextView searchMsg;
	private ViewFlipper dialogViewFlipper;
	private ListView dialogList;

	/**
	 * The same list object is given to the adapter, so peers added here show after
	 * notifyDataSetChanged.
	 */
	private List<RockDeviceInfo> rockDeviceInfoes;
	/**
	 * Replaced with an empty list each time a DialogListAdapter is built, so a re-match drops
	 * earlier choices.
	 */
	private List<RockDeviceInfo> matchedList;

	private ImageView shakeDialogIV;
	private TextView shakeDialogTV;
	private TextView noMatchMsg;
	private Button shakeCancelBtn;

	private Button dialogSureBtn;
	private Button dialogCancelBtn;

	/** 开始挥动手机 **/
	private static final int START_SHAKE = 0x001;
	/** 加载数据列表 **/
	private static final int LOAD_LIST = 0x002;
	/** 未匹配到 **/
	private static final int NO_MATCHHED = 0x003;
	/** 关闭对话框 **/
	private static final int DISMISS = 0x004;

	private static final int RE_MATCH = 0x005;

	public MatchDialog(Context context) {
		super(context);
		this.context = context;
		rockDeviceInfoes = new ArrayList<RockDeviceInfo>();
	}

	public MatchDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		rockDeviceInfoes = new ArrayList<RockDeviceInfo>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_diaog);
		setCanceledOnTouchOutside(true);

		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		initView();
		// The handler uses this flipper, so messages are valid only after onCreate, which
		// super.show() runs on first display.
		dialogViewFlipper = (ViewFlipper) this
				.findViewById(R.id.dialogViewFlipper);
	}

	@Override
	public void show() {
		super.show();
		Message msg = new Message();
		msg.what = START_SHAKE;
		handler.sendMessage(msg);

		// 4秒内未匹配到数据则关闭对话框
		handler.removeMessages(DISMISS);
		Message dismissMsg = new Message();
		dismissMsg.what = DISMISS;
		handler.sendMessageDelayed(dismissMsg, 4000);
	}

	@Override
	protected void onStart() {
		TBaseActivity.isShaked = true;
		super.onStart();
	}

	/**
	 * Closes the match dialog still open on this activity (the dialog's context wraps it) when the
	 * activity is destroyed; onStop then drops the shared reference, so the next shake builds a new
	 * dialog.
	 */
	public static void dismissWith(Activity activity) {
		if (ApplicationTo.mMatchDialog != null
				&& ((ContextWrapper) ApplicationTo.mMatchDialog.getContext()).getBaseContext() == activity) {
			ApplicationTo.mMatchDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		TBaseActivity.isShaked = false;
		// Both flags go back to idle whenever the dialog stops, whether by timeout, cancel or
		// outside touch.
		MatchDialog.isMatched = false;
		ApplicationTo.mMatchDialog = null;
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		shakeDialogIV = (ImageView) findViewById(R.id.shakeDialogIV);
		shakeDialogTV = (TextView) findViewById(R.id.shakeDialogTV);

		noMatchMsg = (TextView) findViewById(R.id.noMatchMsg);

		shakeCancelBtn = (Button) findViewById(R.id.shakeCancelBtn);
		shakeCancelBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MatchDialog.this.dismiss();
			}
		});

		dialogList = (ListView) findViewById(R.id.dialogList);
		dialogList.setAdapter(new DialogListAdapter(context, rockDeviceInfoes));

		dialogSureBtn = (Button) findViewById(R.id.dialog_sure);
		dialogCancelBtn = (Button) findViewById(R.id.dialog_cancel);

		searchMsg = (TextView) findViewById(R.id.searchMsg);
	}

	/**
	 * Handles messages on the looper of the thread that built the dialog.
	 */
	private Handler handler = new Handler() {
		Random random = new Random();

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case START_SHAKE:
				break;
			case LOAD_LIST:// 有可挥的数据
				flipperNext();
				((DialogListAdapter) dialogList.getAdapter())
						.notifyDataSetChanged();
				break;
			case NO_MATCHHED:
				searchMsg.setVisibility(View.GONE);
				shakeDialogIV.setVisibility(View.GONE);
				shakeCancelBtn.setVisibility(View.VISIBLE);

				noMatchMsg.setVisibility(View.VISIBLE);
				// Index 0 to 3, one per hint.
				int n = random.nextInt(msges.length);
				noMatchMsg.setText(msges[n]);
				shakeDialogTV.setVisibility(View.VISIBLE);
				shakeDialogTV.setText(R.string.shakeDialogMsg03);

				break;
			case DISMISS:
				MatchDialog.this.dismiss();
				break;
			case RE_MATCH:
				// Peers and choices of an earlier match are dropped and the first page comes back.
				rockDeviceInfoes.clear();
				dialogList.setAdapter(new DialogListAdapter(context, rockDeviceInfoes));
				// Flips back only when the list page is showing, so a re-match from the searching
				// page does not move the flipper.
				if (dialogViewFlipper.getDisplayedChild() != 0)
					flipperPrevious();
				searchMsg.setVisibility(View.VISIBLE);
				shakeDialogIV.setVisibility(View.VISIBLE);
				shakeCancelBtn.setVisibility(View.GONE);
				noMatchMsg.setVisibility(View.GONE);
				shakeDialogTV.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private class DialogListAdapter extends BaseAdapter {

		private List<RockDeviceInfo> rockDeviceInfoes;
		private Context context;
		/**
		 * Holds the checked state per row position for up to 100 rows, because recycled rows lose
		 * their own state.
		 */
		private boolean[] checkeds;

		public DialogListAdapter(Context context,
				List<RockDeviceInfo> rockDeviceInfoes) {
			this.context = context;
			this.rockDeviceInfoes = rockDeviceInfoes;
			matchedList = new ArrayList<RockDeviceInfo>();
			checkeds = new boolean[100];
		}

		public int getCount() {
			return rockDeviceInfoes.size();
		}

		public Object getItem(int position) {
			return rockDeviceInfoes.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflate = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflate.inflate(R.layout.dialog_listitem, null);
			}

			// A row view may belong to another position, so the listener and checked state are set
			// again on every call.
			final ImageView checkIcon = (ImageView) convertView
					.findViewById(R.id.checkIcon);
			final CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.rockDeviceItem);
			// With a single peer it is selected automatically and locked; it is added to
			// matchedList only once, however often the row is redrawn.
			if (rockDeviceInfoes.size() == 1) {
				checkIcon.setPressed(true);
				if (!matchedList.contains(getItem(position)))
					matchedList.add((RockDeviceInfo) getItem(position));
				checkBox.setEnabled(false);
			}

			// Set before setChecked below, so restoring the saved state on a recycled row also
			// calls this listener; a peer already selected is not added again.
			checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							checkIcon.setPressed(isChecked);
							if (isChecked) {
								checkeds[position] = true;
								if (!matchedList.contains(getItem(position)))
									matchedList
											.add((RockDeviceInfo) getItem(position));
							} else {
								checkeds[position] = false;
								matchedList.remove(getItem(position));
							}
						}
					});

			final RockDeviceInfo rockDeviceInfo = (RockDeviceInfo) getItem(position);

			String headUrl = rockDeviceInfo.getHeadPhotoUrl();
			ImageView headIcon = (ImageView) convertView
					.findViewById(R.id.headIcon);
			if ("DTOUCH".equals(headUrl)) {
				// 用户头像地址为：DTOUCH代表为对方使用的是手机自带的默认头像
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.touch_head);
				headIcon.setImageDrawable(drawable);
			} else if (headUrl.indexOf("http") != -1) {
				new LoadHeadPhotoAsync(headIcon).execute(rockDeviceInfo
						.getHeadPhotoUrl());
			}

			// 根据不同的业务类型获取不同的背景图标
			setDrawableRight(checkIcon, rockDeviceInfo.getBusinessType());

			checkBox.setText(rockDeviceInfo.getUserName());

			// Example: a row recycled from checked position 2 to unchecked position 5 fires the
			// new listener with false, which removes peer 5 from matchedList, a no-op if it was
			// not chosen.
			checkBox.setChecked(checkeds[position]);

			return convertView;
		}

		/**
		 * Each known business type gets its own check icon; an unknown or null type changes
		 * nothing.
		 */
		private void setDrawableRight(ImageView imageView, String bussinessType) {
			if ("photo".equals(bussinessType)) {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.img_check_btn);
				imageView.setImageDrawable(drawable);
			} else if ("video".equals(bussinessType)) {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.video_check_btn);
				imageView.setImageDrawable(drawable);
			} else if ("audio".equals(bussinessType)) {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.music_check_btn);
				imageView.setImageDrawable(drawable);
			} else if ("webshare".equals(bussinessType)) {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.web_check_btn);
				imageView.setImageDrawable(drawable);
			} else if ("card".equals(bussinessType)) {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.card_check_btn);
				imageView.setImageDrawable(drawable);
			} else if ("document".equals(bussinessType)) {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.txt_check_btn);
				imageView.setImageDrawable(drawable);
			} else if ("showcase".equals(bussinessType)) {
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.showcase_check_btn);
				imageView.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * dialogSureBtn exists only after onCreate, so call this after the first show().
	 */
	public void setDialogSureBtnListener(View.OnClickListener onClickListener) {
		dialogSureBtn.setOnClickListener(onClickListener);
	}

	public void setDialogCancelBtnListener(
			View.OnClickListener onClickListener) {
		dialogCancelBtn.setOnClickListener(onClickListener);
	}

	public List<RockDeviceInfo> getMatchedList() {
		return matchedList;
	}

	/**
	 * Moves from the searching page to the list page with a left slide.
	 */
	private void flipperNext() {
		dialogViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_left_in));
		dialogViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_left_out));
		dialogViewFlipper.showNext();
	}

	/**
	 * Moves back to the searching page with a right slide.
	 */
	public void flipperPrevious() {
		dialogViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_right_in));
		dialogViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_right_out));
		dialogViewFlipper.showPrevious();
	}

	/**
	 * Loads one head photo off the UI thread and hands the bitmap to onProgressUpdate, which runs
	 * on the UI thread. On failure the exception is printed and the view keeps its image.
	 */
	private class LoadHeadPhotoAsync extends AsyncTask<String, Bitmap, Void> {

		private ImageView imageView;

		public LoadHeadPhotoAsync(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Void doInBackground(String... params) {
			String url = params[0];

			try {
				InputStream inputStream = new URL(url).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				publishProgress(bitmap);
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
			// decodeStream yields null for unreadable data, which clears the image.
			imageView.setImageBitmap(values[0]);
		}

	}

	/**
	 * The timeout is cancelled, so the dialog stays open while the user chooses peers.
	 */
	public void matchedRockPeers(List<RockDeviceInfo> rockDeviceInfoes) {
		handler.removeMessages(DISMISS);
		MatchDialog.isMatched = true;
		// Appends to the list the adapter holds; a re-match empties it first.
		this.rockDeviceInfoes.addAll(rockDeviceInfoes);
		Message msg = new Message();
		msg.what = LOAD_LIST;
		handler.sendMessage(msg);
	}

	public void noMatchedRockPeers() {
		MatchDialog.isMatched = false;
		TBaseActivity.isShaked = false;
		Message msg = new Message();
		msg.what = NO_MATCHHED;
		handler.sendMessage(msg);
		// With the timeout removed, the dialog stays open with the hint until it is cancelled or
		// touched outside.
		handler.removeMessages(DISMISS);
	}

	public void reMatchRockPeers() {
		// Puts back the searching state without the earlier peers and clears the timeout; a new
		// timeout starts only on the next show().
		TBaseActivity.isShaked = true;
		MatchDialog.isMatched = false;
		handler.removeMessages(DISMISS);
		Message msg = new Message();
		msg.what = RE_MATCH;
		handler.sendMessage(msg);
	}

}
