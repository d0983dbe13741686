/*
 * Reads and writes card rows through a DataManagersUtil helper. Each UserCommand is stored as XML
 * text from MsgHandler and parsed back on read. Every method opens the database and closes it
 * before returning. getUser, getAllUser and isCardExit all go through the one private query.
 */
package com.altavex.dTourist.card.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.altavex.command.UserCommand;
import com.altavex.xmlobj.util.MsgHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 名片的增删改查
 */
public class DbDao {

	private DataManagersUtil dmu = null;

	public DbDao(DataManagersUtil dmu) {
		this.dmu = dmu;
	}

	/**
	 * 按ID取名片, 不存在时为null
	 */
	public UserCommand getUser(long userId) {
		List<UserCommand> users = query(DataManagersUtil.id + "=?", new String[]{String.valueOf(userId)});
		return users.isEmpty() ? null : users.get(0);
	}

	/**
	 * 所有名片, 按ID排列
	 */
	public List<UserCommand> getAllUser() {
		return query(null, null);
	}

	/**
	 * Each row's XML is parsed into a UserCommand, and the userId column then overrides whatever
	 * id the XML held. A row that fails to parse is printed and skipped, so the list can be
	 * shorter than the table.
	 */
	private List<UserCommand> query(String selection, String[] selectionArgs) {
		List<UserCommand> users = new ArrayList<UserCommand>();
		SQLiteDatabase db = dmu.getReadableDatabase();
		Cursor c = db.query(DataManagersUtil.userTableName, new String[]{DataManagersUtil.id, DataManagersUtil.content},
				selection, selectionArgs, null, null, DataManagersUtil.id);
		while (c.moveToNext()) {
			try {
				UserCommand user = (UserCommand) MsgHandler.getInstance().getObject(c.getString(1));
				user.setUserId(c.getLong(0));
				users.add(user);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		c.close();
		db.close();
		return users;
	}

	private ContentValues getValues(UserCommand user) {
		ContentValues cv = new ContentValues();
		// The name column stores the family name followed by the given name with no separator;
		// query never reads it back.
		cv.put(DataManagersUtil.name, user.getFamilyName() + user.getName());
		cv.put(DataManagersUtil.content, MsgHandler.getInstance().getDocString(user));
		return cv;
	}

	/**
	 * 新增名片: 名片带ID时用它的ID, 否则取新ID; 返回ID, 失败为-1
	 */
	public long insert(UserCommand user) {
		ContentValues cv = getValues(user);
		// A userId of 0 means unassigned, so SQLite picks the id. A nonzero id already in the
		// table makes the insert fail and return -1.
		if (user.getUserId() != 0) {
			cv.put(DataManagersUtil.id, user.getUserId());
		}
		SQLiteDatabase db = dmu.getWritableDatabase();
		long userId = db.insert(DataManagersUtil.userTableName, null, cv);
		db.close();
		return userId;
	}

	/**
	 * 修改名片, 返回名片ID, 名片不存在时为-1
	 */
	public long updateUser(UserCommand user) {
		SQLiteDatabase db = dmu.getWritableDatabase();
		int count = db.update(DataManagersUtil.userTableName, getValues(user), DataManagersUtil.id + "=?",
				new String[]{String.valueOf(user.getUserId())});
		db.close();
		// Zero matched rows means no card has that id, which is reported as -1.
		return count > 0 ? user.getUserId() : -1;
	}

	/**
	 * 名片是否存在
	 */
	public boolean isCardExit(long userId) {
		// Loads and parses the whole card just to test existence, so a row whose XML fails to
		// parse counts as missing.
		return getUser(userId) != null;
	}

	/**
	 * 删除名片
	 */
	public boolean deleteUser(long userId) {
		SQLiteDatabase db = dmu.getWritableDatabase();
		int count = db.delete(DataManagersUtil.userTableName, DataManagersUtil.id + "=?", new String[]{String.valueOf(userId)});
		db.close();
		return count > 0;
	}
}
