/*
 * Names the SQLite file, the table and the columns that store shared web pages; pageId is the key
 * and status holds the deletion state.
 */
package com.altavex.dTourist.webshare.db;

public class DatabaseDefine {
	public static final String dbName = "webshare.db";
	
	/* -----------数据表-webshare------------------*/
	public static final String webShareTableName = "webshare";
	/*网页ID*/
	public static final String id = "pageId";
	/*网页标题*/
	public static final String title = "title";
	/*网页链接地址*/
	public static final String url = "url";
	/*是否删除*/
	public static final String status = "status";
}
