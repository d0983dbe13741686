/*
 * Stores shared web pages in one SQLite table and hands out their ids. Every database access goes
 * through getSingletonDb, which waits until the database it last opened is closed. Each method
 * must therefore close its database, or the next call blocks for up to a minute. Ids come from a
 * static counter seeded from the table's largest pageId. Pages are written with status Normal;
 * logicDeleteWebShare changes the status, while the physical deletes remove the rows.
 */
package com.altavex.dTourist.webshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altavex.command.WebShareCommand;

import java.util.ArrayList;
import java.util.List;

public class WebShareDataManagersUtil extends SQLiteOpenHelper {
	/**
	 * Static, so all helper instances share one counter; 0 means it has not yet been read from the
	 * table.
	 */
	private static long maxId = 0;//保存最大的id，用于自增
	
	/*未删除的*/
	public static final int Normal = 0;
	/*逻辑删除*/
	public static final int Logic_Remove = 1;
	/*物理删除*/
	public static final int Physically_Remove = -1;

	private static final String TYPE_WRITE = "write";
	private static final String TYPE_READ = "read";
	
	/**
	 * The database handed out last, shared by every instance; getSingletonDb waits while it is
	 * open.
	 */
	public static SQLiteDatabase singletonDb = null;
	


	/**
	 * Always opens DatabaseDefine.dbName and seeds the counter at once. If the counter is already
	 * seeded, each new helper advances it by one.
	 */
	public WebShareDataManagersUtil(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DatabaseDefine.dbName, factory, version);
		maxId = getMaxId();
	}  
	
	/**
	 * Polls every 10 ms while the previous database is open. After more than 60 s it closes that
	 * database itself and resets the wait. Because the method is synchronized, other callers on
	 * this instance queue behind it.
	 */
	public synchronized SQLiteDatabase getSingletonDb(String type) {
		int waitTime = 0;
		
		while (singletonDb != null && singletonDb.isOpen()) {
			try {
				Thread.sleep(10);
				waitTime += 10;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(waitTime > 60000)
			{//超过60秒，超时
				if(singletonDb.isOpen())
					singletonDb.close();
				waitTime = 0;
			}
		}
		
		// A type other than "write" or "read" returns null.
		singletonDb = null;
		if (TYPE_WRITE.equals(type))
			singletonDb = getWritableDatabase();
		else if (TYPE_READ.equals(type))
			singletonDb = getReadableDatabase();
		
		return singletonDb;
	}
	
	/*获取数据库可写的*/
	public SQLiteDatabase getMyWritableDatabase(){
		return getSingletonDb(TYPE_WRITE);
		
	}
	
	/*获取数据库可读的*/
	public SQLiteDatabase getMyReadableDatabase(){
		return getSingletonDb(TYPE_READ);
	}
	
 
	@Override
	public void onCreate(SQLiteDatabase db){
		// status is declared TEXT, so the int constants are stored as text and compare with the
		// string arguments used in getWebShare.
		db.execSQL("CREATE TABLE " + DatabaseDefine.webShareTableName 
				+" (" +
				DatabaseDefine.id + " INTEGER PRIMARY KEY , " +
				DatabaseDefine.title + " TEXT ," +
				DatabaseDefine.url + " TEXT ," +
				DatabaseDefine.status + " TEXT " +
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every stored page and recreates an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + DatabaseDefine.webShareTableName);
		onCreate(db);

	}
	
	//获取Id最大值，用于自增的主键
	public long getMaxId(){
		
		// Once seeded, each call pre-increments the counter and returns it without reading the
		// table.
		if(maxId != 0){
			return ++maxId;
		}
		
		SQLiteDatabase db = getMyReadableDatabase();
		String sql = "select max(" + DatabaseDefine.id + ") from " + DatabaseDefine.webShareTableName;
		Cursor cursor = db.rawQuery(sql, null);
		long id = -1;
		// For example, a largest pageId of 7 gives 8, which becomes both the counter and the
		// returned id.
		if(cursor.moveToFirst()){
			id = cursor.getLong(0) + 1;
			maxId = id;
		}
		cursor.close();
		// Closed here so that the database request in insertWebShare does not have to wait.
		db.close();
		return maxId;
	}
	
	//插入一条新的网页
	public long insertWebShare(WebShareCommand webShare){
		SQLiteDatabase db = null;
		try{
			long webShareId = 0;
			// Only ids of 0 or less get a new id; a positive id is stored as given. If that id
			// clashes with an existing pageId, insert returns -1 instead of throwing.
			if(webShare.getId() <= 0){
				webShareId = getMaxId(); //id自增
				webShare.setId(webShareId);
			}
			db = getMyWritableDatabase();
			ContentValues cv1 = new ContentValues();
			cv1.put(DatabaseDefine.id, webShare.getId());
			cv1.put(DatabaseDefine.title, webShare.getTitle());
			cv1.put(DatabaseDefine.url, webShare.getUrl());
			// Status is always written as Normal, whatever the command carries.
			cv1.put(DatabaseDefine.status, Normal);
			db.insert(DatabaseDefine.webShareTableName, DatabaseDefine.id, cv1);
			db.close();
			
		}catch(Exception ex){
			ex.printStackTrace();
			if(db != null && db.isOpen())
				db.close();
		}finally{
			if(db != null && db.isOpen())
				db.close();
		}
		
		// Returns the command's id even when the row was not inserted.
		return webShare.getId();
	}
	
	/*判断网址是否已经存在*/
	public boolean isWebShareExist(String url){
		boolean isExist = false;
		SQLiteDatabase db = getMyReadableDatabase();
		String[] columns = new String[]{DatabaseDefine.url};
		// status is not filtered, so a logically removed page still counts as existing.
		Cursor c = db.query(DatabaseDefine.webShareTableName, columns, DatabaseDefine.url + "=?", new String[]{url + ""}, null, null, null);
		if(c.moveToFirst()){
			if(c.getString(0).equals(url))
				isExist = true;
		}
		c.close();
		db.close();
		
		return isExist;
	}
	
	
	/*物理删除webshare
	 * 
	 * */
	public boolean physicallyDeleteWebShare(long webShareId){
		// Returns true even when no row has that id; only an exception makes it false.
		boolean success = true;
		SQLiteDatabase db = getMyReadableDatabase();
		try{
			db.delete(DatabaseDefine.webShareTableName, DatabaseDefine.id + "=?", 
					new String[]{String.valueOf(webShareId)});
			db.close();
		}catch(Exception ex){
			ex.printStackTrace();
			
			success = false;
			if(db != null && db.isOpen())
				db.close();
		}
		return success;
	}
	
	// 将多个ID组合成sql语句的删除形式，一起删除
	public boolean physicallyDeleteWebShare(List<Long> webShareIdList){
		boolean success = true;
		SQLiteDatabase db = getMyReadableDatabase();
		// Builds "pageId in(?,?,?)" with one placeholder per id; an empty list returns false
		// without touching the table.
		StringBuffer sqlBuffer = new StringBuffer(DatabaseDefine.id + " in(");
		String[] dataValue = new String[webShareIdList.size()];
		
		for(int i=0; i<webShareIdList.size(); i++){
			// For example, ids 4 and 9 give "pageId in(?,?)" with the values "4" and "9".
			if(i+1 == webShareIdList.size())
				sqlBuffer.append("?)");
			else
				sqlBuffer.append("?,");
			dataValue[i] = "" + String.valueOf(webShareIdList.get(i));
		}
		
		if(webShareIdList.size() > 0){
			db.delete(DatabaseDefine.webShareTableName, sqlBuffer.toString(), 
					dataValue);
			db.close();
		}else{
			success = false;
			db.close();
		}
		
		return success;
	}
	
	/**
	 * 逻辑删除webshare
	 * @param webShareId
	 * @return
	 */
	public boolean logicDeleteWebShare(long webShareId){
		boolean success = true;
		try{
			SQLiteDatabase db = getMyWritableDatabase();
			ContentValues cv1 = new ContentValues();
			// The row stays in the table with status Logic_Remove, and only its status changes.
			cv1.put(DatabaseDefine.status, Logic_Remove);
			db.update(DatabaseDefine.webShareTableName, cv1, DatabaseDefine.id + "=?", 
					new String[]{webShareId+""});
			db.close();
			
		}catch(Exception ex){
			ex.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	//根据ID获取webshare
	public WebShareCommand getWebShare(long pageId, int isDelete){
		WebShareCommand webShare = null;
		SQLiteDatabase db = getMyReadableDatabase();
		String[] columns = new String[]{DatabaseDefine.id,DatabaseDefine.title,DatabaseDefine.url,DatabaseDefine.status};
		// Matches only when both the id and the status agree, so asking with Normal for a
		// logically removed page returns null.
		Cursor c = db.query(DatabaseDefine.webShareTableName, columns, DatabaseDefine.id + "=? and " +
				DatabaseDefine.status + "=? ", 
				new String[]{pageId + "", isDelete + ""}, 
				null, null, null);
		if(c.moveToFirst()){
			webShare = new WebShareCommand();
			
			webShare.setId(c.getLong(0));
			webShare.setTitle(c.getString(1));
			webShare.setUrl(c.getString(2));
			webShare.setIsDelete(c.getString(3));
		}
		db.close();
		c.close();
		
		return webShare;
	}
	
	
	//获取所有收藏的网页内容
	public ArrayList<WebShareCommand> getAllWebShare(){
		ArrayList<WebShareCommand> listWebShare = new ArrayList<WebShareCommand>();
		SQLiteDatabase db = getMyReadableDatabase();
		String[] columns = new String[]{DatabaseDefine.id,DatabaseDefine.title,DatabaseDefine.url,DatabaseDefine.status};
		Cursor c = null;
		// Newest first, since the counter hands out rising ids.
		String orderBy = DatabaseDefine.id + " desc";//按照主键Id 降序排列
		try{
			// Reads rows of every status; isDelete carries each row's status text.
			c = db.query(DatabaseDefine.webShareTableName, columns, null , 
					null, null, null, orderBy);
		}catch(Exception ex){
			if(db != null && db.isOpen())
				db.close();
		}
		if(c.getCount() > 0){
			int count = 0;
			// The cursor starts before the first row, so this loop reads every row; the count
			// check never ends it early.
			while(c.moveToNext() && count < c.getCount()){
				WebShareCommand webShare = new WebShareCommand();	
				
				webShare.setId(c.getLong(0));
				webShare.setTitle(c.getString(1));
				webShare.setUrl(c.getString(2));
				webShare.setIsDelete(c.getString(3));
				
				listWebShare.add(webShare);
				count++;
			}
		}
		c.close();
		db.close();
		
		return listWebShare;
	}

}
