/*
 * Loads every stored user through a shared DbDao and turns each into a string map (userId, name,
 * familyName, photoName), optionally filtered by a search keyword. The constructor must run before
 * getUserListData, because it creates the DAO from the database version in the app's string
 * resources.
 */
package com.altavex.dTourist.card.util;

import android.content.Context;

import com.altavex.command.UserCommand;
import com.altavex.dTourist.R;
import com.altavex.dTourist.card.db.DataManagersUtil;
import com.altavex.dTourist.card.db.DbDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardManagersUtil
{
	/**
	 * Static, so each new instance replaces the DAO that all instances use.
	 */
	private static DbDao dbDao = null;

	public CardManagersUtil (Context context)
	{

		dbDao = new DbDao (new DataManagersUtil (context, null, null, Integer
				.parseInt (context.getString (R.string.card_db_version))));

	}

	public List<Map<String, String>> getUserListData (String select)
	{
		List<Map<String, String>> listData = new ArrayList<Map<String, String>> ();
		List<UserCommand> listUser = dbDao.getAllUser ();
		for (int i = 0; i < listUser.size (); i++)
		{
			UserCommand user = listUser.get (i);
			// Family name and given name are joined with no separator, and only this joined text
			// is searched.
			String allName = user.getFamilyName () + user.getName ();
			Map<String, String> map = new HashMap<String, String> ();
			map.put ("userId", user.getUserId () + "");
			map.put ("name", user.getName ());
			map.put ("familyName", user.getFamilyName ());
			map.put ("photoName", user.getPhotoName ());

			// 联系人搜索
			if (select != null && !"".equals (select) && allName != null
					&& !"".equals (allName))
			{
				char ch = allName.charAt (0);

				String firstChineseLetter = "";
				if (StringUtil.isChinese (ch))
				{
					char startLetter = StringUtil.convert (String.valueOf (ch));
					firstChineseLetter = String.valueOf (startLetter);
				}

				// Example: for select "li" and name "Li Wei", "Li Wei".indexOf("li") is -1 but "li
				// wei" contains "li", so it matches. Only the name is lowercased, so select "LI"
				// matches only through the first-letter test.
				if (allName.indexOf (select) >= 0 || allName.toLowerCase ().indexOf (select) >= 0
						|| firstChineseLetter.equalsIgnoreCase (select))
				{
					listData.add (map);
				}
			}
			else
			{
				// With no keyword or an empty name, the user is always listed.
				listData.add (map);
			}
		}
		return listData;
	}

}
