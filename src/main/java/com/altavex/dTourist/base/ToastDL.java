/*
 * Builds and shows a custom Toast with a sender name, a title, a description, an avatar and up to
 * two images. toast() first runs createBitmap, which downloads the avatar and images on the
 * calling thread. The avatar gets rounded corners, or the default drawable if loading fails, and
 * the description is shortened. It then picks the layout with or without images, fills the
 * ViewHolder views, shows a long Toast at the top of the screen, and schedules the bitmaps for
 * recycling on Timers. Constructors or setters must supply the fields before toast() is called.
 */
package com.altavex.dTourist.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.dTourist.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/*
 * ToastDL是一个简单的polulateView， 只是显示在屏幕上而已，完成向用户发送信息的反馈
 */
public class ToastDL {
	
	/*
	 * 需要用户进行初始化
	 */
	private String url_head = null;
	/**
	 * A null URL means that image is skipped; createBitmap fills the matching bitmap fields.
	 */
	private String url_image1 = null;
	private String url_image2 = null;
	private Bitmap bm_head = null;
	private Bitmap bm_image1 = null;
	private Bitmap bm_image2 = null;
	/**
	 * These default to "" so setText never gets null; mediaInfo must stay non-null because cut105
	 * calls length() on it.
	 */
	private String sender_Name = ""; // 发送者名字
	private String mediaInfo = ""; // info, 描述信息
	private String mediaName = ""; // 行程名称
	
	/*
	 * id_ 变量用来对自定义Toast里的元素进行索引
	 */
	private int id_head = R.id.toast_head;
	private int id_sender = R.id.toast_sender;
	private int id_mediaName = R.id.toast_mediaName;
	private int id_mediaInfo = R.id.toast_mediaInfo;
	private int id_image1 = R.id.toast_image1;
	private int id_image2 = R.id.toast_image2;
	/**
	 * ViewHolder chooses between these two layouts.
	 */
	private int id_toastNoImage = R.layout.toastnoiamge;
	private int id_toastHasImage = R.layout.toast_image;
	
	/*
	 * context, id_default 也可以理解为私有变量
	 */
	private Context context = null;
	/**
	 * Used whenever there is no avatar URL or the avatar cannot be loaded.
	 */
	private int id_default = R.drawable.tourist_head;
	
	/*
	 * 构造函数
	 */
	public ToastDL(Context context){
		this.context = context;
	}
	public ToastDL(String image_head, String senderName, String mediaName,String mediaInfo, Context context){
		this.url_head = image_head;
		this.sender_Name = senderName ;
		this.mediaName = mediaName ;
		this.mediaInfo = mediaInfo ;
		this.context = context;
	}
	public ToastDL(String image_head, String senderName, String mediaName,String mediaInfo, String url_image1, Context context){
		this.url_head = image_head;
		this.sender_Name = senderName ;
		this.mediaName = mediaName ;
		this.mediaInfo = mediaInfo ;
		this.url_image1 = url_image1 ;
		this.context = context;
	}
	public ToastDL(String image_head, String senderName, String mediaName,String mediaInfo, String url_image1, String url_image2, Context context){
		this.url_head = image_head;
		this.sender_Name = senderName ;
		this.mediaName = mediaName ;
		this.mediaInfo = mediaInfo ;
		this.url_image1 = url_image1 ;
		this.url_image2 = url_image2 ;
		this.context = context;
	}
	
	/*
	 * 简单的set方法
	 */
	public void setUrl_head(String url_head){
		this.url_head = url_head ;
	}
	public void setUrl_image1(String url_image1){
		this.url_image1 = url_image1 ;
	}
	public void setUrl_image2(String url_image2){
		this.url_image2 = url_image2 ;
	}
	public void setSender_Name(String sender_Name){
		this.sender_Name = sender_Name ;
	}
	public void setMediaInfo(String mediaInfo){
		this.mediaInfo = mediaInfo ;
	}
	public void setMediaName(String mediaName){
		this.mediaName = mediaName ;
	}
	
	/*
	 * 根据链接从网上读取图片，读取失败则返回null
	 */
	private Bitmap getBitmapFromUrl(String imgUrl)  
	{  
	        URL url;  
	        Bitmap bitmap = null;  
	        try  
	        {  
	            // Returns null on a malformed URL or an IO error, and also when decodeStream
	            // cannot decode the data.
	            url = new URL(imgUrl);  
	            InputStream is = url.openConnection().getInputStream();  
	            BufferedInputStream bis = new BufferedInputStream(is);  
	            bitmap = BitmapFactory.decodeStream(bis);  
	            bis.close();  
	            
	            
	        }catch (MalformedURLException e){  
	            e.printStackTrace();  
	        }  catch (IOException e)  {  
	            e.printStackTrace();  
	        }  
	        return bitmap;  
	} 
	
	
	
	/**
	 * A null input throws NullPointerException at getWidth, which createBitmap catches to fall
	 * back to the default avatar. The input is drawn into a new bitmap, so the input is queued for
	 * recycling three seconds later.
	 */
	private Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
	        Log.d("dTourist", "bimap: ToastDL _ 169");
	
	        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
	                        bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(output);
	
	        final int color = 0xff424242;
	        final Paint paint = new Paint();
	        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	        final RectF rectF = new RectF(rect);
	        final float roundPx = 10;
	
