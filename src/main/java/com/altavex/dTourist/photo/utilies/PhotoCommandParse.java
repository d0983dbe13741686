/*
 * Turns a received photo command string into a PhotoCommand through the shared MsgHandler, then
 * opens ShowHotPicActivity with the photo info from that command. Construct it with a context and
 * the command string, then call go().
 */
package com.altavex.dTourist.photo.utilies;

import android.content.Context;
import android.content.Intent;

import com.altavex.command.PhotoCommand;
import com.altavex.dTourist.ShowHotPicActivity;
import com.altavex.dTourist.util.Log;
import com.altavex.xmlobj.util.MsgHandler;

/**
 * 解析照片对应的cmd文档
 *
 */
public class PhotoCommandParse{
	private Context context;	
	private String photoCommand;//照片的cmd字符串
	
	public PhotoCommandParse(Context context, String photoCommand) {
		this.context = context;
		this.photoCommand=photoCommand;
	}	
	/**
	 * 得到照片对应的cmd文档
	 * @return:照片的cmd的实体
	 */
	private PhotoCommand getPhotoCommandObject(){
		PhotoCommand pc=null;
		MsgHandler mh=MsgHandler.getInstance();
		try {
			// If photoCommand is null, toString() throws a NullPointerException, which the catch
			// below absorbs, so this method returns null.
			System.out.println("photoCommand:"+photoCommand.toString());
			pc = (PhotoCommand) mh.getObject(photoCommand);
		} catch (Exception e) {
			e.printStackTrace();

		} 
		return pc;
			
	}
	/**
	 * 处理cmd文档
	 */
	public void go(){
		Log.d("dTourist","prase go");
		// Null if the command could not be parsed; such a command is dropped.
		PhotoCommand photoCommandInfo=getPhotoCommandObject();
		if(photoCommandInfo==null)
			return;
		Intent intent = new Intent();	
		intent.putExtra("PHOTO_NAMEandURL", photoCommandInfo.getPhotoInfo());
		// This flag is needed when context is not an Activity, such as an application or service
		// context, because Android rejects starting an activity from such a context without it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, ShowHotPicActivity.class);
		context.startActivity(intent);
	}
}
