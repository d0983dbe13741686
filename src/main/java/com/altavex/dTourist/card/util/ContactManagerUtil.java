/*
 * Moves data between the app's UserCommand records and the Android contacts provider through the
 * stored Context's ContentResolver. getContactListData lists contacts as id and name maps with an
 * optional search filter; getContactUser, and getUserList for many ids, rebuild one contact's
 * name, phones, emails, postal addresses and company from separate provider queries. insertUser
 * works the other way: it creates a raw contact, then adds name, phone, email, website,
 * organization and address rows under it through addPhoneNumber and addAddress, and on any failure
 * calls delContact to remove the raw contact before throwing.
 */
package com.altavex.dTourist.card.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.altavex.command.UserAddressCommand;
import com.altavex.command.UserCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人管理工具类
 * 
 */
public class ContactManagerUtil
{
	
	/**
	 * Set once by the constructor; every query, insert and delete goes through its
	 * ContentResolver.
	 */
	private Context context = null;

	public ContactManagerUtil (Context context)
	{
		this.context = context;
	}

	/**
	 * 获取系统联系人列表
	 * 
	 * @param select
	 *            按名字搜索关键字
	 * @return 联系人列表
	 */
	public List<Map<String, String>> getContactListData (String select)
	{

		// The query sorts by display name, so the result keeps that order after filtering.
		List<Map<String, String>> listData = new ArrayList<Map<String, String>> ();

		// A null cursor would throw at moveToFirst.
		Cursor cur = context.getContentResolver ().query (
				ContactsContract.Contacts.CONTENT_URI, null, null, null,
				ContactsContract.Contacts.DISPLAY_NAME);

		if (cur.moveToFirst ())
		{

			// Column indexes are looked up once, before the loop, and reused for every row.
			int idColumn = cur.getColumnIndex (ContactsContract.Contacts._ID);
			int displayNameColumn = cur
					.getColumnIndex (ContactsContract.Contacts.DISPLAY_NAME);

			do
			{
				// 获得联系人ID(contactId)和联系人姓名显示在名字上
				Map<String, String> map = new HashMap<String, String> ();
				String contactId = cur.getString (idColumn);
				map.put ("contactId", contactId);
				String disPlayName = cur.getString (displayNameColumn);
				if (disPlayName != null && !"".equals (disPlayName))
				{
					map.put ("disPlayName", disPlayName);
				}
				else
				{
					// A contact with no name is shown with a fixed placeholder label, but the
					// search branch below needs a real name, so such contacts appear only when
					// there is no keyword.
					map.put ("disPlayName", "没有定义名字");
				}

				// 联系人搜索
				if (select != null && !"".equals (select)
						&& disPlayName != null && !"".equals (disPlayName))
				{
					char ch = disPlayName.charAt (0);
					String firstChineseLetter = "";
					if (StringUtil.isChinese (ch))
					{
						char startLetter = StringUtil.convert (String
								.valueOf (ch));
						firstChineseLetter = String.valueOf (startLetter);
					}

					// Matches when the name contains the keyword, when the lowercased name
					// contains it, or when the first character is Chinese and the letter that
					// StringUtil.convert gives for it equals the keyword, ignoring case.
					if (disPlayName.indexOf (select) >= 0
							|| disPlayName.toLowerCase ().indexOf (select) >= 0
							|| firstChineseLetter.equalsIgnoreCase (select))
					{
						listData.add (map);
					}
				}
				else
				{
					listData.add (map);
				}

			}
			while (cur.moveToNext ());

		}
		cur.close ();

		return listData;
	}

