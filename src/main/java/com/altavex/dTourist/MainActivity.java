/*
 * Home screen that shows a grid of business entries, a camera button and an optional game button,
 * and reports whether Wi-Fi or a hotspot is active. onCreate wires the views and loads the
 * business list from ApplicationTo. onResume re-reads the game flag, checks external storage,
 * refreshes each entry's message count and re-checks Wi-Fi. WifiChange computes the Wi-Fi state
 * and posts a message, and mHandler applies it to the two status labels. Tapping a grid cell
 * creates that entry's class by name and hands it control; shaking sends a rock request through
 * FlyMsgService, and exiting stops that service and ends the process.
 */
package com.altavex.dTourist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.dTourist.base.MatchDialog;
import com.altavex.dTourist.base.TBaseActivity;
import com.altavex.dTourist.camera.ShowPhotoActivity;
import com.altavex.dTourist.settings.activity.AboutActivity;
import com.altavex.dTourist.settings.activity.SettingsActivity;
import com.altavex.dTourist.settings.activity.VersionUpdate;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.flymsg.business.api.IBusiness;
import com.altavex.flymsg.business.message.Business;
import com.altavex.flymsg.service.FlyMsgService;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 主程序 (应用业务选择)
 */
public class MainActivity extends TBaseActivity {
    //主程序功能项
    private PhotoChoosenAdapter mAdapter;
    private GridView mGridview;
    private ImageView mImageView;
    private Button mTakePhotoBtn, mGamePhotoBtn;
    /**
     * Same list object the adapter reads on every call, and UpdateBusiness writes counts into its
     * items in place, so a count change shows on the next redraw of the grid.
     */
    private List<Business> mListBusiness;
    private final static int WIFI_CHANGE = 1;
    private final static int WIFI_NONE = 2;
    /**
     * SSID read by WifiChange just before it posts WIFI_CHANGE; mHandler uses it only when the
     * hotspot is not enabled.
     */
    private String mWifiNote;
    private TextView mWifiTextView, mNoWifiTextView;
    /**
     * Last hotspot state from getWifiAPState, or -1 when it cannot be read; WifiChange sets it
     * before posting, so the handler compares against the value that produced the message.
     */
    public int mAP;

    AnimationDrawable animationDrawable = new AnimationDrawable();

