/*
 * Static helpers shared across the app, with no instance state. They check network and external
 * storage, make MD5 hex digests, build alert dialogs, look up device IDs with random fallbacks,
 * decode scaled bitmaps, copy assets through a temp directory, and read or write server and user
 * settings in shared preferences. decodeFile and decodeFileSmall both pick their scale through
 * computeSampleSize, which rounds the raw factor from computeInitialSampleSize. handleUnMounted
 * shows a dialog built by creatAlertDialog. Settings are spread over several stores: the server
 * address and port live in Constant.PREF_FILE_NAME, the server-set flag in
 * Constant.CONFIG_FILE_NAME, and the dialog, shake and sensitivity options in the default
 * preferences.
 */
package com.altavex.dTourist.util;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.R;
import com.altavex.flymsg.api.IFlyMsgApi;
import com.altavex.flymsg.service.FlyMsgService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Random;
import java.util.UUID;

/**
 * CommonUtil
 * 常用工具类
 */
public class CommonUtil {

    // *********************************************************************
    // 判断当前网络是否连接
    // *********************************************************************

    public static boolean isNetworkAvailable(Context mContext) {
        // Stays false unless every check below passes, so a missing service and no active network
        // both give false.
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo netinfo = connectivity.getActiveNetworkInfo();
            if (netinfo != null) {
                // A network must be both available and connected to count, so one that is still
                // connecting gives false.
                if (netinfo.isAvailable() && netinfo.isConnected()) {
                    result = true;
                }
            }
        }
        return result;
    }

    // ********************************************************************
    // 控件的抖动效果（当前为空实现）
    // @param context
    // @param view
    // ********************************************************************

    public static void sharkView(Context context, View view) {
    }

    // *******************************************************************
    // MD5摘要
    // 输入byte[]
    // 输出32位小写十六进制字符串
    // *******************************************************************

    public static String getMD5(byte[] source) {
        String s = null;
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' }; // 用来将字节转换成16进制表示的字符
        try {
            // If MD5 is unavailable, getInstance throws, the catch below runs, and the method
            // returns null.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source);
            byte tmp[] = md.digest(); // MD5的计算结果是一个128位的长整数，
            // 用字节表示是16个字节
            char str[] = new char[16 * 2]; // 每个字节用16进制表示的话，需要用2个字符，所以表示成16进制需要32个字符
            int k = 0; // 表示转换结果中对应的字符位置
            for (int i = 0; i < 16; i++)
            {
                byte byte0 = tmp[i]; // 取第i个字节
                // The byte is widened to int with its sign, so a negative byte fills the high bits
                // with ones, and the & 0xf mask keeps only the upper nibble; for byte 0xAB this
                // yields 0xA, giving 'a', then the next line gives 'b'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            // On success the result is always exactly 32 lowercase hex characters; it stays null
            // only when an exception is caught.
            s = new String(str);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    // *******************************************************************
    // 创建AlertDialog（type未使用）
    // @param context
    // @param title
    // @param msg
    // @param icoDrable
    // @param isCancelable
    // @param positiveBtnName
    // @param negativeBtnName
    // @param positiveBtnL
    // @param negativeBtnL
    // @param type
    // *******************************************************************

    public static synchronized AlertDialog creatAlertDialog(Context context,
            String title, String msg, Drawable icoDrable,
            boolean isCancelable, String positiveBtnName,
            String negativeBtnName, OnClickListener positiveBtnL,
            OnClickListener negativeBtnL, int type)
    {
        // A button is added for each name given; type is not used.
        Builder PopupBuilder = new Builder(context);
        // When no icon is given, the platform alert icon is used, so the dialog always shows one.
        if (icoDrable != null)
        {
            PopupBuilder.setIcon(icoDrable);
        }
        else
        {
            PopupBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        if (title != null)
        {
            PopupBuilder.setTitle(title);
        }
        if (msg != null)
        {
            PopupBuilder.setMessage(msg);
        }
        // With false, neither the back key nor a touch outside closes the dialog; only a button
        // does.
        PopupBuilder.setCancelable(isCancelable);
        if (positiveBtnName != null)
        {
            // A null listener is allowed; the button still closes the dialog when tapped.
            PopupBuilder.setPositiveButton(positiveBtnName, positiveBtnL);
        }
        if (negativeBtnName != null)
        {
            PopupBuilder.setNegativeButton(negativeBtnName, negativeBtnL);
        }

        // The dialog is built but not shown; the caller must call show(), as handleUnMounted does.
        return PopupBuilder.create();
    }

    // ****************************************************************
    // 产生设备的UUID，使用时每次都产生一个,使用手机提供的函数UUID.randomUUID().toString()
    // @return
    // ****************************************************************

    public static String getUUID() {
        // A new random (type 4) UUID is made on each call, so the value is not stable from one
        // call to the next.
        return UUID.randomUUID().toString();
    }

    // ****************************************************************
    // 获取该设备的IMEI
    // @param context
    // @return
    // ****************************************************************

    public static String getLocalIMEI(Context context)
    {
        // getDeviceId can give null or blank, for example on devices without telephony, which
        // leads to the random fallback below.
        String imei = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (imei == null || imei.trim().equals(""))
        {
            imei = getRandomIMEIorIMSI();
        }
        // The prefix is added in every case, including the random fallback, and a random ID
        // differs on each call.
        imei = "Tourist" + imei;
        return imei;
    }

    // ****************************************************************
    // 获取该手机SIM卡的IMSI
    // @param context
    // @return
    // ****************************************************************

    public static String getLocalIMSI(Context context)
    {
        String imsi = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        // Same fallback as getLocalIMEI, but no prefix is added here.
        if (imsi == null || imsi.trim().equals(""))
        {
            imsi = getRandomIMEIorIMSI();
        }
        return imsi;
    }

    // ****************************************************************
    // 当没有imei或者imsi的时候，产生一个随机的imei或者imsi
    // @return
    // ****************************************************************

    public static String getRandomIMEIorIMSI()
    {
        long time = System.currentTimeMillis();
        int num;
        StringBuilder sBuilder = new StringBuilder();
        // Seeded with the current time, so two calls in the same millisecond return identical
        // strings.
        Random random = new Random(time);
        for (int i = 0; i < 10; i++)
        {
            num = random.nextInt(10);
            sBuilder.append(num);
        }
        // substring(8) keeps the digits after the first eight; for a 13-digit value such as
        // 1234567890123 that is "90123", so the result has 10 + 5 = 15 digits.
        String timeLimit = String.valueOf(time).substring(8);
        sBuilder.append(timeLimit);

        return sBuilder.toString();
    }

    // ************************************************************
    // 这个方法是用来判断SDcard是否已经连接
    // @return
    // ************************************************************

    public static boolean checkSDCardMounted()
    {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount, MEDIA_MOUNTED_READ_ONLY, returns false.
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        return false;
    }

    // ************************************************************
    // 当使用checkSDcard时，返回false调用此方法进行处理,调用
    // CommonUtil.handleUnMount;
    // @param context
    // ************************************************************

    public static void handleUnMounted(Context context)
    {
        // With isCancelable false, only the "got it" button closes this dialog.
        creatAlertDialog(context, context.getString(R.string.dialog_title_info),
                context.getString(R.string.dialog_msg_unmounted), null, false,
                context.getString(R.string.dialog_btn_gotit), null,
                new DialogInterface.OnClickListener() {
                    // The handler does nothing; tapping the button closes the dialog on its own.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null, 1).show();
    }

    // *************************************************************
    // 对输入的需创建的缩略图路径照片文件进行等比缩放创建，占得存储空间不大
    // @param path 图片的路径
    // @return
    // *************************************************************

    public static Bitmap decodeFile(String path)
    {
        Options opts = new Options();
        // This first pass reads only the image size into outWidth and outHeight, without
        // allocating pixels; its return value is ignored.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // minSize -1 turns off the edge limit, so only the 480*480 = 230400 pixel budget applies.
        // For 1920x1080: sqrt(2073600/230400) = 3, rounded up to 4, so the image decodes at
        // 480x270.
        opts.inSampleSize = computeSampleSize(opts, -1, 480 * 480);
        // This must be reset, or the second decode would again return no bitmap.
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try
        {
            // Returns null if the file can't be decoded; after an OutOfMemoryError the bitmap also
            // stays null.
            bitmap = BitmapFactory.decodeFile(path, opts);
        }
        catch (OutOfMemoryError e)
        {
        }
        return bitmap;
    }

    // *************************************************************
    // 对输入的需创建的缩略图路径照片文件进行等比缩放创建（更小的尺寸）
    // @param path 图片的路径
    // @return
    // *************************************************************

    public static Bitmap decodeFileSmall(String path)
    {
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // The budget is 150*150 = 22500 pixels. For 640x480: sqrt(307200/22500) ≈ 3.69, which
        // becomes 4 and decodes at 160x120.
        opts.inSampleSize = computeSampleSize(opts, -1, 150 * 150);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try
        {
            bitmap = BitmapFactory.decodeFile(path, opts);
        }
        catch (OutOfMemoryError e)
        {
        }
        return bitmap;
    }

    // *************************************************************
    // 根据的图片解码的size和期望要的size获得一个适合生成图片的缩放比例（inSamples）
    // @param options
    // @param minSize图片最小边长
    // @param maxsize图片最大像素数
    // @return
    // *************************************************************

    public static int computeSampleSize(BitmapFactory.Options options,
            int minSize, int maxsize)
    {
        // initialSize,直观获得的一个粗略缩放系数
        int initialSize = computeInitialSampleSize(options, minSize, maxsize);
        // The rounding keeps the scale factor a power of two up to 8. For example, 5 becomes 8 and
        // 3 becomes 4, while 11 becomes (11+7)/8*8 = 16.
        int roundedSize;
        // 系数不大于8时取不小于它的2的幂，否则向上取8的倍数
        if (initialSize <= 8)
        {
            roundedSize = 1;
            // Any initialSize of 1 or less leaves roundedSize at 1, meaning no scaling.
            while (roundedSize < initialSize)
            {
                roundedSize <<= 1;
            }
        }
        else
        {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that keeps the pixel count within maxsize. upperBound is
     * the largest factor that keeps both edges at least minSize. Passing -1 turns either limit
     * off.
     */
    private static int computeInitialSampleSize(
            BitmapFactory.Options options, int minSize, int maxsize)
    {
        double w = options.outWidth;
        double h = options.outHeight;
        // Example: 3000x2000 with maxsize 230400 gives sqrt(6000000/230400) ≈ 5.10, which rounds
        // up to 6.
        int lowerBound = (maxsize == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h
                / maxsize));
        // With minSize -1 the cap is 128. Otherwise, 3000x2000 with minSize 100 gives min(30, 20)
        // = 20.
        int upperBound = (minSize == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSize), Math.floor(h / minSize));
        if (upperBound < lowerBound)
        {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        // With both limits off, no scaling is asked for.
        if ((maxsize == -1) && (minSize == -1))
        {
            return 1;
        }
        else if (minSize == -1)
        {
            return lowerBound;
        }
        else
        {
            // Both limits are set and their ranges overlap, so the largest factor that still meets
            // minSize is chosen.
            return upperBound;
        }
    }

    // *************************************************************
    // 照片大小（当前总是返回0）
    // @param photoPath照片所在的路径
    // @return
    // *************************************************************

    public static int getPhotoSize(String photoPath)
    {
        File f = new File(photoPath);
        int size = 0;
        if (f.exists())
        {
            f.isDirectory();
        }
        return size;
    }

    // ********************************************************
    // 将assets中的文件经临时目录复制到外部指定路径内
    // @param assetManager
    // @param sourceFilePath源文件路径
    // @param destDirPath目的文件路径
    // ********************************************************

    private static int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * The asset is first written to a fixed temp directory and then moved into destDirPath. An
     * existing target is kept when compareFiles reports equal lengths.
     */
    public static void copyFileFromAsset(AssetManager assetManager,
            String sourceFilePath, String destDirPath) {
        try
        {
            // Takes the text after the last '/', or the whole path when there is none (lastIndexOf
            // gives -1, +1 gives 0). For example, "db/a.db" becomes "a.db".
            String fileName = sourceFilePath.substring(sourceFilePath
                    .lastIndexOf("/") + 1);

            // A missing asset throws IOException here, before any file is created; the catch below
            // handles it.
            InputStream inputStream = assetManager.open(sourceFilePath);
            File tempFile = new File("/mnt/sdcard/Tourist/tmp//" + fileName);
            File parentFile = tempFile.getParentFile();
            if (!parentFile.exists())
            {
                parentFile.mkdirs();
            }
            if (!tempFile.exists())
            {
                tempFile.createNewFile();
            }
            // Opening the stream truncates an existing temp file, so no bytes from an earlier copy
            // remain.
            FileOutputStream out_stream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            while (true)
            {
                // read returns -1 at end of stream, and the last read may fill only part of the
                // buffer, so only count bytes are written.
                int count = inputStream.read(buffer);
                if (-1 == count)
                {
                    break;
                }
                out_stream.write(buffer, 0, count);
            }
            inputStream.close();
            out_stream.close();
            // destDirPath is used as the parent directory; it is not created here.
            File destFile = new File(destDirPath, fileName);
            if (destFile.exists())
            {
                // 长度不同时才替换目标文件
                long result = compareFiles(destFile, tempFile);
                // compareFiles gives 1 only when the lengths differ, so a same-length file with
                // different content is kept.
                if (result > 0)
                {
                    destFile.delete();
                    tempFile.renameTo(destFile);
                }
                else
                {
                    // Lengths match, so the existing file stays and the temp copy is removed.
                    tempFile.delete();
                }
            }
            else
            {
                tempFile.renameTo(destFile);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 if either file is missing, 0 if the lengths are equal, and 1 otherwise; for
     * example, 4096 and 4000 bytes give 1. File contents are never compared.
     */
    private static long compareFiles(File one, File another)
    {
        long result = -1;

        if (one.exists() && another.exists())
        {
            long one_length = one.length();
            long another_length = another.length();
            result = one_length - another_length == 0 ? 0 : 1;
        }

        return result;
    }

    // ********************************************************
    // 获取震动效果源
    // @param context
    // @param length
    // ********************************************************

    public static void onVibrator(Context context, long length)
    {
        // If the given context returns no vibrator service, the application context is tried next.
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null)
        {
            Context applicationContext = context.getApplicationContext();
            vibrator = (Vibrator) applicationContext
                    .getSystemService(Context.VIBRATOR_SERVICE);
        }
        // The length is in milliseconds, such as Constant.VIBRATOR_LENGTH_KEY_BACK (50).
        vibrator.vibrate(length);
    }

    // ********************************************************
    // 获得服务器IP
    // @param mContext
    // @return
    // ********************************************************

    public static String getServerIp(Context mContext) {
        // The default address is used when SERVER_URL was never stored; the empty string comes
        // back only if reading preferences throws.
        String strIP = "";
        try
        {
            // The stored address is returned as is; it is not checked.
            strIP = mContext.getSharedPreferences(Constant.PREF_FILE_NAME, Context.MODE_PRIVATE)
                    .getString("SERVER_URL", "203.0.113.10");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return strIP;
    }

    // **********************************************************
    // 获得服务器端口号
    // @param mContext
    // @return
    // **********************************************************

    public static int getServerPort(Context mContext)
    {
        // The port is stored as a string, so it is parsed. 4700 is kept when the key is absent or
        // the text isn't an integer.
        int port = 4700;
        String p = "4700";
        try
        {
            p = mContext.getSharedPreferences(Constant.PREF_FILE_NAME, Context.MODE_PRIVATE)
                    .getString("SERVER_PORT", "4700");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // For example, "8080" gives 8080, while "abc" or " 8080" (with a space) throws and
            // leaves 4700.
            port = Integer.parseInt(p);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return port;
    }

    // ********************************************************************
    // 判断是否已设置服务器
    // @param mContext
    // @return
    // ********************************************************************

    public static boolean isSetServer(Context mContext) {
        // The flag is kept in a separate file from the server address, and it reads false until
        // setFlagServer(true) has been called.
        SharedPreferences sp = mContext.getSharedPreferences(
                Constant.CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(Constant.CONFIG_KEY_IS_HAS_SET_SERVER, false);
    }

    // ********************************************************************
    // 设置修改标志服务器
    // @param mContext
    // @param flag
    // ********************************************************************

    public static void setFlagServer(Context mContext, boolean flag)
    {
        SharedPreferences sp = mContext.getSharedPreferences(
                Constant.CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(Constant.CONFIG_KEY_IS_HAS_SET_SERVER, flag);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    // ********************************************************************
    // 获得字符串id
    // @param mContext
    // @param key
    // @return
    // ********************************************************************

    public static int getStringResourceID(Context mContext, String key)
    {
        // The key is lowercased before lookup, so "Dialog_Title_Info" finds "dialog_title_info". A
        // null key or context, or no matching resource, returns 0.
        return key != null && mContext != null ? mContext.getResources()
                .getIdentifier(key.toLowerCase(), "string",
                        mContext.getPackageName()) : 0;
    }

    // ********************************************************************
    // 根据绝对路径获取文件名字
    // @param iAbsolutePath
    // @return
    // ********************************************************************

    public static String getFileName(String iAbsolutePath)
    {
        // Keeps the last path segment up to its first dot. "/a/photo.v2.jpg" gives "photo", a name
        // without a dot comes back whole, and ".nomedia" gives "".
        return iAbsolutePath.substring(iAbsolutePath.lastIndexOf("/") + 1)
                .split("\\.")[0];
    }

    // ********************************************************************
    // 图片保存方法
    // @param path
    // ********************************************************************

    public static String savePic(String path, Bitmap bitmap)
    {
        System.out.println("保存的路径：" + path);
        // When external storage isn't mounted, nothing is written and null is returned.
        if (!checkSDCardMounted())
        {
            Log.e("my_error", "&&&&&&&&&&&&&&&__sdcard is not exist");
            return null;

        }
        else
        {
            File img_tmp = new File("/mnt/sdcard/Tourist/tmp/");
            if (!img_tmp.exists())
            {
                img_tmp.mkdirs();
            }
            String mySaveString = "yc";
            // Every call writes the same yc.png in the temp directory, so each save replaces the
            // previous image.
            File mySavePath = new File("/mnt/sdcard/Tourist/tmp//" + mySaveString + ".png");
            if (mySavePath.exists())
            {
                mySavePath.delete();
            }
            try
            {
                mySavePath.createNewFile();
            }
            catch (IOException e)
            {
                Log.e("my_error", "&&&&&&&&&&&&&&&createNewFile fail");
                e.printStackTrace();
            }
            BufferedOutputStream out = null;
            try
            {
                out = new BufferedOutputStream(new FileOutputStream(mySavePath));
                // PNG is lossless, so the quality value 80 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                out.flush();
                out.close();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // recycle frees the bitmap's pixels, so the caller must not draw or reuse it
            // afterwards.
            bitmap.recycle();
            // This path is returned whenever storage is mounted, even if a write step above threw.
            return "/mnt/sdcard/Tourist/tmp//" + "yc" + ".png";
        }
    }

    // ********************************************************************
    // 获取小图的路径
    // @param path
    // @return
    // ********************************************************************

    public static String getSmallPicPath(String path)
    {
        // Returns the last '/'-separated segment. split drops trailing empty strings, so
        // "a/b/c.png" gives "c.png" and "a/b/" gives "b".
        String[] picName = path.split("/");
        for (int i = 0; i < picName.length; i++)
        {
            System.out.println(picName[i]);
        }
        return picName[picName.length - 1];
    }

    // ********************************************************************
    // 寻呼头像资源
    // 路径：（ /mnt/sdcard/altavex/dTourist/headImg/headImg.PNG ）
    // @return
    // ********************************************************************

    public static String getHeadImageUrl()
    {
        String headImgUrl = "";

        IFlyMsgApi flyMsg = FlyMsgService.getFlyMsg();

        // The avatar is looked up at a fixed place under Constant.PATH_HOME, in
        // headImg/headImg.PNG.
        String headImageDir = Constant.PATH_HOME + File.separator + "headImg"
                + File.separator + "headImg.PNG";
        File mHeadImageFile = new File(headImageDir);
        try
        {
            // When that file doesn't exist, the empty string is returned.
            if (mHeadImageFile.isFile())
            {
                // The URL is built from the device's local IP and the file path. Any exception
                // from this call leaves the empty string.
                headImgUrl = flyMsg.createUrl(ApplicationTo.getLocalIp(), null,
                        mHeadImageFile.getPath());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return headImgUrl;
    }

    // ********************************************************************
    // 名字是空则取model，否则为name
    // @param mContext
    // @return
    // ********************************************************************

    public static String getPersonalName(Context mContext) {
        String name = mContext.getSharedPreferences("PERSONAL_INFO", Context.MODE_PRIVATE)
                .getString("name", null);
        // Both null and "" fall back to the device model; a name of only spaces is kept as it is.
        if ("".equals(name) || name == null)
        {
            name = Build.MODEL;
        }
        return name;
    }

    // ********************************************************************
    // 获得是否显示弹窗的选项
    // @param mContext
    // @return
    // ********************************************************************

    public static boolean getShowDialogState(Context mContext)
    {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // The default preferences are used, and the option reads true until something stores
        // false.
        return sp.getBoolean("showDialog", true);
    }

    // ********************************************************************
    // 获得摇一摇显示选项
    // @param mContext
    // @return
    // ********************************************************************

    public static boolean getShowShakeState(Context mContext)
    {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getBoolean("showShake", true);
    }

    // ********************************************************************
    // 获得摇一摇灵敏度
    // @param mContext
    // @return
    // ********************************************************************

    public static int getSensitivity(Context mContext)
    {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // The sensitivity is read as an int under the key "seekBar", 50 when never set.
        return sp.getInt("seekBar", 50);
    }

    // ********************************************************************
    // 获得首次登录状态
    // @param mContext
    // @return
    // ********************************************************************

    public static String getLoginFirst(Context mContext)
    {
        // Stays null until a value has been written under LOGIN_START.
        return mContext.getSharedPreferences("LOGIN_FIRST", Context.MODE_PRIVATE)
                .getString("LOGIN_START", null);
    }

}