	/**
	 * 获取联系人具体信息
	 * 
	 * @param contactId
	 *            联系人Id
	 * @return 具体联系人信息
	 */
	public UserCommand getContactUser (String contactId)
	{
		// Stays null when no contact row has the given id; the method then returns null before any
		// detail query runs.
		UserCommand user = null;
		ContentResolver cr = context.getContentResolver ();

		// Scans every contact linearly to find the id rather than filtering in the query, so cost
		// grows with the address book.
		Cursor cur = cr.query (ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);

		if (cur.getCount () > 0)
		{
			while (cur.moveToNext ())
			{
				String id = cur.getString (cur.getColumnIndex ("_id"));
				// contactId must be non-null, because equals is called on it.
				if (contactId.equals (id))
				{
					String name = cur
							.getString (cur
									.getColumnIndex (ContactsContract.Contacts.DISPLAY_NAME));
					// 构造User Object，封装进User Command有必要吗？而且如果姓只有一个字呢？
					user = new UserCommand ();
					user.setName (name);
					break;
				}

			}
		}
		cur.close ();
		// Every later step calls setters on user, so this early return is what keeps a missing
		// contact from reaching them.
		if (user == null)
		{
			// 匹配不到
			return user;
		}
		// 保存到UserCommand，获取电话号码
		Cursor pCur = cr
				.query (
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?", new String[] { contactId }, null);
		// Mobile numbers go to phoneList, work and work-mobile numbers to the work list, home
		// numbers to the home list, and faxes and every other type to the other list.
		ArrayList<String> phoneList = new ArrayList<String> ();
		ArrayList<String> other_phoneList = new ArrayList<String> ();
		ArrayList<String> work_phoneList = new ArrayList<String> ();
		ArrayList<String> home_phoneList = new ArrayList<String> ();
		// Each row is one phone number of this contact; its number and type columns decide which
		// list it joins.
		while (pCur.moveToNext ())
		{
			String phoneNumber = pCur
					.getString (pCur
							.getColumnIndex (ContactsContract.CommonDataKinds.Email.DATA));
			// 电话类型
			int type = pCur
					.getInt (pCur
							.getColumnIndex (ContactsContract.CommonDataKinds.Email.TYPE));
			// 手机
			if (ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE == type)
			{
				phoneList.add (phoneNumber);
			}
			// 其它
			else if (ContactsContract.CommonDataKinds.Phone.TYPE_OTHER == type)
			{
				other_phoneList.add (phoneNumber);
			}
			// 工作单位
			else if (ContactsContract.CommonDataKinds.Phone.TYPE_WORK == type)
			{
				work_phoneList.add (phoneNumber);
			}
			// 工作手机
			else if (ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE == type)
			{
				work_phoneList.add (phoneNumber);
			}
			// 家庭
			else if (ContactsContract.CommonDataKinds.Phone.TYPE_HOME == type)
			{
				home_phoneList.add (phoneNumber);
			}
			// 其它传真
			else if (ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX == type)
			{
				other_phoneList.add (phoneNumber);
			}
			// 住宅传真
			else if (ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME == type)
			{
				other_phoneList.add (phoneNumber);
			}
			// 工作传真
			else if (ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK == type)
			{
				other_phoneList.add (phoneNumber);
			}
			// 都不是的话放到其它
			else
			{
				other_phoneList.add (phoneNumber);
			}
		}
		// The lists are set even when empty, so callers get empty lists, not null.
		user.setPhone (phoneList);
		user.setHome_phone (home_phoneList);
		user.setOther_phone (other_phoneList);
		user.setWork_phone (work_phoneList);
		pCur.close ();

		// 保存到UserCommand，获取电子邮箱
		Cursor emailCur = cr
				.query (
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID
								+ " = ?", new String[] { contactId }, null);
		ArrayList<String> emailList = new ArrayList<String> ();
		while (emailCur.moveToNext ())
		{
			String email = emailCur
					.getString (emailCur
							.getColumnIndex (ContactsContract.CommonDataKinds.Email.DATA));
			emailList.add (email);
		}
		user.setEmail (emailList);
		emailCur.close ();

		// 保存到UserCommand，获取地址
		String addrWhere = ContactsContract.Data.CONTACT_ID + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] addrWhereParams = new String[] { contactId,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
		Cursor addrCur = cr.query (ContactsContract.Data.CONTENT_URI, null,
				addrWhere, addrWhereParams, null);
		ArrayList<UserAddressCommand> home_address = new ArrayList<UserAddressCommand> ();
		ArrayList<UserAddressCommand> work_address = new ArrayList<UserAddressCommand> ();
		while (addrCur.moveToNext ())
		{
			UserAddressCommand userAddress = new UserAddressCommand ();
			String street = addrCur
					.getString (addrCur
							.getColumnIndex (ContactsContract.CommonDataKinds.StructuredPostal.STREET));
			userAddress.setStreet1 (street);
			String city = addrCur
					.getString (addrCur
							.getColumnIndex (ContactsContract.CommonDataKinds.StructuredPostal.CITY));
			userAddress.setCity (city);
			String state = addrCur
					.getString (addrCur
							.getColumnIndex (ContactsContract.CommonDataKinds.StructuredPostal.REGION));
			userAddress.setProvince (state);
			String postalCode = addrCur
					.getString (addrCur
							.getColumnIndex (ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
			userAddress.setZip_code (postalCode);
			String country = addrCur
					.getString (addrCur
							.getColumnIndex (ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
			userAddress.setCountry (country);
			int type = addrCur
					.getInt (addrCur
							.getColumnIndex (ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
			// Only home and work addresses are kept; rows of any other type are read but dropped.
			switch (type)
			{
				// 家庭地址
				case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
					home_address.add (userAddress);
					break;
				// 工作地址
				case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
					work_address.add (userAddress);
					break;
			}
		}
		user.setHome_address (home_address);
		user.setWork_address (work_address);
		addrCur.close ();

		// 保存到UserCommand，获取公司和职位
		String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		// Same Data-table filter as the address query, but for organization rows.
		String[] orgWhereParams = new String[] { contactId,
				ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
		Cursor orgCur = cr.query (ContactsContract.Data.CONTENT_URI, null,
				orgWhere, orgWhereParams, null);
		// Only the first organization row is read, and professional is always empty on entry, so
		// the result is company and title joined by a space; a null part becomes "null".
		String professional = "";
		if (orgCur.moveToFirst ())
		{
			String orgName = orgCur
					.getString (orgCur
							.getColumnIndex (ContactsContract.CommonDataKinds.Organization.COMPANY));
			String title = orgCur
					.getString (orgCur
							.getColumnIndex (ContactsContract.CommonDataKinds.Organization.TITLE));
			if( "".equals (professional) ){
				professional = (orgName + " " + title).trim ();
			}else{
				professional += " " + orgName + title + " ";
			}
		}
		// Set even when there is no organization row, giving an empty string.
		user.setProfessional (professional);
		orgCur.close ();
		return user;
	}

	/**
	 * 获取多个联系人具体信息列表
	 * 
	 * @param contactIdList
	 *            联系人Id列表
	 * @return 具体联系人信息列表
	 */
	public List<UserCommand> getUserList (List<String> contactIdList)
	{
		// One getContactUser call per id, in order, and each call runs five provider queries; an
		// id with no match adds a null entry at that position.
		List<UserCommand> listUser = new ArrayList<UserCommand> ();
		for (int i = 0; i < contactIdList.size (); i++)
		{
			UserCommand user = getContactUser (contactIdList.get (i));
			listUser.add (user);
		}
		return listUser;
	}

	/**
	 * 删除联系人
	 * 
	 * @param name
	 *            联系人姓名
	 */
	private void delContact (String name,long contactId)
	{
		// Looks up Data rows whose display name equals name and reads their raw contact ids; the
		// name narrows the search, and contactId picks which raw contact is deleted.
		Cursor cursor = context.getContentResolver ().query (
				ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.RAW_CONTACT_ID },
				ContactsContract.Data.DISPLAY_NAME + "=?", new String[] { name },
				null);
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation> ();

		if (cursor.moveToFirst ())
		{
			long currentId = -1;
			do
			{
				// 获得联系人ID
				long Id = cursor.getLong (cursor
						.getColumnIndex (ContactsContract.Data.RAW_CONTACT_ID));
				// The Data table has one row per item of a raw contact, so adjacent rows often
				// repeat an id; currentId makes each run of the same id count once.
				if (currentId == -1 || currentId != Id)
				{
					currentId = Id;
					// Only the raw contact whose id equals contactId is deleted; other raw
					// contacts with the same name are left as they are.
					if (Id == contactId)
					{
						// 开始删除联系人
						ops
								.add (ContentProviderOperation
										.newDelete (
												ContentUris
														.withAppendedId (
																ContactsContract.RawContacts.CONTENT_URI,
																Id)).build ());
						// 批量删除联系人
						try
						{
							// Failures of the delete are silently ignored.
							context.getContentResolver ().applyBatch (
									ContactsContract.AUTHORITY, ops);
						}
						catch (Exception e)
						{
						}
					}
				}
			}
			while (cursor.moveToNext ());
		}
		// The cursor is closed whether or not anything was deleted.
		cursor.close ();

	}

	/**
	 * 插入联系人信息
	 * 
	 * @param userCommand
	 *            用户信息
	 */
	public void insertUser (UserCommand userCommand) throws Exception
	{
		// Stays 0 if the raw contact insert throws; the catch block passes this value on to
		// delContact.
		long rawContactId = 0;
		String disPlayName = "";
		try
		{
			ContentResolver cr = context.getContentResolver ();
			// The display name joins family and given name with no space, as on the read side.
			disPlayName = userCommand.getFamilyName () + userCommand.getName ();
			// 构建一个新的联系人
			ContentValues values = new ContentValues ();
			values.put (ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY,
					disPlayName);
			Uri rawContactUri = cr.insert (
					ContactsContract.RawContacts.CONTENT_URI, values);
			// parseId takes the numeric id from the end of the returned raw contact URI.
			rawContactId = ContentUris.parseId (rawContactUri);
			// The same ContentValues is reused, so it is cleared before each row to keep the
			// previous row's columns out.
			values.clear ();
			values.put (
					ContactsContract.Data.RAW_CONTACT_ID,
					rawContactId);
			// 内容类型
			values
					.put (
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			// 添加名字
			values
					.put (
							ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
							disPlayName);
			// 向联系录URI添加数据
			cr.insert (ContactsContract.Data.CONTENT_URI, values);

			// 获取电话号码
			ArrayList<String> phoneList = userCommand.getPhone ();
			ArrayList<String> home_phoneList = userCommand.getHome_phone ();
			ArrayList<String> work_phoneList = userCommand.getWork_phone ();
			ArrayList<String> other_phoneList = userCommand.getOther_phone ();
			// Each list is written with a fixed phone type: mobile, home, work and other. The
			// work-mobile and fax types seen on the read side are not written back.
			addPhoneNumber (cr, phoneList, rawContactUri,
					ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			addPhoneNumber (cr, home_phoneList, rawContactUri,
					ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
			addPhoneNumber (cr, work_phoneList, rawContactUri,
					ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
			addPhoneNumber (cr, other_phoneList, rawContactUri,
					ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);

			// 获取邮箱
			ArrayList<String> emailList = userCommand.getEmail ();
			// Every email is stored with the custom type. A null list throws here and sends
			// control to the catch block.
			for (String aEmail : emailList)
			{
				Uri emailUri = Uri.withAppendedPath (rawContactUri,
						ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
				values.clear ();
				// 类型设为自定义
				values
						.put (
								ContactsContract.CommonDataKinds.Email.TYPE,
								ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);
				values
						.put (
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				values
						.put (ContactsContract.CommonDataKinds.Email.DATA,
								aEmail);
				cr.insert (emailUri, values);
			}

			// 获取URL
			ArrayList<String> urlList = userCommand.getUrl ();
			// Each URL becomes its own website row under the raw contact.
			for (String url : urlList)
			{
				Uri urlUri = Uri.withAppendedPath (rawContactUri,
						ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
				values.clear ();
				// 类型设为自定义
				values
						.put (
								ContactsContract.CommonDataKinds.Email.TYPE,
								ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);
				values
						.put (
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
				values.put (ContactsContract.CommonDataKinds.Website.URL, url);
				cr.insert (urlUri, values);
			}

			// 取得公司和职位
			String professional = userCommand.getProfessional ();
			// The whole professional string is written as the company with an empty title. A
			// contact read as company C and title T comes back as "C T", so after a round trip the
			// title becomes part of the company.
			Uri orgUri = Uri.withAppendedPath (rawContactUri,
					ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
			values.clear ();
			values
					.put (
							ContactsContract.CommonDataKinds.Organization.TYPE,
							ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM);
			values
					.put (
							ContactsContract.CommonDataKinds.Organization.TITLE,
							"");
			values
					.put (
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
			values
					.put (
							ContactsContract.CommonDataKinds.Organization.COMPANY,
							professional);
			cr
					.insert (orgUri,
							values);

			// 获取地址
			ArrayList<UserAddressCommand> home_address = userCommand
					.getHome_address ();
			ArrayList<UserAddressCommand> work_address = userCommand
					.getWork_address ();
			// Home addresses are added before work addresses, each list with its own postal type.
			addAddress (cr, home_address, rawContactUri,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
			addAddress (cr, work_address, rawContactUri,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		}
		catch (Exception e)
		{
			// Removes the raw contact created above so a failed insert does not leave a partial
			// contact. Callers receive only a bare Exception; the cause is printed, not attached.
			delContact (disPlayName,rawContactId);
			e.printStackTrace ();
			throw new Exception ();
		}
	}

	/**
	 * 添加电话号码
	 * 
	 * @param cr
	 *            ContentResolver
	 * @param phones
	 *            号码列表
	 * @param rawContactUri
	 *            系统联系人uri
	 * @param type
	 *            号码类型
	 */
	public void addPhoneNumber (ContentResolver cr, List<String> phones,
			Uri rawContactUri, int type)
	{
		// Each number becomes its own phone row in the raw contact's data directory. An empty list
		// inserts nothing, and a null list throws a NullPointerException.
		for (String phone : phones)
		{
			// A fresh ContentValues is made for each number, so no columns carry over from one row
			// to the next.
			ContentValues values = new ContentValues ();
			Uri phoneUri = Uri.withAppendedPath (rawContactUri,
					ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
			values.clear ();
			values.put (
					ContactsContract.CommonDataKinds.Phone.TYPE,
					type);
			// Every inserted number, whatever its type, is flagged super-primary.
			values
					.put (
							ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY,
							1);
			values
					.put (
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put (ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
			cr.insert (phoneUri, values);
		}
	}

	/**
	 * 添加地址
	 * 
	 * @param cr
	 *            ContentResolver
	 * @param userAddress
	 *            地址列表
	 * @param rawContactUri
	 *            系统联系人uri
	 * @param type
	 *            地址类型
	 */
	public void addAddress (ContentResolver cr,
			ArrayList<UserAddressCommand> userAddress, Uri rawContactUri,
			int type)
	{
		// Each address becomes one structured-postal row, and only its non-null fields are
		// written.
		for (UserAddressCommand address : userAddress)
		{
			ContentValues values = new ContentValues ();
			Uri addressUri = Uri.withAppendedPath (rawContactUri,
					ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
			values.clear ();
			values
					.put (
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
			if (address.getCity () != null)
			{
				values
						.put (
								ContactsContract.CommonDataKinds.StructuredPostal.CITY,
								address.getCity ());
			}
			if (address.getCountry () != null)
			{
				values
						.put (
								ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
								address.getCountry ());
			}
			if (address.getZip_code () != null)
			{
				values
						.put (
								ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
								address.getZip_code ());
			}
			// Street 1 and street 2 are joined with a space and trimmed, for example "12 Harbour
			// Road" and "Unit 3" give "12 Harbour Road Unit 3".
			if (address.getStreet1 () != null || address.getStreet2 () != null)
			{
				values
						.put (
								ContactsContract.CommonDataKinds.StructuredPostal.STREET,
								(address.getStreet1 () + " " + address.getStreet2 ()).trim ());
			}
			if (address.getProvince () != null)
			{
				values
						.put (
								ContactsContract.CommonDataKinds.StructuredPostal.REGION,
								address.getProvince ());
			}
			// The caller's type decides whether this row is a home or a work address.
			values.put (ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
					type);
			cr.insert (addressUri, values);
		}
	}

}