    /**
     * Created on the main thread with the activity, so both label updates run on the UI thread;
     * WIFI_CHANGE shows the address label and hides the no-Wi-Fi label, and WIFI_NONE does the
     * reverse.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WIFI_CHANGE:
                    // WifiChange also posts WIFI_CHANGE when only the hotspot is on, so the
                    // hotspot case is tested first and shows 热点 instead of an SSID.
                    if (mAP == ApplicationTo.WIFI_AP_STATE_ENABLED) {
                        mWifiTextView.setText("热点" + "  (" + ApplicationTo.getLocalIp() + ")");
                    }else {
                        mWifiTextView.setText("" + mWifiNote + "  (" + ApplicationTo.getLocalIp() + ")");
                    }
                    mWifiTextView.setVisibility(View.VISIBLE);
                    mNoWifiTextView.setVisibility(View.GONE);
                    break;
                case WIFI_NONE:
                    mWifiTextView.setVisibility(View.GONE);
                    mNoWifiTextView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //隐藏标题栏
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise the
        // window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mainview);

        // Publishes this activity as the app-wide context; onResume repeats this so it is restored
        // each time the screen returns to the front.
        ApplicationTo.context = this;
        mWifiTextView = (TextView) findViewById(R.id.txtwifi);
        mNoWifiTextView = (TextView) findViewById(R.id.nowifi);
        mImageView = (ImageView) findViewById(R.id.midu);
        mTakePhotoBtn = (Button) findViewById(R.id.mtake_photo_btn);
        mGamePhotoBtn = (Button) findViewById(R.id.mgame_btn);
        // Starts hidden; showGame in onResume decides the real visibility from preferences.
        mGamePhotoBtn.setVisibility(View.GONE);
        //应用业务列表
        mGridview = (GridView) findViewById(R.id.gridview);
        // A transparent selector removes the default highlight drawn behind a pressed cell.
        mGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListBusiness = ApplicationTo.getBusinessList();
        mAdapter = new PhotoChoosenAdapter(mContext);
        mGridview.setAdapter(mAdapter);
        mGridview.setOnItemClickListener(new ItemClickListener());
        //按钮
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.mtake_photo_btn://拍照
                        // Clears any earlier camera image path before ShowPhotoActivity opens, and
                        // passes the extra carmer with the value 0.
                        ApplicationTo.setCameraImgPath("");
                        Bundle bundle = new Bundle();
                        bundle.putString("carmer", "0");
                        startActivity(new Intent(MainActivity.this, ShowPhotoActivity.class)
                                .putExtras(bundle));
                        break;
                    case R.id.mgame_btn://游戏
                        startActivity(new Intent(MainActivity.this, Game.class));
                        break;
                }
            }
        };
        mTakePhotoBtn.setOnClickListener(listener);
        mGamePhotoBtn.setOnClickListener(listener);
        // 判断第一次登陆
        if (CommonUtil.getLoginFirst(this) == null) {
            startActivity(new Intent(this, HelpActivity.class));
        }
        // The version check itself runs in onPostExecute on the UI thread, after an empty
        // background step.
        new AutoUpdateAsyncTask().execute();
    }

    /**
     * 摇一摇功功能
     */
    @Override
    protected boolean onShaked() {
        boolean isShake = false;
        // The shake is forwarded only when the base class reports one and MatchDialog.isMatched is
        // not true; in that case the method returns false, and in every other case it returns
        // true.
        if (super.onShaked() && MatchDialog.isMatched != true) {
            isShake = false;
            if (FlyMsgService.getFlyMsg() != null) {
                // Sends the user's head-image URL and name with the rock request; if the service
                // has no messenger, the shake is only logged.
                FlyMsgService.getFlyMsg().rockMe(false, null, null, CommonUtil.getHeadImageUrl(), CommonUtil.getPersonalName(this));
            } else {
                Log.e("底层无反应", "底层死掉了！");
            }
        } else {
            isShake = true;
        }
        return isShake;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also clears ApplicationTo.ibusiness each time the screen resumes.
        showGame();
        ApplicationTo.setCameraImgPath("");
        // Without mounted external storage, the dialog's only button calls endApplication and
        // closes the whole app.
        if (!Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.dialog_msg_unmounted)
                    .setPositiveButton(R.string.dialog_comfig,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    endApplication();
                                }
                            }).show();
        }
        // 更新应用业务消息数
        UpdateBusiness();
        // Setting the adapter again after notifyDataSetChanged rebinds every cell, so the counts
        // from UpdateBusiness appear.
        mAdapter.notifyDataSetChanged();
        mGridview.setAdapter(mAdapter);
        ApplicationTo.mBusinessActivityStatus = false;
        ApplicationTo.context = this;
        //检测wifi
        WifiChange();
    }

    //检测wifi状态
    private void WifiChange() {
        Message message = new Message();
        mAP = getWifiAPState();
        // Either an active Wi-Fi connection or an enabled hotspot counts as connected; for
        // example, with the hotspot on and no Wi-Fi, isWifi is false but mAP matches, so
        // WIFI_CHANGE is posted and the handler shows the hotspot label.
        if (isWifi(this) == true || mAP == ApplicationTo.WIFI_AP_STATE_ENABLED) {
            mWifiNote = checkWifiSSID();
            message.what = WIFI_CHANGE;
            mHandler.sendMessage(message);
        } else {
            message.what = WIFI_NONE;
            mHandler.sendMessage(message);
        }
    }

    private int getWifiAPState() {
        // getWifiApState is hidden from the public SDK, so it is reached by reflection; any
        // failure leaves the state at -1. From Android 4.0 the states are 10 to 14 (13 enabled)
        // instead of 0 to 4, so only the last digit is kept.
        WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        int state = -1;
        try {
            final Method method = wifi.getClass().getMethod("getWifiApState");
            // For example, a reported 13 becomes 3, the same value an older device reports for the
            // enabled state.
            state = (Integer) method.invoke(wifi) % 10;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("WifiAP", "getWifiAPState.state " + state);
        return state;
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(MainActivity.this)
                .setIcon(R.drawable.applog)
                .setTitle(R.string.dialog_title_info)
                .setMessage(R.string.home_exit_waring)
                .setNegativeButton(R.string.dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        })
                .setPositiveButton(R.string.dialog_comfig,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                endApplication();
                            }
                        }).show();
    }

    /**
     * 终止应用业务
     */
    public void endApplication() {
        // Stops the messaging service first, then System.exit ends the process, so no static state
        // survives into the next launch.
        stopService(new Intent(this, FlyMsgService.class));
        finish();
        System.exit(0);
    }

    /**
     * 右上角菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                break;
        }
        // Runs after the target activity is started, so the default handling still runs for every
        // item, including unknown ones.
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * 业务列表更新通知消息
     */
    private void UpdateBusiness() {
        // Each entry's count is the size of ApplicationTo's message list for that entry's type,
        // stored as a string; a type with 3 messages gets "3" and shows a badge, while 0 gives "0"
        // and hides it.
        for (int i = 0; i < mListBusiness.size(); i++) {
            String mMessageCount = String.valueOf(ApplicationTo.getMessageList(mListBusiness.get(i).getmType()).size());
            mListBusiness.get(i).setmMessageCount(mMessageCount);
        }
    }

    /**
     * 获取当前连接WIFI的SSID
     */
    private String checkWifiSSID() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The SSID comes as WifiInfo reports it, which on newer platforms includes surrounding
        // quotes.
        return wifiInfo.getSSID();
    }

    /**
     * 当前网络是否为Wifi
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Only the active network is checked; no active network gives null and returns false.
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * 应用界面对象类
     */
    class PhotoChoosenAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;

        public PhotoChoosenAdapter(Context context) {
            this.mContext = context;
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mListBusiness.size();
        }

        @Override
        public Object getItem(int position) {
            return mListBusiness.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a cell only when no recycled view is offered, and stores its three child
            // views in the tag so later binds skip the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.main_item, null);
                holder = new ViewHolder((ImageView) convertView
                        .findViewById(R.id.ItemImage), (TextView) convertView
                        .findViewById(R.id.ItemText), (TextView) convertView
                        .findViewById(R.id.ItemText1));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Business info = mListBusiness.get(position);
            holder.textView.setText(info.getmTitle());
            // The else branch shows the count again on a recycled view that hid it.
            if (info.getmMessageCount().equals("0")
                    || info.getmMessageCount().equals("")) {
                // Both "0" and an empty count hide the badge; the count must not be null, or
                // equals throws.
                holder.textViewCount.setVisibility(View.GONE);
            } else {
                holder.textViewCount.setVisibility(View.VISIBLE);
                holder.textViewCount.setText(info.getmMessageCount());
                holder.textViewCount.setBackgroundResource(R.drawable.dian);
            }
            //拿到你资源对应的id
            holder.image.setImageResource(getResources().getIdentifier(
                    info.getmImage(), "drawable", getPackageName()));
            // The icon is a drawable looked up by the name in getmImage; a name with no matching
            // drawable resolves to id 0.
            return convertView;
        }

        class ViewHolder {
            ImageView image;
            TextView textView, textViewCount;

            public ViewHolder(ImageView image, TextView textView,
                              TextView textViewCount) {
                this.image = image;
                this.textView = textView;
                this.textViewCount = textViewCount;
            }
        }
    }

    /**
     * 应用业务项目的监听
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * The entry's class name must name a class that has a public no-argument constructor and
         * implements IBusiness; init receives this activity before onClickBusinessButton runs.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            //根据选中元素获得业务的类名,通过反射创建业务对象
            String mClassName = mListBusiness.get(position)
                    .getmBusiness_class();
            try {
                @SuppressWarnings("rawtypes")
                Class businessClass = Class.forName(mClassName);
                try {
                    IBusiness ib = (IBusiness) businessClass.newInstance();
                    ib.init(MainActivity.this);
                    ib.onClickBusinessButton();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            } catch (ClassNotFoundException e) {
                // A missing class, like a failed instantiation above, is only printed, so the tap
                // has no visible effect.
                e.printStackTrace();
            }
        }

    }

    //游戏是否开启
    private void showGame() {
        // The game button follows the boolean state in the private preferences file photo_date;
        // when the key is unset it defaults to hidden.
        SharedPreferences state_preferences = getSharedPreferences("photo_date", Context.MODE_PRIVATE);
        boolean state = state_preferences.getBoolean("state", false);
        if (state) {
            mGamePhotoBtn.setVisibility(View.VISIBLE);
        } else {
            mGamePhotoBtn.setVisibility(View.GONE);
        }
        ApplicationTo.ibusiness = null;
    }

    /**
     * 自动更新
     */
    class AutoUpdateAsyncTask extends AsyncTask<Void, String, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // No background work is done; the task only moves the update check into onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // UI线程
            VersionUpdate versionUpdate = new VersionUpdate(MainActivity.this);
            versionUpdate.AutoUpdate();
        }
    }
}