	        paint.setAntiAlias(true);
	        // Clears the canvas to transparent so the corners outside the rounded rectangle stay
	        // see-through.
	        canvas.drawARGB(0, 0, 0, 0);
	        paint.setColor(color);
	        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	
	        // SRC_IN keeps source pixels only where the opaque rounded rectangle (radius 10 px)
	        // was drawn.
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        canvas.drawBitmap(bitmap, rect, rect, paint);
	        recycle(bitmap,3000);
	        return output;
	}
	/*
	 * 回收内存
	 */
	private void recycle(final Bitmap bm, int second){
	    // Each call creates its own Timer that fires once; Timer.schedule takes milliseconds, so
	    // 3000 means three seconds. Null or already-recycled bitmaps are skipped.
	    Timer t = new Timer();
	    TimerTask tt = new TimerTask()
	    {
	          @Override
	          public void run()
	          {
	        	  if ((bm != null) && (!bm.isRecycled())){
	        		  bm.recycle();
	        	  }
	          }
	    };
	    t.schedule(tt,second);
	}
	
	/*
	 * 内部类，主要用来产生View
	 */
	class ViewHolder {
		
        public TextView sender = null;
        public TextView mediaInfo = null;
        public TextView mediaName = null;
        public ImageView head = null;
        public ImageView image1 = null;
        public ImageView image2 = null;
        public View view = null;

        public ViewHolder(){
                LayoutInflater inflater = LayoutInflater.from(context);
                // Mirrors the check in toast(), so it only gives the right layout after
                // createBitmap has run.
                if (bm_image1 == null && bm_image2 == null){ //如果没有图片就设置为没图片的toast
                        view = inflater.inflate(id_toastNoImage, null);
                }
                else{ // 如果有图片就设置为有图片的toast
                        view = inflater.inflate(id_toastHasImage, null);
                }
                sender = (TextView) view.findViewById(id_sender);
                mediaInfo = (TextView) view.findViewById(id_mediaInfo);
                mediaName = (TextView) view.findViewById(id_mediaName);
                head =(ImageView) view.findViewById(id_head);
                image1 = (ImageView) view.findViewById(id_image1);
                image2 = (ImageView) view.findViewById(id_image2);

        }
	}
	
	/*
	 * 作为dTourist的主要使用的toast，需要用户做的是提供必备的信息，toast工作由本类完成
	 */
	public void toast(){
		// Must run first, because both the layout choice and the views read the downloaded
		// bitmaps.
		createBitmap();
		
		// 根据用户提供BM的实际情况，显示相应类型的Toast
		if(bm_image1 == null && bm_image2 == null)
			showNoImage();
		else
			showHasImage();
	}
	
	/*
	 * show方法对应生成的bitmap
	 */
	private void showNoImage(){
		ViewHolder vh = getToastNoImage();
		getToast(vh.view).show();
		// The avatar is recycled 20 seconds after the toast is shown.
		recycle(bm_head,20000);
	}
	private void showHasImage(){
		// Despite its name, getToastNoImage fills only the shared fields; ViewHolder has already
		// chosen the image layout because an image bitmap exists.
		ViewHolder vh = getToastNoImage();
		if(bm_image1!=null)
			vh.image1.setImageBitmap(bm_image1);
		if(bm_image2!=null)
			vh.image2.setImageBitmap(bm_image2);
		getToast(vh.view).show();
		recycle(bm_image1,20000);
		recycle(bm_image2,20000);
	}
	
	/*
	 * 生成toast的View和Toast对象
	 */
	private ViewHolder getToastNoImage(){
		ViewHolder vh = new ViewHolder();
		vh.head.setImageBitmap(bm_head);
		vh.sender.setText(sender_Name);
		vh.mediaInfo.setText(mediaInfo);
		vh.mediaName.setText(mediaName);
		return vh;
	}
	private Toast getToast(View view){
		Toast toast = new Toast(context);
        // Pinned to the top of the screen with no offset.
        toast.setGravity(Gravity.TOP, 0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
		return toast;
	}
        

	
	
	/*
	 * 1. 首先检查有没有头像, 如果没有或者读取失败，则用默认
	 * 2. 检查有没有其他的图片信息
	 * 3. 处理描述信息
	 */
	private void createBitmap(){
        // The rounding step throws NullPointerException when the download returned null, and that
        // triggers the default avatar.
        if(url_head!=null){
        	try{
        		bm_head = getRoundedCornerBitmap(getBitmapFromUrl(url_head));
        	} catch(NullPointerException npe){
        			bm_head = BitmapFactory.decodeResource(context.getResources(), id_default);
        	}
        }
        else{
        	bm_head=BitmapFactory.decodeResource(context.getResources(), id_default);
        }
        // A failed download leaves the field null; if both images fail, toast() falls back to the
        // no-image layout.
        if(url_image1!=null)
            bm_image1 = getBitmapFromUrl(url_image1);
        if(url_image2!=null)
        	bm_image2 = getBitmapFromUrl(url_image2);
        // The field is replaced by the indented, shortened text.
        mediaInfo = cut105(mediaInfo);
	}
	
	/*
	 * 按字节数截取描述信息的前105字节左右，并加上缩进和省略号
	 */
	public String cut105(String mediaInfo) {
        String temp = "";
        char c = ' ';
        int length_inChar = 0 ;
        for (int i = 0,len = mediaInfo.length(); i < len; i++){
         	if (length_inChar<105){
 	            c = mediaInfo.charAt(i);
 	            temp = temp + String.valueOf(c);
 	            length_inChar = length_inChar + String.valueOf(c).getBytes().length;
 	            if (length_inChar > 105){
 	            	break ;
 	            }
         	}
        }
        // The indent and the "......" are added even when nothing was cut, including for an empty
        // string.
        temp = "    "+ temp + "......";
        return temp;
	}
	
}
