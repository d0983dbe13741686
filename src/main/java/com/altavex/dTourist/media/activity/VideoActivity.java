/*
 * Shows a video player screen with a list of received videos. onCreate parses the launching
 * intent's "video" extra into a MediaCommand and a VideoInfo, fills the list from queued "video"
 * messages, and creates the player, which reads the command and surface back through the getters.
 * The player reports duration, position, volume and buffering through the handler, which updates
 * the timers, seek bar and volume icon. Later intents add videos to the top of the list, and
 * onRockpeers with sendCommands shares the current video and position with other devices.
 */
package com.altavex.dTourist.media.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.command.MediaCommand;
import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.R;
import com.altavex.dTourist.base.TBaseActivity;
import com.altavex.dTourist.business.api.imp.VideoBusiness;
import com.altavex.dTourist.media.command.CommandSend;
import com.altavex.dTourist.media.player.LoadVideoBitmapAsyncTask;
import com.altavex.dTourist.media.player.Player;
import com.altavex.dTourist.media.player.VideoInfo;
import com.altavex.dTourist.media.player.VideoListAdapter;
import com.altavex.dTourist.media.player.VideoPlayerImp;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.flymsg.api.IFlyMsgApi;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.xmlobj.util.MsgException;
import com.altavex.xmlobj.util.MsgHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * 视频页面，与音频页面相对应
 */
