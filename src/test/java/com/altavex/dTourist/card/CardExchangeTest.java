/*
 * Exchanges business cards with a TestPeer: a card selected in the card holder is sent after a
 * shake and an accepted match, and cards received from the peer are stored with their photos
 * fetched over HTTP. setUp registers a contacts stub provider, clears CardMainActivity's static
 * selection lists, turns Wi-Fi on, registers the businesses and starts an HttpServer on the peer's
 * address serving PEER_PHOTO at /head.jpg. peerCard builds the XML of a card pointing at that
 * server, and received reads, acks and parses the next card command. tearDown stops the file
 * server before closing the peer.
 */
package com.altavex.dTourist.card;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.view.View;
import android.widget.ListView;

import com.altavex.command.UserCommand;
import com.altavex.dTourist.AppHelper;
import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.R;
import com.altavex.dTourist.base.MatchDialog;
import com.altavex.dTourist.business.api.imp.CardBusiness;
import com.altavex.dTourist.card.activity.CardMainActivity;
import com.altavex.dTourist.card.db.DataManagersUtil;
import com.altavex.dTourist.card.util.CardFileUtil;
import com.altavex.flymsg.TestPeer;
import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.xmlobj.util.MsgHandler;
import com.sun.net.httpserver.HttpServer;

import contactsprovider.ContactsStubProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Cards sent to a matched peer on a shake and cards received from it; the peer is a TestPeer on 127.0.0.2. */
@RunWith(RobolectricTestRunner.class)
public class CardExchangeTest {
	/**
	 * Separator between business, type and payload inside command packets.
	 */
	static final String S2 = GlobalConstant.sLineStr2;
	static final byte[] PEER_PHOTO = { 1, 2, 3, 4, 5 };
	private TestPeer peer;
	private HttpServer peerFiles;

	@Before
	public void setUp() throws Exception {
		AppHelper.setUp();
		Robolectric.buildContentProvider(ContactsStubProvider.class).create(ContactsContract.AUTHORITY);
		CardFileUtil.PHOTO_DIR.mkdirs();
		// Both selection lists are static, so selections left by another test would otherwise be
		// sent.
		CardMainActivity.card_selected.clear();
		CardMainActivity.contact_selected.clear();
		AppHelper.wifi(true);
		ApplicationTo.getBusinessList(); // the home screen registers the businesses
		peer = new TestPeer("小王", "g", "DTOUCH");
		// The app's shake broadcast goes to the peer's address.
		GlobalVar.broadcastIp = TestPeer.IP;
		// the peer's own file server, where its card photo is fetched from
		peerFiles = HttpServer.create(new InetSocketAddress(TestPeer.IP, 0), 0);
		peerFiles.createContext("/head.jpg", ex -> {
			// The declared length equals the array size, so the client reads exactly these five
			// bytes.
			ex.sendResponseHeaders(200, PEER_PHOTO.length);
			ex.getResponseBody().write(PEER_PHOTO);
			ex.close();
		});
		peerFiles.start();
	}

	@After
	public void tearDown() {
		peerFiles.stop(0);
		peer.close();
		AppHelper.tearDown();
	}

	/** The peer's card as XML, its photo on the peer's file server. */
	private String peerCard(String photoName) {
		UserCommand u = CardTest.card("王五", "13600000000");
		// User id 7 lets the receiving test check that the sender's id is not kept.
		u.setUserId(7);
		u.setPhotoName(photoName);
		u.setPhotoUrl("http://" + TestPeer.IP + ":" + peerFiles.getAddress().getPort() + "/head.jpg");
		return MsgHandler.getInstance().getDocString(u);
	}

	/** The UserCommand in the next command packet the app sends the peer. */
	private UserCommand received() throws Exception {
		Command c = peer.receive(GlobalConstant.FLYMSG_SENDCOMMAND, 5000);
		peer.ack(c);
		// At most 3 parts, so separators inside the XML stay in the payload.
		String[] parts = c.getAdditional().split(S2, 3);
		assertEquals("com.altavex.card", parts[0]);
		assertEquals("card", parts[1]);
		return (UserCommand) MsgHandler.getInstance().getObject(parts[2]);
	}

