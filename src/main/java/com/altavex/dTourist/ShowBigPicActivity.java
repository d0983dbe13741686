/*
 * Full-screen viewer that downloads one image, named by the bigPhotoUrl extra, and displays it.
 * onCreate opens a cancelable progress dialog and queues a DownLoadTask with UpDownLoadHelper,
 * saving it under Constant.PATH_PHOTO_BIG. The listener's onBitmapDownloaded stores the bitmap in
 * mBigPhotoBitmap and posts DOLOAD_MESSAGE to mHandler, which shows the image and dismisses the
 * dialog. The bitmap is recycled in onDestroy.
 */
package com.altavex.dTourist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.altavex.dTourist.util.BitmapIO;
import com.altavex.dTourist.util.Constant;
import com.altavex.updowner.AddTaskException;
import com.altavex.updowner.DownLoadTask;
import com.altavex.updowner.Task;
import com.altavex.updowner.TaskListener;
import com.altavex.updowner.UpDownLoadHelper;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;

/**
 * @ClassName: ShowBigPicActivity
 * @Description: 显示大图的activity
 */
@SuppressWarnings("unused")
public class ShowBigPicActivity extends Activity {
    private static final String DIALOG_MESSAGE = "下载数据，请稍等 …";
    private static final int DOLOAD_MESSAGE = 1;
    private ProgressDialog mProgressDialog = null;

    private ImageView mImageView;
    private Bitmap mBigPhotoBitmap;
    private String mBigPhotoUrl;
    private ProgressBar mProgress;
    private final String TAG = "ShowPicActivity";
    /**
     * Set only inside the out-of-memory branch of onBitmapDownloaded.
     */
    private byte[] fileBytes;

    /**
     * Assigned at the end of onCreate, after the download is queued; the listener posts to it once
     * a bitmap arrives.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.showpic);
        mImageView = (ImageView) findViewById(R.id.showpicview);
        mProgress = (ProgressBar) findViewById(R.id.progress_id);
        mProgress.setVisibility(View.GONE);

        // 取得大图路径
        mBigPhotoUrl = getIntent().getStringExtra("bigPhotoUrl");

        // 下载大图.
        mProgressDialog = ProgressDialog.show(ShowBigPicActivity.this, "",
                DIALOG_MESSAGE, true, true);

        try {
            // The task id is 1, and the file name is the current time in milliseconds plus .jpg,
            // so separate downloads normally get distinct files.
            DownLoadTask mDownLoadTask = new DownLoadTask(
                    1, mBigPhotoUrl,
                    System.currentTimeMillis() + ".jpg",
                    Constant.PATH_PHOTO_BIG);
            // The listener is attached before the task is queued, so its callbacks are in place
            // when the download runs.
            mDownLoadTask.setTaskListener(taskListener);
            try {
                // An AddTaskException here, or a malformed URL below, is only printed; the
                // progress dialog, created cancelable, then stays until the user dismisses it.
                UpDownLoadHelper.getLoadHelper().addTask(mDownLoadTask);
            } catch (AddTaskException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOLOAD_MESSAGE:
                        // The image is set and the dialog dismissed only when a bitmap was stored;
                        // otherwise the message has no effect.
                        if (mBigPhotoBitmap != null) {
                            mImageView.setImageBitmap(mBigPhotoBitmap);
                            mProgressDialog.dismiss();
                        }
                        break;
                }
            }
        };
    }

    /**
     * 下载大图片
     */
    TaskListener taskListener = new TaskListener() {

        @Override
        public void onFileDownloaded(Task task, String url, String filePath) {
            // 暂时用不到
        }

        // 传过来的bitmap，如果不大，取一正常的bitmap，不用进行处理
        @Override
        public void onBitmapDownloaded(Task task, Bitmap bm) {

            try {
                mBigPhotoBitmap = bm;
            } catch (java.lang.OutOfMemoryError e) {
                // 捕获到内存溢出，重新获取图片
                Log.d("dTourist", "内存溢出");

                BitmapFactory.Options opts;
                opts = new BitmapFactory.Options();

                opts.inSampleSize = 4;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                fileBytes = baos.toByteArray();
                bm.recycle();
                mBigPhotoBitmap = BitmapFactory.decodeByteArray(fileBytes, 0,
                        fileBytes.length, opts);
            }

            // Posting through mHandler makes the view update and the dialog dismissal run on the
            // main thread that created the handler.
            Message message = new Message();
            message.what = DOLOAD_MESSAGE;
            mHandler.sendMessage(message);
        }

        @Override
        public void onSmallBitmapDownload(Task task, Bitmap bitmap) {

        }

        @Override
        public void onSmallImageCreated(Task task, String url, String filePath) {
            // 暂时用不到
        }

        @Override
        public void onProgressUpdate(Task task, int bytesUploaded,
                                     int bytesTotal) {
            // 暂时用不到
        }

        @Override
        public void onTaskError(Task task, String reason) {
            // 暂时用不到

        }

        @Override
        public void onTaskFinished(Task task) {
            // 暂时用不到

        }

    };

    /**
     * 后退关闭界面
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // 释放内存
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the pixel memory at once; the bitmap must not be drawn after this point.
        if (mBigPhotoBitmap != null) {
            Log.i("ShowPicActivity", "内存回收");
            mBigPhotoBitmap.recycle();
        }
    }

    /**
     * 保存当前显示的图片
     */
    public void onSavePhoto() {
        // The drawing cache captures the view as it is drawn, so the saved image has the on-screen
        // size and not the downloaded resolution.
        mImageView.setDrawingCacheEnabled(true);
        BitmapIO.write(mImageView.getDrawingCache());
    }

    /**
     * Bitmap转byte[]
     */

    public byte[] Bitmap2Bytes(Bitmap bm) {
        // PNG ignores the quality value of 100, so the bytes are a lossless encoding of the
        // bitmap.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
