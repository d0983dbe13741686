/*
 * Round-trips a PhotoCommand with two PhotoInfo entries through MsgHandler's XML. The rebuilt list
 * is then sent as an Intent extra through a Parcel. This checks that the item count and both URL
 * fields survive the two conversions.
 */
package com.altavex.xmlobj;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Parcel;

import com.altavex.command.PhotoCommand;
import com.altavex.command.PhotoInfo;
import com.altavex.xmlobj.util.MsgHandler;

/**
 * 照片指令：XML往返后照片列表经Intent（打包成Parcel）交给显示界面
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCommandIntentTest {

	@Test
	public void photoInfoListSurvivesXmlAndParcelledIntent() throws Exception {
		PhotoCommand pc = new PhotoCommand();
		for (int i = 1; i <= 2; i++) {
			PhotoInfo info = new PhotoInfo();
			info.setUrl("http://127.0.0.1:8080/small" + i + ".jpg");
			info.setBigphotourl("http://127.0.0.1:8080/big" + i + ".jpg");
			pc.getPhotoInfo().add(info);
		}
		MsgHandler mh = MsgHandler.getInstance();
		PhotoCommand back = (PhotoCommand) mh.getObject(mh.getDocString(pc));

		Intent intent = new Intent();
		intent.putExtra("PHOTO_NAMEandURL", back.getPhotoInfo());
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start; otherwise createFromParcel would read from the end of the written
		// data.
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// PhotoInfo must be loadable when the extras are unparcelled.
		received.setExtrasClassLoader(PhotoInfo.class.getClassLoader());

		ArrayList<PhotoInfo> photos = received.getExtras().getParcelableArrayList("PHOTO_NAMEandURL");
		assertEquals(2, photos.size());
		assertEquals("http://127.0.0.1:8080/small2.jpg", photos.get(1).getUrl());
		assertEquals("http://127.0.0.1:8080/big1.jpg", photos.get(0).getBigphotourl());
	}
}