	@Test
	public void selectedCardGoesToMatchedPeerAndPeersCardComesBack() throws Exception {
		File photo = new File(CardFileUtil.PHOTO_DIR, "IMG_1.jpg");
		Files.write(photo.toPath(), new byte[] { 9, 9 });
		UserCommand li = CardTest.card("李四", "13900000000");
		li.setPhotoName("IMG_1.jpg");
		long liId = CardTest.dao().insert(li);
		CardMainActivity main = CardTest.open("名片夹");
		ListView list = (ListView) main.findViewById(R.id.cardHorderList);
		// Swiping left enters select mode, and clicking row 1 selects the inserted card, whose id
		// lands in card_selected.
		CardTest.swipeLeft(list);
		CardTest.clickRow(list, 1);
		assertEquals(Arrays.asList(liId), CardMainActivity.card_selected);

		// shake: the app rocks as a sender of cards, the peer rocks back as a receiver
		AppHelper.shake();
		Command rock = peer.receive(GlobalConstant.FLYMSG_ROCKME, 3000);
		// The app's rock says sender true, business com.altavex.card, type card.
		assertTrue(rock.getAdditional().startsWith("true" + S2 + "com.altavex.card" + S2 + "card"));
		// The peer answers as a receiver of cards, which makes the two match.
		peer.sendRock(GlobalConstant.FLYMSG_ROCKME, false, "com.altavex.card", "card");
		MatchDialog d = ApplicationTo.mMatchDialog;
		ListView peers = (ListView) d.findViewById(R.id.dialogList);
		assertTrue(AppHelper.waitFor(() -> peers.getAdapter().getCount() == 1, 5000));
		// Sure accepts the listed peer and triggers sending the selected card.
		d.findViewById(R.id.dialog_sure).performClick();
		AppHelper.idle();

		UserCommand sent = received();
		assertEquals("李四", sent.getName());
		assertEquals(Arrays.asList("13900000000"), sent.getPhone());
		// The card goes out with user id 0, not its local id.
		assertEquals(0, sent.getUserId());
		// NO_PROXY keeps this direct fetch from the app's file server off any proxy configured for
		// the tour service stub.
		InputStream in = new URL(sent.getPhotoUrl()).openConnection(Proxy.NO_PROXY).getInputStream();
		assertArrayEquals(new byte[] { 9, 9 }, in.readAllBytes());
		in.close();
		// The selection is cleared once the card is sent.
		assertTrue(CardMainActivity.card_selected.isEmpty());

		// the peer's card, whose photo name clashes with ours: stored under a new photo name
		peer.sendCommand("com.altavex.card", "card", peerCard("IMG_1.jpg"));
		// Storing a received card restarts the card holder on its card page.
		assertTrue(AppHelper.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals("名片夹", again.getStringExtra("currentPage"));
		// Index 1 because the local card was inserted first.
		UserCommand wang = CardTest.dao().getAllUser().get(1);
		assertEquals("王五", wang.getName());
		// The peer's id and clashing photo name are replaced, its photo is stored under the new
		// name, and the local file keeps its bytes.
		assertNotEquals(7, wang.getUserId());
		assertNotEquals("IMG_1.jpg", wang.getPhotoName());
		assertArrayEquals(PEER_PHOTO, Files.readAllBytes(CardFileUtil.getPhotoFileByName(wang.getPhotoName()).toPath()));
		assertArrayEquals(new byte[] { 9, 9 }, Files.readAllBytes(photo.toPath()));
		CardMainActivity holder = Robolectric.buildActivity(CardMainActivity.class, again).setup().get();
		AppHelper.idle();
		assertEquals(Arrays.asList("李四", "王五"), CardTest.names((ListView) holder.findViewById(R.id.cardHorderList)));
		CardTest.swipeLeft(list); // leaves select mode
	}

	@Test
	public void matchDialogClosesWithTheCardScreen() throws Exception {
		Intent i = new Intent(AppHelper.app(), CardMainActivity.class).putExtra("currentPage", "名片夹");
		org.robolectric.android.controller.ActivityController<CardMainActivity> c = Robolectric.buildActivity(CardMainActivity.class, i).setup();
		AppHelper.shake();
		MatchDialog d = ApplicationTo.mMatchDialog;
		// the screen turns while shaking: the card holder is built anew
		c.pause().stop().destroy();
		assertFalse(d.isShowing());
		CardTest.open("名片夹");
		// Shaking again only after the first round's isRock clears.
		assertTrue(AppHelper.waitFor(() -> !com.altavex.flymsg.helper.RockDeviceHelper.isRock, 5000));
		AppHelper.shake();
		assertNotSame(d, ApplicationTo.mMatchDialog);
		assertTrue(ApplicationTo.mMatchDialog.isShowing());
	}

	@Test
	public void shakingAgainOverTheListedPeerListsItAfresh() throws Exception {
		CardTest.open("名片夹");
		// Two rounds: the second checks that the peer listed by the first is listed once, not
		// twice.
		for (int i = 0; i < 2; i++) {
			// the second shake comes while the peer of the first is still listed
			AppHelper.shake();
			assertNotNull(peer.receive(GlobalConstant.FLYMSG_ROCKME, 3000));
			peer.sendRock(GlobalConstant.FLYMSG_ROCKME, true, "com.altavex.card", "card");
			MatchDialog d = ApplicationTo.mMatchDialog;
			ListView peers = (ListView) d.findViewById(R.id.dialogList);
			View sure = d.findViewById(R.id.dialog_sure);
			assertTrue(AppHelper.waitFor(() -> MatchDialog.isMatched && peers.getChildCount() == 1 && sure.isShown(), 5000));
			// Sleeping and idling let any late duplicate update land before the counts are
			// checked.
			Thread.sleep(100);
			AppHelper.idle();
			assertEquals(1, peers.getAdapter().getCount());
			assertEquals(1, d.getMatchedList().size());
			assertTrue(sure.isShown());
		}
	}

	@Test
	public void myCardAndSelectedContactsAreSentAsCards() throws Exception {
		UserCommand mine = CardTest.card("我");
		mine.setUserId(CardTest.MY_CARD);
		CardTest.dao().insert(mine);
		long zhao = CardTest.addContact("赵六", "13700000000");
		ContentValues org = new ContentValues();
		org.put(ContactsContract.Data.RAW_CONTACT_ID, zhao);
		org.put(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
		org.put(Organization.COMPANY, "公司");
		org.put(Organization.TITLE, "经理");
		AppHelper.app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, org);
		CardMainActivity main = CardTest.open("我的名片");
		// On the 我的名片 page the user's own card, stored under MY_CARD, is sent.
		main.sendCommands(new String[] { TestPeer.IP });
		assertEquals("我", received().getName());

		CardMainActivity.currentPage = "通讯录";
		CardMainActivity.contact_selected.add(zhao);
		// Two targets including the app's own address; only the packet reaching the peer is read.
		main.sendCommands(new String[] { TestPeer.IP, "127.0.0.1" });
		UserCommand contact = received();
		assertEquals("赵六", contact.getName());
		assertEquals(Arrays.asList("13700000000"), contact.getPhone());
		// Company and title from the organization row are joined with a space.
		assertEquals("公司 经理", contact.getProfessional());
		assertTrue(CardMainActivity.contact_selected.isEmpty());
	}

	@Test
	public void cardsArrivingTogetherAreStoredOneAfterAnother() throws Exception {
		// the first card's photo comes slowly
		CountDownLatch slow = new CountDownLatch(1);
		peerFiles.createContext("/slow.jpg", ex -> {
			try {
				// The handler holds its response up to 10 seconds, until the latch opens.
				slow.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(200, PEER_PHOTO.length);
			ex.getResponseBody().write(PEER_PHOTO);
			ex.close();
		});
		CardMainActivity main = CardTest.open("我的名片");
		AppHelper.match(peer, false, "com.altavex.card", "card", () -> {});
		try {
			peer.sendCommand("com.altavex.card", "card", peerCard("a.jpg").replace("/head.jpg", "/slow.jpg"));
			peer.sendCommand("com.altavex.card", "card", peerCard("b.jpg"));
			// the card holder is not shown before the first card's photo is in
			assertFalse(AppHelper.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 2000));
		} finally {
			// countDown in finally so the handler never blocks past the test, even when the
			// assertion fails.
			slow.countDown();
		}
		assertTrue(AppHelper.waitFor(() -> CardTest.dao().getAllUser().size() == 2
				&& shadowOf(main).peekNextStartedActivity() != null, 5000));
		assertEquals("名片夹", shadowOf(main).getNextStartedActivity().getStringExtra("currentPage"));
		List<UserCommand> cards = CardTest.dao().getAllUser();
		// Cards are stored in arrival order despite the slow first photo.
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), Arrays.asList(cards.get(0).getPhotoName(), cards.get(1).getPhotoName()));
		assertArrayEquals(PEER_PHOTO, Files.readAllBytes(CardFileUtil.getPhotoFileByName("a.jpg").toPath()));
	}

	@Test
	public void cardQueuedWhileAwayIsStoredWhenTheCardButtonIsTapped() throws Exception {
		// A card queued by type while the card business was not in front.
		ApplicationTo.getMessageList("card").add(peerCard(""));
		CardBusiness business = new CardBusiness();
		business.init(AppHelper.app());
		business.onClickBusinessButton();
		// Tapping the card button drains the queue and opens the card holder, which then stores
		// the card.
		assertTrue(ApplicationTo.getMessageList("card").isEmpty());
		Intent open = shadowOf(AppHelper.app()).getNextStartedActivity();
		CardMainActivity main = Robolectric.buildActivity(CardMainActivity.class, open).setup().get();
		assertTrue(AppHelper.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
		assertEquals("名片夹", shadowOf(main).getNextStartedActivity().getStringExtra("currentPage"));
		assertEquals("王五", CardTest.dao().getAllUser().get(0).getName());
	}

	@Test
	public void receiveFailsWhenTheCardCannotBeStored() throws Exception {
		CardMainActivity main = CardTest.open("我的名片");
		// Dropping the user table makes storing the received card fail.
		new DataManagersUtil(main, null, null, 1).getWritableDatabase().execSQL("DROP TABLE " + DataManagersUtil.userTableName);
		CardBusiness business = new CardBusiness();
		business.init(main);
		business.receiveCommand(peerCard(""));
		assertTrue(AppHelper.waitFor(() -> "接收名片失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// On failure the card holder is not restarted.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
