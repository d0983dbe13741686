/*
 * Builds a mini-kind thumbnail for the single path passed to execute on a background thread, then
 * sets it on the constructor's ImageView from the UI thread.
 */
package com.altavex.dTourist.media.player;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

public class VideoBitmapLoadTask extends AsyncTask<String, Bitmap, Void> {

	private ImageView videoView;
	
	public VideoBitmapLoadTask(ImageView videoView){
		this.videoView = videoView;
	}
	@Override
	protected Void doInBackground(String... videoPath) {
		String filePath = videoPath[0];
		Bitmap videoBitmap = ThumbnailUtils
				.createVideoThumbnail(
						filePath,
						MediaStore.Video.Thumbnails.MINI_KIND);
		// A null thumbnail is published too, and it clears the view's image.
		publishProgress(videoBitmap);
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Bitmap... videoBitmap) {
		videoView.setImageBitmap(videoBitmap[0]);
	}

}
