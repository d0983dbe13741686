/*
 * Shows an audio player screen that plays a track received as a serialized media command, lists
 * audio messages received earlier, and lets the user seek, pause, skip, save network audio and
 * send the current track to peers. onCreate parses the "audio" extra into a MediaCommand and an
 * AudioInfo, builds the views and list through initView, then creates the player; commands
 * arriving later through onNewIntent are put into the same list. Playback progress reaches the
 * screen as messages on the handler, which sets the seek bar range, position and buffered amount.
 * The static instance, the handler getter and the view getters let other objects reach this
 * screen's state, and onResume and onPause register and clear it as the application's current
 * business.
 */
package com.altavex.dTourist.media.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.altavex.command.MediaCommand;
import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.R;
import com.altavex.dTourist.base.TBaseActivity;
import com.altavex.dTourist.business.api.imp.AudioBusiness;
import com.altavex.dTourist.media.command.CommandSend;
import com.altavex.dTourist.media.player.AudioInfo;
import com.altavex.dTourist.media.player.AudioListAdapter;
import com.altavex.dTourist.media.player.AudioPlayerImp;
import com.altavex.dTourist.media.player.LoadAudioListAsyncTask;
import com.altavex.dTourist.media.player.LoadAudioTagAsyncTask;
import com.altavex.dTourist.media.player.Player;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.dTourist.util.Constant;
import com.altavex.flymsg.api.IFlyMsgApi;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.updowner.AddTaskException;
import com.altavex.updowner.DownLoadTask;
import com.altavex.updowner.UpDownLoadHelper;
import com.altavex.updowner.progress.NotificationTaskListener;
import com.altavex.xmlobj.util.MsgException;
import com.altavex.xmlobj.util.MsgHandler;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * 音频页面
 */