public class VideoActivity extends TBaseActivity implements SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "media_tag";

	/**
	 * Set in each onCreate and never cleared, so getActivityInstance returns the most recently
	 * created screen, or null before the first one.
	 */
	private static VideoActivity videoActivity;

	/**
	 * The command from the launching intent, or an empty MediaCommand when the extra is missing or
	 * unreadable; never null once onCreate has run.
	 */
	private MediaCommand mediaCommand;
	/**
	 * The video chosen for playback and the one sendCommands shares; stays null if the launch
	 * extra is missing or fails to parse, until a list item is clicked.
	 */
	private VideoInfo nowVideoInfo;

	private SurfaceView surfaceView;
	private ImageButton playBtn;
	private ProgressBar playProgressBar;
	private ImageView playVolume;
	private TextView playTimer;
	private TextView totalTimer;
	private SeekBar playSeekBar;
	private ListView videoList;
	/**
	 * Backs the VideoListAdapter by reference, so every change must be followed by
	 * notifyDataSetChanged before the list shows it.
	 */
	private List<VideoInfo> videoInfoes;

	private Player player;

	/**
	 * 接收播放器的消息：1 总时长，2 当前位置，3 音量等级(0-3)，5 缓冲进度
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Player.TOTAL_TIME:
				totalTimer.setText(timeIntToStr(msg.arg1));
				playSeekBar.setMax(msg.arg1);
				break;
			case Player.UPDATE_TIME:
				playTimer.setText(timeIntToStr(msg.arg1));
				playSeekBar.setProgress(msg.arg1);
				break;
			case Player.UPDATE_VOLUME:
				// msg.arg1 indexes this array directly: level 0 shows the plain volume icon and
				// level 3 shows volume03_btn.
				int[] volumes = { R.drawable.volume_icon, R.drawable.volume01_btn,
						R.drawable.volume02_btn, R.drawable.volume03_btn };
				playVolume.setImageResource(volumes[msg.arg1]);
				break;
			case Player.BUFFERED_UPDATE:
				// Secondary progress draws the buffered part behind the playback thumb on the same
				// seek bar.
				playSeekBar.setSecondaryProgress(msg.arg1);
				break;
			}
		}
	};

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		videoActivity = this;
		setContentView(R.layout.video);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				// MsgHandler turns the serialized extra back into a MediaCommand; any failure
				// here, including a non-numeric duration in toVideoInfo, is only logged.
				mediaCommand = (MediaCommand) MsgHandler.getInstance().getObject(bundle.getString("video"));
				nowVideoInfo = toVideoInfo(mediaCommand);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Keeps getMediaCommand non-null for the player when there was no extra or parsing failed
		// before the assignment.
		if (mediaCommand == null) {
			mediaCommand = new MediaCommand();
		}

		// initView runs first because it creates the views and videoInfoes; its click listeners
		// read the player field only when clicked, after it is set below.
		initView();
		new LoadVideoBitmapAsyncTask(this).execute();
		// 播放器在SurfaceView的surfaceCreated中播放命令中的视频
		player = new VideoPlayerImp(this);
		Log.d(TAG, "VideoActivity.......");
	}

	@Override
	protected void onResume() {
		// Installs this screen's VideoBusiness as the application-wide business handler while in
		// the foreground; onPause clears it again.
		ApplicationTo.ibusiness = new VideoBusiness();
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
		// Playback stops whenever the screen leaves view; onResume does not restart it.
		player.stop();
		super.onStop();
	}

	public static VideoActivity getActivityInstance() {
		return videoActivity;
	}

	/**
	 * 收到rockPeers命令之后执行函数，向各ip发送当前视频
	 */
	public void onRockpeers(Intent intent) {
		String[] ips = intent.getStringArrayExtra("ips");
		// Nothing is sent when the intent has no ips array or no video has been chosen yet.
		if (ips != null && nowVideoInfo != null) {
			sendCommands(ips);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			try {
				MediaCommand mc = (MediaCommand) MsgHandler.getInstance().getObject(bundle.getString("video"));
				// The new video goes to the top of the list but does not replace nowVideoInfo, so
				// playback continues; a parse failure adds nothing.
				videoInfoes.add(0, toVideoInfo(mc));
				((VideoListAdapter) videoList.getAdapter()).notifyDataSetChanged();
				Toast.makeText(this, "新的视频", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private VideoInfo toVideoInfo(MediaCommand mc) {
		// The duration text is parsed as an int of milliseconds, so a missing or non-numeric value
		// throws NumberFormatException to the caller; the thumbnail is left null.
		return new VideoInfo(mc.getMediaName(), mc.getFilename(), mc.getUrl(),
				Integer.parseInt(mc.getMediaDuration()), mc.getSender(), null);
	}

	/**
	 * 读取已收到的视频消息并加入列表
	 */
	private void readVideoInfoes() {
		// Drains the shared "video" queue, inserting each entry at index 0, so queue order is
		// reversed: messages A, B, C appear as C, B, A.
		Iterator<String> iterator = ApplicationTo.getMessageList("video").iterator();
		while (iterator.hasNext()) {
			try {
				videoInfoes.add(0, toVideoInfo((MediaCommand) MsgHandler.getInstance().getObject(iterator.next())));
				// Removing through the iterator avoids a ConcurrentModificationException; an entry
				// whose parsing throws MsgException is not removed and stays queued.
				iterator.remove();
			} catch (MsgException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected boolean onShaked() {
		if (!super.onShaked()) {
			return true;
		} else {
			ApplicationTo.mBusinessActivityStatus = player.isPlaying();
			// When the FlyMsg service has no instance, rockMe is skipped but the playing status is
			// still recorded.
			if (FlyMsgService.getFlyMsg() != null)
				FlyMsgService.getFlyMsg().rockMe(ApplicationTo.mBusinessActivityStatus, "com.altavex.video",
						"video", CommonUtil.getHeadImageUrl(), CommonUtil.getPersonalName(this));
			return false;
		}
	}

	/**
	 * 向各ip发送当前视频及播放位置，本地文件通过本机的HTTP服务提供
	 */
	private void sendCommands(String[] ips) {
		// A fresh command is built for each address, and the URL and position are read again on
		// each pass.
		for (String ip : ips) {
			MediaCommand mediaCommand = new MediaCommand();
			IFlyMsgApi flyMsg = FlyMsgService.getFlyMsg();
			String url;
			try {
				String videoData = nowVideoInfo.getFilePath();
				// Any path containing "http" anywhere is sent as is; other paths are served
				// through createUrl with this device's IP. If URL creation throws, as when the
				// FlyMsg service is absent, the method returns and later addresses get nothing.
				if (videoData.indexOf("http") != -1) {
					url = videoData;
				} else {
					url = flyMsg.createUrl(ApplicationTo.getLocalIp(), null, videoData);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			mediaCommand.setMediaName(nowVideoInfo.getVideoName());
			mediaCommand.setFilename(nowVideoInfo.getFileName());
			mediaCommand.setUrl(url);
			mediaCommand.setMediaDuration(String.valueOf(nowVideoInfo.getVideoDuration()));
			mediaCommand.setSender(CommonUtil.getPersonalName(this));
			mediaCommand.setPosition(String.valueOf(player.getCurrentPosition()));
			// These business name and type values match the ones onShaked passes to rockMe.
			mediaCommand.setBusinessName("com.altavex.video");
			mediaCommand.setBusinessType("video");
			mediaCommand.setType("video");
			new CommandSend(ip, mediaCommand).sendMediaCommand("com.altavex.video", "video");
		}
	}

	private void initView() {
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		playBtn = (ImageButton) findViewById(R.id.playBtn);
		playProgressBar = (ProgressBar) findViewById(R.id.playProgressBar);
		playVolume = (ImageView) findViewById(R.id.playVolume);
		playTimer = (TextView) findViewById(R.id.playTimer01);
		totalTimer = (TextView) findViewById(R.id.totalTimer01);
		playSeekBar = (SeekBar) findViewById(R.id.playSeekBar);
		playSeekBar.setOnSeekBarChangeListener(this);

		// 点击画面暂停并显示播放按钮，点击播放按钮继续播放
		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a playing video pauses; a click while paused leaves the play button as it
				// is.
				if (player.isPlaying()) {
					player.pause();
					playBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				player.play();
				playBtn.setVisibility(View.GONE);
			}
		});

		videoList = (ListView) findViewById(R.id.videoList);
		videoInfoes = new ArrayList<VideoInfo>();
		readVideoInfoes();
		// Inserted after the queued entries so the launch video sits at index 0, the top of the
		// list.
		if (nowVideoInfo != null)
			videoInfoes.add(0, nowVideoInfo);
		videoList.setAdapter(new VideoListAdapter(this, videoInfoes));
		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked item becomes the video that sendCommands shares, and the player
				// switches its source to that path.
				nowVideoInfo = videoInfoes.get(position);
				playBtn.setVisibility(View.GONE);
				player.changeDataSource(nowVideoInfo.getFilePath());
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed by returning true, so they go to the player instead of the
		// default key handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			player.higherVoice();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			player.lowerVoice();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 将毫秒转化为mm:ss格式
	 */
	public String timeIntToStr(int time) {
		// GMT puts the epoch at 00:00 so the millisecond count formats as a duration; 125000 ms
		// gives "02:05".
		DateFormat df = new SimpleDateFormat("mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(new Date(time));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// 只有用户拖动时才定位，消息2更新进度时不回写播放器
		if (fromUser) {
			player.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public MediaCommand getMediaCommand() {
		return mediaCommand;
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceView.getHolder();
	}

	public List<VideoInfo> getVideoInfoes() {
		return videoInfoes;
	}

	public ListView getVideoList() {
		return videoList;
	}

	public VideoInfo getNowVideoInfo() {
		return nowVideoInfo;
	}

	public void setNowVideoInfo(VideoInfo nowVideoInfo) {
		this.nowVideoInfo = nowVideoInfo;
	}

	public ImageButton getPlayBtn() {
		return playBtn;
	}

	public ProgressBar getPlayProgressBar() {
		return playProgressBar;
	}
}
