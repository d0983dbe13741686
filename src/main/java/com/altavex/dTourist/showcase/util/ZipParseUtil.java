/*
 * Fetches and unpacks showcase zip packages. downLoadZip saves a URL into a fixed showcase folder,
 * replacing any earlier copy and its unpacked folder; getZipXml then unpacks "name.zip" into a
 * sibling folder "name" and returns the path of info.xml inside it. unzip does nothing when that
 * folder already exists, which is why downLoadZip removes the folder before a new download, and it
 * skips entries that would land outside it. listZips names the cached zips in a folder; one shared
 * instance comes from getFactory.
 */
package com.altavex.dTourist.showcase.util;

import com.altavex.dTourist.ApplicationTo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * 展会解析工具类
 *
 */
public class ZipParseUtil {
	
	private static ZipParseUtil instance;
	private ZipParseUtil(){
		
	}
	/**
	 * The instance is created on the first call; the object holds no state of its own.
	 */
	public static ZipParseUtil getFactory(){
		if(instance==null){
			instance = new ZipParseUtil();
		}
		return instance;
	}
	
	/**
	 * 获得解析后的获取xml文件的所在路径
	 * @param zipPath
	 * @return
	 * @throws IOException 
	 */
	public String getZipXml(String zipPath) throws IOException{
		//读取ZIP包文件
		File zipFile = new File(zipPath);
		//要解压到的文件地址
		String outputDir = zipFile.getParent()+File.separator+zipFile.getName().substring(0, zipFile.getName().length()-4);
		// Drops the last four characters, assuming ".zip": "/x/showcase/a.zip" unpacks into
		// "/x/showcase/a".
		unzip(zipPath, outputDir);//解压文件
		// The path is returned whether or not the package contained info.xml; parsing then fails
		// on a missing file.
		return outputDir+File.separator+"info.xml";
	}

