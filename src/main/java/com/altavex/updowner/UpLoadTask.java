/*
 * Uploads one image with its spot and provider ids through AppService on a pool thread, then tells
 * the TaskListener whether the server accepted it. Only the four-argument constructor selects the
 * web upload; any other task does nothing when run.
 */
package com.altavex.updowner;

import android.util.Log;

import com.altavex.webapi.entity.ImageInfo;
import com.altavex.webapi.entity.ResponseResult;
import com.altavex.webapi.service.AppService;

import java.io.IOException;

public class UpLoadTask implements Task, Runnable {

	private TaskListener taskListener;

	private String viewSpotId;// 景点id
	private String imageFile;// 景点图片
	private String imageName;// 图片名称
	private String imageProviderId;// 图片提供者id

	private final static int UPLOADIMAGE_TO_WEB = 1;
	private final static int UPLOADIMAGE_TO_TOUCH = 2;

	/**
	 * Stays 0 for the no-argument constructor, so run matches no case and returns at once.
	 */
	private int upLoadTaskType;

	public UpLoadTask(String viewSpotId, String imageFile, String imageName,
			String imageProviderId) {
		this.viewSpotId = viewSpotId;
		this.imageFile = imageFile;
		this.imageName = imageName;
		this.imageProviderId = imageProviderId;
		upLoadTaskType = UPLOADIMAGE_TO_WEB;
	}

	public UpLoadTask() {

	}

	public void run() {
		switch (upLoadTaskType) {
		case UPLOADIMAGE_TO_WEB:
			uploadImageToWeb();
			break;
		// Accepted as a case but does nothing.
		case UPLOADIMAGE_TO_TOUCH:
			break;
		}
	}

	/**
	 * 服务端收下图片时回调 onTaskFinished; 回答出错或读写失败时回调 onTaskError
	 */
	private void uploadImageToWeb() {
		ImageInfo imageInfo = new ImageInfo();
		imageInfo.setImageFile(imageFile);
		imageInfo.setImageName(imageName);
		imageInfo.setImageProviderId(imageProviderId);
		imageInfo.setViewSpotId(viewSpotId);
		try {
			ResponseResult responseResut = new AppService()
					.uploadAttachmentForTourstOrTouch(imageInfo);
			Log.d("updowner", "返回loginStateNumber:"
					+ responseResut.getResponseCode());
			Log.i("updowner", "getResult:" + responseResut.getResult());
			// Without a listener the outcome is only logged.
			if (taskListener != null) {
				// Success needs response code 1 and a result exactly equal to the string "true";
				// anything else is reported as an error.
				if (responseResut.getResponseCode() == 1
						&& "true".equals(responseResut.getResult())) {
					taskListener.onTaskFinished(this);
				} else {
					taskListener.onTaskError(this, "上传图片到网站失败");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (taskListener != null) {
				taskListener.onTaskError(this, "上传图片到网站失败");
			}
		}
	}

	public void setTaskListener(TaskListener taskListener) {
		this.taskListener = taskListener;
	}

	public TaskListener getTaskListener() {
		return taskListener;
	}

}
