/*
 * Builds paths for JPEG photos in the camera folder on external storage, makes new photo names
 * from the current time, and deletes a named photo if it exists.
 */
package com.altavex.dTourist.card.util;

import android.os.Environment;

import java.io.File;

public class CardFileUtil
{
	
	public static final File PHOTO_DIR = new File (Environment.getExternalStorageDirectory () + "/DCIM/Camera");
	
	public static File getPhotoFileByName (String fileName)
	{
		File file = null;
		// A null or empty name yields null rather than the folder itself.
		if (fileName != null && !"".equals (fileName))
		{
			file = new File (PHOTO_DIR.getAbsoluteFile () + "/" + fileName);
		}

		return file;
	}

	public static String getPhotoFileName ()
	{
		// The name is the epoch milliseconds between a prefix and an extension, for example
		// IMG_1700000000000.jpg.
		return "IMG_" + System.currentTimeMillis () + ".jpg";
	}
	
	public static void deleteFileByName(String name){
		
		// The name is not checked, so a null name builds a path ending in "/null".
		File file = new File (PHOTO_DIR.getAbsoluteFile () + "/" + name);
		if( file.exists() ){
			file.delete();
		}
		
	}
	
}