public class AudioActivity extends TBaseActivity implements SeekBar.OnSeekBarChangeListener,
		GestureDetector.OnGestureListener {

	private static final String TAG = "media_tag";

	/**
	 * Last command parsed from an intent; onCreate replaces a missing or unparsable one with an
	 * empty command, while onNewIntent can leave it null after a failed parse.
	 */
	private MediaCommand mediaCommand;
	/**
	 * Entry currently selected for playback; list clicks move it, and the handler, the save button
	 * and sendCommands read their track data from it.
	 */
	private AudioInfo nowAudioInfo;
	/**
	 * Most recently created instance, set in onCreate and returned by getActivityInstance; it is
	 * not cleared when the screen goes away.
	 */
	private static AudioActivity audioActivity;

	private TextView totalTimer;
	private TextView playTimer;
	private TextView musicName;
	private TextView musicSinger;
	private TextView musicSpecial;
	private TextView musicTimer;
	private TextView musicNotes;
	private ImageView audioOperator;
	private ImageButton preBtn;
	private ImageButton nextBtn;
	private ToggleButton musicPlayBtn;
	private ImageButton musicSaveBtn;
	private SeekBar audioPlayBar;
	private ViewFlipper audioViewFlipper;
	private ListView audioListView;
	/**
	 * Backing list of the list view's adapter; new entries go in at index 0, and getAudioInfoes
	 * hands out this same list, not a copy.
	 */
	private List<AudioInfo> audioInfoes;
	private Bundle bundle;

	private Player player;
	private GestureDetector geDetector;

	/**
	 * Runs on the thread that created the activity, so the message handling below may touch the
	 * views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Player.TOTAL_TIME: // 设置总播放时长及当前音频信息
				// arg1 is the track length in milliseconds; the same value becomes the seek bar
				// maximum, so progress and seeks are in milliseconds too.
				String time = timeIntToStr(msg.arg1);
				totalTimer.setText(time);
				audioPlayBar.setMax(msg.arg1);
				if (nowAudioInfo != null) {
					musicName.setText(nowAudioInfo.getMusicName());
					musicSinger.setText(nowAudioInfo.getMusicSinger());
					musicSpecial.setText(nowAudioInfo.getMusicSpecial());
					musicTimer.setText(nowAudioInfo.getMusicYear());
					musicNotes.setText(nowAudioInfo.getMusicBookMark());
					// 网络音频的信息从其ID3v1标签读取
					if (nowAudioInfo.getFilePath().indexOf("http") != -1) {
						try {
							// Any path containing "http" anywhere counts as network audio; the
							// async task reads the stream's tag to fill in the text fields.
							new LoadAudioTagAsyncTask(AudioActivity.this).execute(new URL(nowAudioInfo.getFilePath()));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			// arg1 is the current position in milliseconds; this setProgress is not a press, so
			// onProgressChanged does not seek back.
			case Player.UPDATE_TIME:
				String time1 = timeIntToStr(msg.arg1);
				playTimer.setText(time1);
				audioPlayBar.setProgress(msg.arg1);
				break;
			// Buffered amount is shown as the seek bar's secondary progress, in the same units as
			// the maximum.
			case Player.BUFFERED_UPDATE:
				audioPlayBar.setSecondaryProgress(msg.arg1);
				break;
			}
		}

	};

	/**
	 * Public so that other objects can post the Player message codes handled above to this screen.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set before initView, which passes this instance to the list adapter.
		audioActivity = this;
		setContentView(R.layout.audio);

		Intent intent = getIntent();
		bundle = intent.getExtras();
		// With no extras the screen opens with an empty command and no current track.
		if (bundle == null) {
			mediaCommand = new MediaCommand();
		} else {
			String mediaStr = bundle.getString("audio");
			try {
				mediaCommand = (MediaCommand) MsgHandler.getInstance().getObject(mediaStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 解析失败时与没有命令一样打开空的播放页
			if (mediaCommand == null) {
				mediaCommand = new MediaCommand();
			} else {
				nowAudioInfo = new AudioInfo();
				// 对获取的相关信息设置到对应的文件上
				nowAudioInfo.setFilePath(mediaCommand.getUrl());
				// Fields are copied before initView runs, because initView puts this entry at the
				// top of the list.
				nowAudioInfo.setMusicName(mediaCommand.getMediaName());
				nowAudioInfo.setTotalTimer(Integer.parseInt(mediaCommand.getMediaDuration()));
				nowAudioInfo.setMusicSinger(mediaCommand.getSender());
				nowAudioInfo.setFileName(mediaCommand.getFilename());
			}
		}

		// The list, the views and their listeners must exist before the player is created and
		// before the async list loader fills in data.
		initView(); // 初始化各个UI组件
		LoadAudioListAsyncTask laa = new LoadAudioListAsyncTask(this);
		laa.execute();
		player = new AudioPlayerImp(this);

		Log.d(TAG, "AudioActivity.......");
	}

	@Override
	protected void onResume() {
		// While in the foreground this screen is the application's current business and context;
		// onPause clears the business so it does not stay active in the background.
		ApplicationTo.ibusiness = new AudioBusiness();
		ApplicationTo.context = this;
		super.onResume();
	}

	@Override
	protected void onPause() {
		ApplicationTo.ibusiness = null;
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Playback stops whenever the screen is no longer visible, not only when it is destroyed.
		player.stop();
		super.onStop();

	}

	/**
	 * 获取本activity的实例
	 * 
	 * @return AudioActivity
	 */
	public static AudioActivity getActivityInstance() {
		return audioActivity;
	}

	/**
	 * 收到rockPeers命令之后执行函数，向各ip发送当前音频
	 * 
	 * @param intent
	 */
	public void onRockpeers(Intent intent) {
		// The peer addresses come as a string array extra named "ips"; without it nothing is sent.
		String[] ips = intent.getStringArrayExtra("ips");
		if (ips != null) {
			sendCommands(ips);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "AudioActivity:  onNewIntent");
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String mediaStr = bundle.getString("audio");
			// 先清掉上一条命令，解析失败的新命令不加入列表
			mediaCommand = null;
			// Leaving this command null means a parse failure returns before anything is added to
			// the list.
			try {
				mediaCommand = (MediaCommand) MsgHandler.getInstance().getObject(mediaStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mediaCommand == null)
				return;

			AudioInfo audioInfo = new AudioInfo();
			audioInfo.setMusicName(mediaCommand.getMediaName());
			audioInfo.setFileName(mediaCommand.getFilename());
			audioInfo.setFilePath(mediaCommand.getUrl());
			audioInfo.setTotalTimer(Integer.parseInt(mediaCommand.getMediaDuration()));
			audioInfo.setMusicSinger(mediaCommand.getSender());
			// New audio is put at the top of the list, matching the order used by readAudioInfoes.
			audioInfoes.add(0, audioInfo);

			// The adapter wraps audioInfoes directly, so notifying it is enough to show the entry
			// added above; playback is not switched to it.
			AudioListAdapter adapter = (AudioListAdapter) audioListView.getAdapter();
			adapter.notifyDataSetChanged();

			Toast.makeText(this, "新的音乐", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 读取已收到的音频消息并加入列表
	 */
	private void readAudioInfoes() {
		// Pending audio messages are read from the application's shared store under the "audio"
		// key.
		List<String> audioInfoesStr = ApplicationTo.getMessageList("audio");
		Iterator<String> iterator = audioInfoesStr.iterator();
		while (iterator.hasNext()) {
			String mediaStr = iterator.next();
			MediaCommand mediaC;
			try {
				mediaC = (MediaCommand) MsgHandler.getInstance().getObject(mediaStr);
				AudioInfo audioInfo = new AudioInfo();
				audioInfo.setMusicName(mediaC.getMediaName());
				audioInfo.setFileName(mediaC.getFilename());
				audioInfo.setFilePath(mediaC.getUrl());
				audioInfo.setTotalTimer(Integer.parseInt(mediaC.getMediaDuration()));
				audioInfo.setMusicSinger(mediaC.getSender());
				// Each parsed message goes in at index 0, so the list ends up in reverse of the
				// stored order: messages A, B, C become C, B, A.
				audioInfoes.add(0, audioInfo);
				// A parsed message is removed from the shared store so it is read only once; one
				// that fails to parse stays there.
				iterator.remove();
			} catch (MsgException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected boolean onShaked() {
		// When the base class does not accept the shake, true is returned and nothing is sent.
		if (!super.onShaked()) {
			return true;
		} else {
			Log.d("dTourist", "AudioActivity: onShaked");
			// Tells the message service whether audio is playing along with this business name,
			// head image and personal name.
			if (player.isPlaying()) {
				ApplicationTo.mBusinessActivityStatus = true;
			} else
				ApplicationTo.mBusinessActivityStatus = false;
			System.out.println("flymsg: " + FlyMsgService.getFlyMsg());
			if (FlyMsgService.getFlyMsg() != null)
				FlyMsgService.getFlyMsg().rockMe(ApplicationTo.mBusinessActivityStatus, "com.altavex.audio",
						"audio", CommonUtil.getHeadImageUrl(), CommonUtil.getPersonalName(this));
			return false;
		}
	}

	/**
	 * 发送命令
	 * 
	 * @param ips
	 */
	private void sendCommands(String[] ips) {
		// One new command is built for each peer address.
		for (String ip : ips) {
			MediaCommand mediaCommand = new MediaCommand();
			IFlyMsgApi flyMsg = FlyMsgService.getFlyMsg();
			String url;
			try {
				String audioData = nowAudioInfo.getFilePath();
				// A network path is sent as it is; a local file is turned into a URL served from
				// this device's IP by the message service.
				if (audioData.indexOf("http") != -1) {
					url = audioData;
				} else {
					url = flyMsg.createUrl(ApplicationTo.getLocalIp(), null, nowAudioInfo.getFilePath());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure while building the URL stops the whole loop, so the peers after this
				// one get no command.
				return;
			}
			mediaCommand.setMediaName(nowAudioInfo.getMusicName());
			mediaCommand.setFilename(nowAudioInfo.getFileName());
			mediaCommand.setUrl(url);
			mediaCommand.setMediaDuration(String.valueOf(nowAudioInfo.getTotalTimer()));
			mediaCommand.setSender(CommonUtil.getPersonalName(this));
			// Carries the current playback position as text along with the track data.
			mediaCommand.setPosition(String.valueOf(player.getCurrentPosition()));
			mediaCommand.setBusinessName("com.altavex.audio");
			mediaCommand.setBusinessType("audio");
			mediaCommand.setType("audio");
			CommandSend sender = new CommandSend(ip, mediaCommand);
			sender.sendMediaCommand("com.altavex.audio", "audio");
		}

	}

	/**
	 * 初始化各个UI组件
	 */

	private void initView() {
		playTimer = (TextView) findViewById(R.id.playTimer01);
		totalTimer = (TextView) findViewById(R.id.totalTimer01);
		musicName = (TextView) findViewById(R.id.musicName);
		musicSinger = (TextView) findViewById(R.id.musicSinger);
		musicSpecial = (TextView) findViewById(R.id.musicSpecial);
		musicTimer = (TextView) findViewById(R.id.musicTimer);
		musicNotes = (TextView) findViewById(R.id.musicNotes);
		audioPlayBar = (SeekBar) findViewById(R.id.audioPlayBar);
		audioPlayBar.setOnSeekBarChangeListener(this);

		musicPlayBtn = (ToggleButton) findViewById(R.id.musicPlayBtn);
		musicPlayBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means paused and unchecked means playing, so setChecked(false) elsewhere
				// resumes playback when the button was checked.
				if (isChecked) {
					player.pause();
				} else {
					player.play();
				}
			}
		});

		musicSaveBtn = (ImageButton) findViewById(R.id.musicSaveBtn);
		musicSaveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String dataSource = player.getDataSource();
				// Only network sources are saved; a local file has nothing to download.
				if (dataSource != null && dataSource.indexOf("http") != -1) {
					// 开始下载
					try {
						// 设置下载目录
						String filePath = Constant.PATH_HOME + "/audio";
						// A file name that resolves outside the audio folder, such as "../x.mp3",
						// stops the download before any toast or task is created.
						if (!isInsideFolder(filePath, nowAudioInfo.getFileName())) {
							return;
						}
						Toast.makeText(AudioActivity.this, "开始下载", Toast.LENGTH_SHORT).show();
						// 创建一个下载任务
						DownLoadTask downLoadTask = new DownLoadTask(DownLoadTask.DOWN_FILE, dataSource,
								nowAudioInfo.getFileName(), filePath);
						// 为下载任务设置消息通知服务
						downLoadTask.setNotificationTaskListener(new NotificationTaskListener(AudioActivity.this, NotificationTaskListener.DOWNLOAD_NOTIFICATION));
						// 将下载任务添加到队列当中
						UpDownLoadHelper.getLoadHelper().addTask(downLoadTask);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (AddTaskException e) {
						e.printStackTrace();
					}
				}
			}
		});

		preBtn = (ImageButton) findViewById(R.id.preBtn);
		preBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipping needs a current track; with none selected the buttons do nothing.
				if (nowAudioInfo != null)
					player.prevSong();
			}
		});
		nextBtn = (ImageButton) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nowAudioInfo != null)
					player.nextSong();
			}
		});

		audioOperator = (ImageView) findViewById(R.id.audioOperator);
		audioOperator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				audioOperator.setVisibility(View.GONE);
			}
		});
		// The help overlay is shown only on the first launch: the flag starts false and is set to
		// true here, and on later launches the overlay is hidden at once.
		SharedPreferences shPreferences = getSharedPreferences("audio_date", AudioActivity.MODE_PRIVATE);
		boolean state = shPreferences.getBoolean("state", false);
		if (!state) {
			SharedPreferences.Editor editor = shPreferences.edit();
			editor.putBoolean("state", true);
			editor.commit();
		} else
			audioOperator.setVisibility(View.GONE);

		audioViewFlipper = (ViewFlipper) findViewById(R.id.audioViewFlipper);
		audioListView = (ListView) findViewById(R.id.audioListView);

		audioInfoes = new ArrayList<AudioInfo>();
		readAudioInfoes();
		// 命令中的音频也加入列表，上一首/下一首和自动播放才能从它继续
		if (nowAudioInfo != null)
			audioInfoes.add(0, nowAudioInfo);
		// Uses the static instance set in onCreate as the adapter's context, so onCreate must have
		// run first.
		audioListView.setAdapter(new AudioListAdapter(audioActivity, audioInfoes));
		audioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AudioInfo audioInfo = audioInfoes.get(position);
				if (nowAudioInfo != null) // 来通知列表当中当前播放的状态
					nowAudioInfo.setPlaying(false);

				nowAudioInfo = audioInfo;
				// Clearing the toggle before switching source resumes playback through its
				// listener if it was paused; if it was already unchecked, no change fires.
				musicPlayBtn.setChecked(false);
				audioInfo.setPlaying(true);
				// The player is given the new path only after the old entry's playing flag was
				// cleared and the new one set, so the adapter refresh below shows one playing
				// entry.
				player.changeDataSource(audioInfo.getFilePath());
				AudioListAdapter adapter = (AudioListAdapter) audioListView.getAdapter();
				adapter.notifyDataSetChanged();
			}
		});

		geDetector = new GestureDetector(this);
	}

	/**
	 * 将毫秒转化为分钟表示格式
	 * 
	 * @param time
	 * @return 格式为mm:ss的字符串
	 */
	private static boolean isInsideFolder(String folder, String fileName) {
		// Returns true when the canonical path of fileName lies strictly inside folder; a null
		// name is let through.
		if (fileName == null) {
			return true;
		}
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, fileName).getCanonicalPath();
			// Adding the separator keeps a sibling such as "/home/audio2/x" from passing for base
			// "/home/audio", and the base itself does not count as inside.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Formats a millisecond count as mm:ss through Date; 95000 gives "01:35". Minutes wrap at 60,
	 * so 3,700,000 ms shows "01:40". Formatted in GMT so that no time zone offset shifts the minutes.
	 */
	private String timeIntToStr(int time) {
		DateFormat df = new SimpleDateFormat("mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = new Date(time);
		return df.format(date);
	}

	/*
	 * 提供对各个UI组件的get和set方法
	 */
	public TextView getMusicName() {
		return musicName;
	}

	public TextView getMusicSinger() {
		return musicSinger;
	}

	public TextView getMusicSpecial() {
		return musicSpecial;
	}

	public TextView getMusicTimer() {
		return musicTimer;
	}

	public TextView getMusicNotes() {
		return musicNotes;
	}

	public List<AudioInfo> getAudioInfoes() {
		return audioInfoes;
	}

	public ListView getAudioListView() {
		return audioListView;
	}

	public AudioInfo getNowAudioInfo() {
		return nowAudioInfo;
	}

	public void setNowAudioInfo(AudioInfo nowAudioInfo) {
		this.nowAudioInfo = nowAudioInfo;
	}

	public ToggleButton getMusicPlayBtn() {
		return musicPlayBtn;
	}

	/**
	 * SeekBar的事件处理
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// isPressed is true only while the user holds the bar, so progress set by the handler's
		// UPDATE_TIME never triggers a seek.
		if (seekBar.isPressed()) {
			player.seekTo(progress);
		}
	}

	public MediaCommand getMediaCommand() {
		return mediaCommand;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * 手势的相应事件处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only touches with a vertical coordinate above the flipper's height reach the gesture
		// detector, so swipes elsewhere do not flip pages.
		if (ev.getY() < audioViewFlipper.getHeight()) {
			geDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean handled = false;
		// A horizontal swipe of more than 200 pixels flips pages: going from x 500 to x 250 gives
		// 250 and shows the next page, going from 250 to 500 gives -250 and shows the previous
		// one, and shorter swipes are left unhandled.
		if (e1.getX() - e2.getX() > 200) {
			audioViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			audioViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			audioViewFlipper.showNext();
			Log.d(TAG, "Filpper—showNext");
			handled = true;
		} else if (e1.getX() - e2.getX() < -200) {
			audioViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			audioViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			audioViewFlipper.showPrevious();
			Log.d(TAG, "Filpper—showPrevious");
			handled = true;
		}
		return handled;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