	/**
	 * 获得某个文件夹下缓存的展会zip包
	 * @return 返回文件夹下的所有zip包的名字，木有则返回长度为0的数组初始化
	 */
	public String[] listZips(String path){
		File zipDir = new File(path);
		if(zipDir.exists()){
			// Returns bare file names, not full paths.
			return zipDir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// Matches any name containing ".zip", not only names ending with it.
					return filename.indexOf(".zip")!=-1;
				}
			});
		}else{
			return new String[]{};
		}
	}
	
	/**
	 * 传递一个zip文件的文件路径和压缩文件释放的目标文件夹路径
	 * @param zipFilePath	压缩文件路径
	 * @param outpath		输出路径
	 * @throws java.io.IOException
	 */
	private void unzip(String zipFilePath, String outpath) throws IOException{
		InputStream in=null;
		FileOutputStream out = null;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(zipFilePath); //指定要解压缗的zip文件
			Enumeration<ZipEntry> e=zipfile.getEntries();
			File f = new File(outpath);
			// An existing folder is taken as already unpacked and nothing is extracted.
			if (f.exists()) {//目标目录已存在则不再解压
				return;
			}
			f.mkdirs();
			while ( e.hasMoreElements()) {
				ZipEntry entry=e.nextElement();
				String fileName = entry.getName();
				in=null;
				out = null;
				// Entries such as "../x" that resolve outside the target are skipped.
				if (!isInsideDir(f, fileName)) {
					continue;
				}
				try {
					if (entry.isDirectory()) { //创建目录
						String path = entry.getName();
						// Directory entry names end with "/", which is trimmed before creating the
						// folder.
						path = path.substring(0, path.length()-1);
						File dir = new File(outpath+File.separator+path);
						dir.mkdirs();
					} else {
						// Both separators are checked so parent folders exist whether the entry
						// uses backslash or slash.
						if (fileName.lastIndexOf("\\") != (-1)) {
							File upperDir = new File(outpath + File.separator
									+ fileName.substring(0, fileName
											.lastIndexOf("\\")));
							upperDir.mkdirs();
						}
						if (fileName.lastIndexOf("/") != (-1)) {
							File upperDir = new File(outpath + File.separator
									+ fileName.substring(0, fileName
											.lastIndexOf("/")));
							upperDir.mkdirs();
						}

						// 创建文件
						File f1 = new File(outpath + File.separator + entry.getName());

						in = zipfile.getInputStream(entry);
						out = new FileOutputStream(f1);
						int c;
						byte[] by = new byte[1024];
						// Copies in 1024-byte chunks until read returns -1.
						while ((c = in.read(by)) != -1) {
							out.write(by, 0, c);
						}
						out.flush();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
					// Any failure on one entry stops extraction; the streams are still closed
					// below and close errors are ignored.
					throw new IOException("解压失败：" + ex.toString());
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ex) {
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException ex) {
						}
					}
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			// An entry failure already wrapped above is wrapped a second time here.
			throw new IOException("解压失败：" + ex.toString());
		}finally{
			if(zipfile!=null){
				try {
					zipfile.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	/**
	 * 判断压缩包条目解压后是否位于目标目录之内
	 * @param dir	目标目录
	 * @param name	条目名称
	 * @throws IOException
	 */
	private static boolean isInsideDir(File dir, String name) throws IOException {
		// Canonical paths resolve ".." and links; with dir "/a/b", "../c" becomes "/a/c" and fails
		// the prefix test, and the added separator keeps "/a/bc" from counting as inside "/a/b".
		String base = dir.getCanonicalPath();
		String target = new File(dir, name).getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	/**
	 * 下载展会包
	 * @param zipName
	 * @return 下载的文件路径，下载失败时该文件不存在
	 */
	public String downLoadZip(String zipUrl,String zipName){
		FileOutputStream fileOutputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		InputStream inputStream = null;
		
		// Every package is saved in this fixed folder under ApplicationTo.NORMAL_SDCARD_PATH.
		String fileDirStr = ApplicationTo.NORMAL_SDCARD_PATH+File.separator+"altavex"+File.separator+"dTourist"+File.separator+"showcase";
		//创建目录
		File fileDir = new File(fileDirStr);
		if(!fileDir.exists()){
			fileDir.mkdirs();
		}
		String filePath = fileDirStr+File.separator+zipName;
		try {
			URL url = new URL(zipUrl);
			HttpURLConnection connection;
			// Opening the connection does not send the request; getInputStream below does, after
			// the old copy is removed.
			connection = (HttpURLConnection)url.openConnection();
			byte[] bufArray = new byte[1024];  
			File zipFile = new File(filePath);
			
			//如果文件存在则删除后重新下载
			if(zipFile.exists()){
				zipFile.delete();
				// Same folder name getZipXml unpacks into: the zip path without ".zip".
				String fileConfig = filePath.substring(0,filePath.length()-4);
				// 删除旧的解压目录，以便重新解压新下载的包
				deleteFileDir(fileConfig);
			}

			fileOutputStream = new FileOutputStream(zipFile);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			inputStream = connection.getInputStream();
			
			int readedLen;  
			while ((readedLen = inputStream.read(bufArray)) != -1) {  
				bufferedOutputStream.write(bufArray, 0, readedLen);  
			} 
			//刷新缓存
			bufferedOutputStream.flush();
			
		} catch (Exception e) {
			e.printStackTrace();
			// 下载失败时删掉不完整的文件，解压时即报失败
			new File(filePath).delete();
		}finally {  
			try {  
				if (bufferedOutputStream != null) {  
					bufferedOutputStream.close();  
				}  
				if (fileOutputStream != null) {  
					fileOutputStream.close();  
				}  
				if (inputStream != null) {  
					inputStream.close();  
				}  
			} catch (Exception e) {  
				e.printStackTrace();  
			}  
		}  
		// The path is returned even when the download failed and the file was deleted.
		return filePath;
	}
	
	
	/**
	 * 删除目录下的所有文件和文件夹
	 * @param fileDir
	 */
	private void deleteFileDir(String fileDir){
		File file = new File(fileDir);
		if(file.exists()){
			File[] files = file.listFiles();
			// listFiles returns null for a path that is not a directory; the contents go first,
			// then the folder itself.
			for (File f : files) {
				if(f.isDirectory()){
					// Subfolders are emptied recursively before the folder itself is deleted.
					this.deleteFileDir(f.getPath());
				}else{
					f.delete();
				}
			}
			file.delete();
		}
	}
	
}
