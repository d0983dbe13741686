/*
 * Robolectric tests that drive the card screens through their views, as a user would. Each test
 * seeds cards through DbDao or contacts through the stubbed contacts provider. It then opens
 * CardMainActivity, or a screen started from it, and clicks rows, long-presses them, picks popup
 * entries or swipes. Finally it checks toasts, started intents and stored rows. Most helpers build
 * a view or activity and then call idle(), so that work posted to the main looper has run before
 * anything is asserted.
 */
package com.altavex.dTourist.card;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavex.command.UserAddressCommand;
import com.altavex.command.UserCommand;
import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.MainActivity;
import com.altavex.dTourist.R;
import com.altavex.dTourist.card.activity.CardEditAndShowActivity;
import com.altavex.dTourist.card.activity.CardMainActivity;
import com.altavex.dTourist.card.db.DataManagersUtil;
import com.altavex.dTourist.card.db.DbDao;
import com.altavex.dTourist.card.util.CardFileUtil;
import com.altavex.dTourist.card.util.ContactManagerUtil;
import com.altavex.dTourist.card.util.ImageDispose;
import com.altavex.flymsg.business.message.Business;

import contactsprovider.ContactsStubProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/** The card screens driven as a user does: my card, card holder, contacts, calls and saving to contacts. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
	/**
	 * Row id that the first test reads the saved own card back from, after the edit screen saves
	 * it.
	 */
	static final long MY_CARD = 10000;

	@Before
	public void setUp() {
		// Registers the stub under the contacts authority, so the app's ContactsContract reads and
		// writes, and those of addContact, all reach it.
		Robolectric.buildContentProvider(ContactsStubProvider.class).create(ContactsContract.AUTHORITY);
		// The photo directory must exist before any photo file is written; the card holder test
		// writes one directly with FileOutputStream.
		CardFileUtil.PHOTO_DIR.mkdirs();
		// Both selections are static and outlive each test; stale entries would break the counts
		// checked against the ten-item limit.
		CardMainActivity.card_selected.clear();
		CardMainActivity.contact_selected.clear();
	}

	static void idle() {
		// Runs the tasks already posted to the main looper, so posted UI work is done before views
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static DbDao dao() {
		// Builds a new DAO on every call; as the read-backs of saved cards show, it sees the same
		// database the activities write.
		return new DbDao(new DataManagersUtil(RuntimeEnvironment.getApplication(), null, null, 1));
	}

	static UserCommand card(String name, String... phones) {
		UserCommand u = new UserCommand();
		u.setName(name);
		// A mutable copy, so callers can keep adding to the list; with no phones it is empty,
		// which the no-number case relies on.
		u.setPhone(new ArrayList<String>(Arrays.asList(phones)));
		return u;
	}

	/** Builds the activity that {@code from} started last, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the next started intent off the queue; if none was started this throws before the
		// class check.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The started intent is passed on, so its extras reach the new activity.
		T a = Robolectric.buildActivity(cls, i).setup().get();
		idle();
		return a;
	}

	static CardMainActivity open(String page) {
		// The "currentPage" extra picks the page shown; the tests use "名片夹" for the card holder
		// and "通讯录" for the contacts.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CardMainActivity.class).putExtra("currentPage", page);
		CardMainActivity a = Robolectric.buildActivity(CardMainActivity.class, i).setup().get();
		idle();
		return a;
	}

	/** Clicks row {@code pos} of a list (header rows counted) with the row's real view. */
	static void clickRow(ListView list, int pos) {
		// Uses the adapter's own row view, so listeners that read the row's child views see real
		// content; the position and the id are both pos.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	static void longClickRow(ListView list, int pos) {
		View row = list.getAdapter().getView(pos, null, list);
		// Calls the long-click listener directly, so the list must already have one set.
		list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos);
	}

	/** The list in the latest popup window, and a click on the row showing {@code text}. */
	static void choose(String text) {
		// Only the first row whose R.id.listView_item text equals the argument is clicked; if no
		// row matches, the test fails.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(R.id.listView_item)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		fail("no row " + text);
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// Starts after the header rows, such as the search box, so the result holds only the
		// R.id.name texts of real rows.
		for (int i = list.getHeaderViewsCount(); i < a.getCount(); i++) {
			names.add(((TextView) a.getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	static void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		// The pointer goes down at x=100 and is cancelled at x=50 on the same y, a 50-pixel move
		// to the left. The swipe test shows that this toggles select mode on and off.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 50, 300, 0));
	}

	@Test
	public void myCardIsEditedFromTheHomeGridAndShown() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		List<Business> businesses = ApplicationTo.getBusinessList();
		int pos = 0;
		// Finds the grid position whose business type is "card"; with no such entry, get() throws
		// once pos runs past the list.
		while (!"card".equals(businesses.get(pos).getmType())) {
			pos++;
		}
		grid.performItemClick(null, pos, pos);
		CardMainActivity main = next(home, CardMainActivity.class);
		// no card yet: the prompt shows, the info table does not
		assertEquals(View.VISIBLE, main.findViewById(R.id.promptInfo).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.basicInfo).getVisibility());

		main.findViewById(R.id.edit_button).performClick();
		CardEditAndShowActivity edit = next(main, CardEditAndShowActivity.class);
		((EditText) edit.findViewById(R.id.name)).setText("张三");
		((EditText) edit.findViewById(R.id.professional)).setText("导游");
		LinearLayout rows = (LinearLayout) edit.findViewById(R.id.dynamic_linearLayout);
		// one phone row and the add button; add two email rows from the "+" list, remove one
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		choose("邮箱");
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		choose("邮箱");
		idle();
		// The children are now the phone list, two email lists and the add button.
		assertEquals(4, rows.getChildCount());
		ListView phone = (ListView) rows.getChildAt(0);
		((EditText) phone.getChildAt(0).findViewById(R.id.item_value)).setText("13800000000");
		((EditText) ((ListView) rows.getChildAt(1)).getChildAt(0).findViewById(R.id.item_value)).setText("a@b.cn");
		((ListView) rows.getChildAt(2)).getChildAt(0).findViewById(R.id.deleteImage).performClick();
		// Deleting the only item in the second email list removes that whole child, so three
		// remain.
		assertEquals(3, rows.getChildCount());

		// photo: picked from the gallery, then cropped
		edit.findViewById(R.id.photo).performClick();
		// Item 1 of the photo dialog is the gallery choice, as the ACTION_PICK check below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result returns a 95x95 bitmap under the "data" extra; the screen stores it
		// under the file name it shows in R.id.photoName.
		Bitmap cropped = Bitmap.createBitmap(95, 95, Bitmap.Config.ARGB_8888);
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		String photoName = ((TextView) edit.findViewById(R.id.photoName)).getText().toString();
		assertTrue(CardFileUtil.getPhotoFileByName(photoName).length() > 0);

		// Calls the save handler directly with a null view.
		edit.saveMyCard(null);
		assertEquals("名片保存成功", ShadowToast.getTextOfLatestToast());
		UserCommand saved = dao().getUser(MY_CARD);
		assertEquals("张三", saved.getName());
		// Only the filled email is stored; the empty second email row was deleted before saving.
		assertEquals(Arrays.asList("13800000000"), saved.getPhone());
		assertEquals(Arrays.asList("a@b.cn"), saved.getEmail());
		assertEquals(photoName, saved.getPhotoName());

		// After saving, the edit screen starts the card main screen, which now shows the stored
		// card.
		main = next(edit, CardMainActivity.class);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.promptInfo).getVisibility());
		assertEquals("张三", ((TextView) main.findViewById(R.id.name)).getText().toString());
		assertEquals("导游", ((TextView) main.findViewById(R.id.professional)).getText().toString());
		assertEquals(2, ((LinearLayout) main.findViewById(R.id.dynamic_linearLayout)).getChildCount());
	}

	@Test
	public void cardHolderSearchesShowsAndDeletesOneCard() throws Exception {
		UserCommand z = card("张三", "1");
		z.setPhotoName("zhang.png");
		// Writes a real 8x8 PNG under the first card's photo name, so its row can show an actual
		// photo.
		java.io.FileOutputStream out = new java.io.FileOutputStream(CardFileUtil.getPhotoFileByName("zhang.png"));
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		long zhang = dao().insert(z);
		UserCommand l = card("李四", "2");
		l.setPhotoName("gone.png"); // its photo file is missing
		long li = dao().insert(l);
		long tom = dao().insert(card("Tom", "3"));
		CardMainActivity main = open("名片夹");
		ListView list = (ListView) main.findViewById(R.id.cardHorderList);
		// Rows appear in insertion order.
		assertEquals(Arrays.asList("张三", "李四", "Tom"), names(list));
		// a recycled row of a card whose photo is missing shows the placeholder, not the last photo
		View row = list.getAdapter().getView(1, null, list);
		ImageView photo = (ImageView) row.findViewById(R.id.photo);
		assertNotEquals(R.drawable.card_unsave_photo_img, shadowOf(photo.getDrawable()).getCreatedFromResId());
		// Reuses that row for the card whose file is missing; the row must switch to the
		// placeholder.
		list.getAdapter().getView(2, row, list);
		assertEquals(R.drawable.card_unsave_photo_img, shadowOf(photo.getDrawable()).getCreatedFromResId());
		EditText search = (EditText) list.findViewById(R.id.search);
		search.setText("三");
		// The list is looked up again after each filter, and each filter checks the names shown.
		assertEquals(Arrays.asList("张三"), names((ListView) main.findViewById(R.id.cardHorderList)));
		search.setText("L"); // first pinyin letter of 李
		assertEquals(Arrays.asList("李四"), names((ListView) main.findViewById(R.id.cardHorderList)));
		search.setText("xyz");
		// A query that matches nothing leaves no rows after the header.
		assertEquals(Arrays.<String>asList(), names((ListView) main.findViewById(R.id.cardHorderList)));
		search.setText("");
		list = (ListView) main.findViewById(R.id.cardHorderList);

		// a long press on 李四 while Tom is selected deletes 李四 only
		CardMainActivity.card_selected.add(tom);
		// Position 2 is the second card; only the long-pressed card is deleted, and the selection
		// is emptied afterwards.
		longClickRow(list, 2);
		choose("删除");
		assertNull(dao().getUser(li));
		assertNotNull(dao().getUser(tom));
		assertNotNull(dao().getUser(zhang));
		assertTrue(CardMainActivity.card_selected.isEmpty());

		// a tap shows the card
		clickRow(list, 1);
		Intent show = shadowOf(main).getNextStartedActivity();
		assertEquals("show", show.getStringExtra("operate"));
		assertEquals(zhang, show.getLongExtra("userId", 0));
		CardEditAndShowActivity shown = Robolectric.buildActivity(CardEditAndShowActivity.class, show).setup().get();
		assertEquals("张三", ((TextView) shown.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void swipeSelectsAtMostTenCardsThenDeletesOrCancels() {
		long[] ids = new long[11];
		// Eleven cards, one more than the selection limit.
		for (int i = 0; i < 11; i++) {
			ids[i] = dao().insert(card("卡" + i));
		}
		CardMainActivity main = open("名片夹");
		ListView list = (ListView) main.findViewById(R.id.cardHorderList);
		View page = (View) list.getParent();
		View operate = page.findViewById(R.id.operate_layout);
		// The selection prompt stays hidden until the list is swiped.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.prompt_view).getVisibility());
		swipeLeft(list);
		assertEquals(View.VISIBLE, page.findViewById(R.id.prompt_view).getVisibility());
		// Positions 1 to 11 are the eleven cards after the header; the eleventh tap is refused
		// with a toast.
		for (int i = 1; i <= 11; i++) {
			clickRow(list, i);
		}
		assertEquals("最多只能选择10个", ShadowToast.getTextOfLatestToast());
		assertEquals(10, CardMainActivity.card_selected.size());
		assertEquals(View.VISIBLE, operate.getVisibility());
		TextView prompt = (TextView) page.findViewById(R.id.promptTextView);
		assertEquals("已选名片(10) 摇一摇，发送给匹配到的朋友", prompt.getText().toString());
		// Tapping a selected row again unselects it, so ten becomes nine.
		clickRow(list, 1); // a second tap unselects
		assertEquals(9, CardMainActivity.card_selected.size());
		// Cancel empties the selection and hides the operate bar.
		main.findViewById(R.id.cancle).performClick();
		assertTrue(CardMainActivity.card_selected.isEmpty());
		assertEquals(View.INVISIBLE, operate.getVisibility());

		// Rows 1 and 2 hold ids[0] and ids[1] in insertion order; delete removes both, leaving 9
		// of 11.
		clickRow(list, 1);
		clickRow(list, 2);
		main.findViewById(R.id.delete).performClick();
		assertNull(dao().getUser(ids[0]));
		assertNull(dao().getUser(ids[1]));
		assertEquals(9, dao().getAllUser().size());
		swipeLeft(list); // leaves select mode
		assertEquals(View.INVISIBLE, page.findViewById(R.id.prompt_view).getVisibility());
	}

	@Test
	public void cardHolderStillWorksAfterTheScreenIsRecreated() {
		long zhang = dao().insert(card("张三", "1"));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CardMainActivity.class).putExtra("currentPage", "名片夹");
		ActivityController<CardMainActivity> c = Robolectric.buildActivity(CardMainActivity.class, i).setup();
		idle();
		// Recreating the activity checks that the list and its click handling are rebuilt on the
		// new instance.
		c.recreate(); // the phone is turned
		idle();
		CardMainActivity main = c.get();
		ListView list = (ListView) main.findViewById(R.id.cardHorderList);
		assertEquals(Arrays.asList("张三"), names(list));
		// Tapping the card on the new instance starts the show screen for the same id and finishes
		// that instance.
		clickRow(list, 1);
		assertEquals(zhang, shadowOf(main).getNextStartedActivity().getLongExtra("userId", 0));
		assertTrue(main.isFinishing()); // the new screen, not the one before turning, makes way
	}

	@Test
	public void backClosesACardWithNoPageToReturnTo() throws Exception {
		long id = dao().insert(card("张三", "1"));
		// the page history lives in memory only: after the process restarts it is empty
		java.lang.reflect.Field history = CardEditAndShowActivity.class.getDeclaredField("history");
		history.setAccessible(true);
		((Stack<?>) history.get(null)).clear();
		// the card as a save shows it again, with no page to return to
		Intent show = new Intent(RuntimeEnvironment.getApplication(), CardEditAndShowActivity.class)
				.putExtra("operate", "show").putExtra("userId", id);
		CardEditAndShowActivity shown = Robolectric.buildActivity(CardEditAndShowActivity.class, show).setup().get();
		// Sends back as a key-down followed by a key-up; with an empty history the screen
		// finishes.
		shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(shown.isFinishing());
	}

	static long addContact(String name, String phone) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		// Inserts a raw contact with a display name; its id is parsed from the last segment of the
		// returned URI.
		v.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, name);
		long id = Long.parseLong(cr.insert(ContactsContract.RawContacts.CONTENT_URI, v).getLastPathSegment());
		v.clear();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		// Adds a mobile phone data row linked to that raw contact; the raw contact id is returned,
		// and the contacts selection holds this same id.
		v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, phone);
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		return id;
	}

	@Test
	public void contactsAreSortedSearchedAndAtMostTenSelected() {
		// Contacts are added in reverse letter order, K down to A, so a sorted list must start
		// with A.
		for (int i = 10; i >= 0; i--) {
			addContact("联系人" + (char) ('A' + i), "139" + i);
		}
		long zhao = addContact("赵五", "137");
		CardMainActivity main = open("通讯录");
		ListView list = (ListView) main.findViewById(R.id.friendsList);
		// 13 rows: the search header and 12 contacts.
		assertEquals(13, list.getCount()); // search header and 12 contacts
		TextView first = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.disPlayName);
		assertEquals("联系人A", first.getText().toString());
		((EditText) list.findViewById(R.id.search)).setText("z");
		// The query "z" leaves the header and a single contact row.
		assertEquals(2, list.getCount());
		clickRow(list, 1);
		assertEquals(Arrays.asList(zhao), CardMainActivity.contact_selected);
		assertEquals("已选联系人(1)摇一摇，发送给匹配到的朋友", ((TextView) main.findViewById(R.id.promptTextView)).getText().toString());
		((EditText) list.findViewById(R.id.search)).setText("");
		// One contact is already selected, so these ten taps would make eleven; the selection
		// stops at ten and the limit toast shows.
		for (int i = 1; i <= 10; i++) {
			clickRow(list, i);
		}
		assertEquals(10, CardMainActivity.contact_selected.size());
		assertEquals("最多只能选择10个", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callsMessagesAndSavesACardToContacts() throws Exception {
		// Given name and family name are set separately; the contact saved later shows them joined
		// as "王五".
		UserCommand wang = card("五", "13900000001", "13900000002");
		wang.setFamilyName("王");
		wang.setProfessional("公司");
		wang.getEmail().add("w@x.cn");
		wang.getUrl().add("http://w.example");
		UserAddressCommand addr = new UserAddressCommand();
		addr.setStreet1("人民路1号");
		addr.setStreet2("2楼");
		addr.setCity("杭州");
		wang.getHome_address().add(addr);
		long id = dao().insert(wang);
		dao().insert(card("赵六", "13700000000"));
		dao().insert(card("无号"));
		CardMainActivity main = open("名片夹");
		ListView list = (ListView) main.findViewById(R.id.cardHorderList);

		// two numbers: a chooser, then the call
		longClickRow(list, 1);
		choose("打电话");
		choose("13900000002");
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());
		// one number: the message starts at once
		longClickRow(list, 2);
		choose("发短信");
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13700000000", sms.getDataString());
		// no number
		longClickRow(list, 3);
		choose("打电话");
		assertEquals("没有找到电话号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		longClickRow(list, 1);
		// Saving to contacts writes to the stub provider; the contact is then read back through
		// ContactManagerUtil.
		choose("存入手机通讯录");
		assertEquals("已存入通讯录", ShadowToast.getTextOfLatestToast());
		ContactManagerUtil contacts = new ContactManagerUtil(main);
		List<java.util.Map<String, String>> rows = contacts.getContactListData("");
		assertEquals("王五", rows.get(0).get("disPlayName"));
		UserCommand back = contacts.getContactUser(rows.get(0).get("contactId"));
		assertEquals(wang.getPhone(), back.getPhone());
		assertEquals(wang.getEmail(), back.getEmail());
		assertEquals("公司", back.getProfessional());
		// On read-back, the two street lines come back joined by a space in the first street
		// field.
		assertEquals("人民路1号 2楼", back.getHome_address().get(0).getStreet1());
		assertEquals("杭州", back.getHome_address().get(0).getCity());
	}
}
