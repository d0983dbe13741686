/*
 * Creates and upgrades the card database: one table of cards keyed by userId, with a name column
 * and a content column.
 */
package com.altavex.dTourist.card.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 名片数据库: 每张名片一行, 名片内容(UserCommand)以XML保存
 */
public class DataManagersUtil extends SQLiteOpenHelper {

	public static final String dbName = "card.db";
	public static final String userTableName = "card_user";
	public static final String id = "userId";
	public static final String name = "name";
	public static final String content = "content";

	/**
	 * The name argument is ignored; the file is always card.db.
	 */
	public DataManagersUtil(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, dbName, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An INTEGER PRIMARY KEY column aliases SQLite's rowid, so an insert without a userId gets
		// the next free id.
		db.execSQL("CREATE TABLE " + userTableName + " (" + id + " INTEGER PRIMARY KEY, " + name + " TEXT, " + content + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, losing every stored card.
		db.execSQL("DROP TABLE IF EXISTS " + userTableName);
		onCreate(db);
	}
}
