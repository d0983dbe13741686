/*
 * Shows one image in an ImageView from a background thread. It looks first in a static in-memory
 * map keyed by file name, then in a file in the external storage cache folder, and otherwise
 * downloads the image from the URL passed to execute and saves the bytes there. Each bitmap it
 * finds goes through publishProgress, so onProgressUpdate sets it on the UI thread. The static
 * block empties the cache folder once per class load. The map is shared by every loader until it
 * holds more than 20 bitmaps or clearPhotoCache is called.
 */
package com.altavex.dTourist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 异步加载图片,优先从缓存中读取，如果没有则从网络加载并进行缓存.
 * 
 */
public class AsyncImageLoader extends AsyncTask<String, Bitmap, Void> {

	private static final int BUFFERSIZE = 1024;
	private static final int CHUNKSIZE = 8 * BUFFERSIZE;
	

	private ImageView imageView;//需要设置图片的控件
	private String fileName;//文件名称
	private BitmapFactory.Options options;
	private static final String smallPhotoCache = Environment
			.getExternalStorageDirectory().getPath() + File.separator
			+ "altavex" + File.separator + ".photocache";
	
	/**
	 * Shared by all loaders and keyed by file name alone, so two URLs saved under one name share
	 * one entry.
	 */
	private static final HashMap<String, Bitmap> bitmapHashMap = new HashMap<String, Bitmap>();
	
	static {
		File cacheFileFolder = new File(smallPhotoCache);
		if (!cacheFileFolder.exists()) {
			cacheFileFolder.mkdirs();
		} else {
			File[] cacheFiles = cacheFileFolder.listFiles();
			// Null when the folder cannot be listed (for example without storage permission);
			// nothing is deleted then.
			if (cacheFiles != null) {
				for (File cacheFile : cacheFiles) {
					cacheFile.delete();
				}
			}
		}
	}
	
	public AsyncImageLoader(ImageView imageView, String fileName) {
		this.imageView = imageView;
		this.fileName = fileName;
		//设置图片的大小
		options = new BitmapFactory.Options();
		// Decodes at half width and height. Because the options belong to this loader, a value
		// raised after OutOfMemoryError stays raised for the following attempts.
		options.inSampleSize = 2;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		
		
		Bitmap bitmap = bitmapHashMap.get(fileName);
		
		//图片查看过一次之后，放入静态的缓存中，方便查看和恢复
		if(bitmap != null) {
			publishProgress(bitmap);
		} else {
			// Only params[0] is read, and only when neither cache has the image.
			String url = params[0];
			File file = new File(smallPhotoCache + File.separator + fileName);
			try {
				if (file.exists()) {
					//获得本地图片
					for (int i = 0; i < 3; i++) {
						try {
							bitmap = BitmapFactory.decodeFile(smallPhotoCache + File.separator + fileName, options);
							publishProgress(bitmap);
							
							/**
							 * @TODO 如果更换图片，这里必须做处理
							 */
							bitmapHashMap.put(fileName, bitmap);
							
							break;
						} catch (OutOfMemoryError err) {
							options.inSampleSize ++;
						}
					}
						
				} else {
					//下载图片并且写入本地存储
					byte[] bfile = fetchUrlBytes(new URL(url));
					for (int i = 0; i < 3; i++) {
						try {
							bitmap = BitmapFactory.decodeByteArray(bfile, 0,	bfile.length, options);
							publishProgress(bitmap);
							
							/**
							 * @TODO 如果更换图片，这里必须做处理
							 */
							bitmapHashMap.put(fileName, bitmap);
							
							break;
						} catch (OutOfMemoryError err) {
							options.inSampleSize = ++ options.inSampleSize;
						}
					}
					
					// The raw downloaded bytes are saved, not the scaled bitmap, so a later disk
					// load decodes the full data again.
					FileOutputStream fileOps = new FileOutputStream(file);
					fileOps.write(bfile);
					fileOps.flush();
					fileOps.close();
				}
				// Once the map holds more than 20 bitmaps it is emptied whole, not trimmed.
				if(bitmapHashMap.size()>20){
					bitmapHashMap.clear();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	public  static void clearPhotoCache(){
		bitmapHashMap.clear();
	}
	
	@Override
	protected void onProgressUpdate(Bitmap... values) {
		imageView.setImageBitmap(values[0]);
	}
	
	/**
	 * @Title:连接网络下载内容
	 * @param url
	 * @return byte[] 下载内容的二进制流
	 * @throws IOException
	 */
	public static byte[] fetchUrlBytes(URL url) throws IOException {
		/**
		 * @TODO 这里需要检测网络是否可用，并进行异常处理
		 */
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		//设置超时间为10秒
		connection.setConnectTimeout(10000);
		//设置读取网络数据的超时时间
		connection.setReadTimeout(5000);
		
		// Reads the body up to 1024 bytes at a time into 8192-byte chunks kept in a list, then
		// joins them into one array as long as the bytes received.
		byte[] buffer = new byte[BUFFERSIZE];
		byte[] responseBodyChunk = new byte[CHUNKSIZE];
		ArrayList<byte[]> BufferChunkList = new ArrayList<byte[]>();
		int spaceLeft = CHUNKSIZE;
		int responseSize = 0;
		int chunkIndex = 0;

		int bufferSize = -1;
		DataInputStream dis = new DataInputStream(connection.getInputStream());
		while (true) {
			if ((bufferSize = dis.read(buffer)) != -1) {
				responseSize += bufferSize;
				// A read that does not fit is split. For example, with chunkIndex 7680 and
				// spaceLeft 512, a 1024-byte read puts 512 bytes into the chunk, which is stored,
				// and the other 512 at the start of a new chunk, leaving chunkIndex 512.
				if (bufferSize > spaceLeft) {
					System.arraycopy(buffer, 0, responseBodyChunk, chunkIndex, spaceLeft);
					BufferChunkList.add(responseBodyChunk);
					responseBodyChunk = new byte[CHUNKSIZE];
					chunkIndex = bufferSize- spaceLeft;
					System.arraycopy(buffer, spaceLeft, responseBodyChunk, 0, chunkIndex);

				} else {
					System.arraycopy(buffer, 0, responseBodyChunk, chunkIndex, bufferSize);
					chunkIndex += bufferSize;
				}
				spaceLeft = CHUNKSIZE - chunkIndex;
				if (buffer == null)
					buffer = new byte[BUFFERSIZE];
			} else {
				break;
			}
		}

		if (dis != null) {
			dis.close();
		}

		// Every listed chunk is full, so the length is the chunk count times 8192 plus the filled
		// part of the last chunk. For example, two chunks and 300 bytes give 16684.
		byte[] responseBody = new byte[BufferChunkList.size() * CHUNKSIZE + chunkIndex];
		int i = 0;
		for (byte[] bs : BufferChunkList) {
			System.arraycopy(bs, 0, responseBody, i, CHUNKSIZE);
			i += CHUNKSIZE;
		}
		System.arraycopy(responseBodyChunk, 0, responseBody, i, chunkIndex);

		return responseBody;
	}
}
