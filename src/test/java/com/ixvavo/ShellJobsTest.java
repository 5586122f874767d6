package com.ixvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.jxmpp.jid.impl.JidCreate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixvavo.model.UserModel;
import com.ixvavo.service.UpdateService;
import com.ixvavo.ui.common.CommonSingle;
import com.ixvavo.ui.guider.GuiderMainActivity;
import com.ixvavo.ui.login.LoginActivity;
import com.ixvavo.stub.BackendServer;
import com.ixvavo.stub.Store;
import com.ixvavo.ui.mine.MineMainActivity;
import com.ixvavo.ui.mine.SettingMyContactsActivity;
import com.ixvavo.ui.mine.SettingUserEditActivity;
import com.ixvavo.ui.msg.MsgMainActivity;
import com.ixvavo.ui.msg.MsgNoticeListActivity;
import com.yj.chat.Constants;
import com.yj.chat.ui.ChatActivity;
import com.yj.chat.GlobalData;
import com.yj.common.AppSingleton;
import com.yj.main.MainActivity;
import com.yj.main.SplashActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;
import com.yj.widget.wheel.WheelView;

/**
 * The shell's jobs as a user runs them from the app's start, against the backend and chat server stand-ins: the
 * splash of a logged-in user, the mine tab and its login, the profile, contacts, notices, the messages tab, pushes
 * and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	/**
	 * Four splash starts in turn: a normal one, one with low storage, one destroyed during its
	 * wait, and one with a login the backend does not know.
	 */
	@Test
	public void splashChecksALoggedInUsersAccessIdThenOpensTheMainScreen() throws Exception {
		TestHost.backend();
		TestHost.mountStorage();
		// The returned `u_id` is saved as the login, and `u_access_id` is what the splash must
		// store later.
		JSONObject alice = TestHost.post("/api/user/register20",
				"name=Alice&email=alice.splash@example.org&password=alice123").getJSONObject("data");
		UserModel before = new UserModel();
		before.setU_id(alice.getString("u_id"));
		before.setU_password("alice123");
		// Only the id and password are saved, so the name checked afterwards must come from the
		// backend's reply.
		SharedPreferenesManager.saveLogin(before);
		SharedPreferenesManager.saveVlaueByKey("isfirstopen", GlobalData.APP_VERSION);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// (the reply is handled even when memory is collected while it is on its way)
		assertTrue(TestHost.idleUntil(() -> {
			System.gc();
			// `accessid` is empty in this test's storage until the reply is saved, so a non-empty
			// value marks the reply as handled.
			return !SharedPreferenesManager.getVlaueByKey("accessid").isEmpty();
		}, 10000));
		TestHost.idle(3100);
		// Takes the `MainActivity` the splash started after the idle of more than three seconds.
		TestHost.follow(splash, MainActivity.class);
		assertEquals(alice.getString("u_access_id"), SharedPreferenesManager.getVlaueByKey("accessid"));
		assertEquals("Alice", SharedPreferenesManager.getCurrentLogin().getU_name());
		// the chat login of the next start needs the password kept
		assertEquals("alice123", SharedPreferenesManager.getCurrentLogin().getU_password());

		// under 10 MB free: the warning; ignoring it goes on, and the access id is checked still
		SharedPreferenesManager.saveLogin(before);
		// Shrinks the shadowed external storage stats so the free-space check finds too little
		// room.
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 100, 100);
		SplashActivity low = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestHost.idle(10);
		// The warning is a `PopupWindow`, found as the application's latest one; its above button
		// closes it and lets the splash continue.
		android.widget.PopupWindow warning = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		warning.getContentView().findViewById(R.id.common_button_above).performClick();
		assertTrue(!warning.isShowing());
		assertTrue(TestHost.idleUntil(() -> !SharedPreferenesManager.getVlaueByKey("accessid").isEmpty(), 10000));
		TestHost.idle(3100);
		TestHost.follow(low, MainActivity.class);
		// Restores the mounted storage for the parts after this one.
		TestHost.mountStorage();

		// backed out of during its wait: nothing opens after it
		org.robolectric.android.controller.ActivityController<SplashActivity> left = Robolectric
				.buildActivity(SplashActivity.class).setup();
		left.get().finish();
		left.pause().stop().destroy();
		TestHost.idle(3100);
		// Idled past the splash's wait, so a null here shows the delayed start was dropped.
		assertEquals(null, shadowOf(left.get()).getNextStartedActivity());

		// a saved login the backend doesn't know gets no access id: the splash waits 5 s more, then gives up
		UserModel gone = new UserModel();
		gone.setU_id("999999999999");
		SharedPreferenesManager.saveLogin(gone);
		SplashActivity stuck = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The condition is never true, so this only idles the full 1000 ms; with the 8100 ms after
		// it, the total of 9100 ms covers the extra wait.
		TestHost.idleUntil(() -> false, 1000);
		TestHost.idle(8100);
		assertTrue(stuck.isFinishing());
		assertEquals("网络环境较差,请在网络环境较好时初始化本应用", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(stuck).getNextStartedActivity());
	}

	@Test
	public void logInFromTheMineTabThenAChatMessageArrivesInTheMessagesTab() throws Exception {
		TestHost.backend();
		TestHost.mountStorage();
		JSONObject bob = TestHost.post("/api/user/register20", "name=Bob&email=bob.mine@example.org&password=bob12345")
				.getJSONObject("data");
		TestHost.post("/api/user/register20", "name=Mina&email=mina.mine@example.org&password=mina1234");
		// Extra `to` = 4 opens the mine tab, whose activity is the manager's current one.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("to", 4)).setup().get();
		MineMainActivity mine = (MineMainActivity) main.getLocalActivityManager().getCurrentActivity();

		mine.findViewById(R.id.mine_login).performClick();
		// The login screen is started for result by the host rather than by the tab, so the
		// request is read from `main` and the screen is built from its intent.
		ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
		TestHost.type(login, R.id.et_email, "mina.mine@example.org");
		TestHost.type(login, R.id.et_password, "mina1234");
		login.findViewById(R.id.btn_login).performClick();
		// Login finishes after the backend reply; `returnToTab` then hands the result to the mine
		// tab so it refreshes.
		assertTrue(TestHost.idleUntil(login::isFinishing, 10000));
		returnToTab(main, "mine", toLogin, login);
		UserModel me = SharedPreferenesManager.getCurrentLogin();
		// After login the push alias is the user id.
		assertEquals(me.getU_id(), JPushInterface.sAlias);
		assertEquals("Mina", ((TextView) mine.findViewById(R.id.mine_name)).getText().toString());
		assertTrue(mine.findViewById(R.id.mine_avatar).isShown());
		mine.findViewById(R.id.mine_page).performClick();
		assertEquals(me.getU_id(), shadowOf(main).getNextStartedActivity().getStringExtra(CommonSingle.EXTRA_U_ID));

		// the login started the chat connection: Bob's message reaches this user (the host plays its sound)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// A second XMPP client logs in as the sender over plain TCP on the local chat server; each
		// message carries a `fromName` property.
		XMPPTCPConnection chat = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(Constants.XMPP_DOMAIN).setHost("127.0.0.1").setPort(5222)
				.setSecurityMode(SecurityMode.disabled).build());
		chat.connect().login(bob.getString("u_id"), "bob12345");
		// The badge starts at a known 2 from notices, so a different text shows the chat messages
		// were counted as well.
		AppSingleton.unreadNoticeCount = 2;
		for (String text : new String[] { "你好", "明天见" }) {
			MessageBuilder mb = StanzaBuilder.buildMessage().to(JidCreate.entityBareFrom(me.getU_id() + "@"
					+ Constants.XMPP_DOMAIN)).ofType(Message.Type.chat).setBody(text);
			JivePropertiesManager.addProperty(mb, "fromName", "Bob");
			chat.sendStanza(mb.build());
		}
		// Child 3 of the tab bar is the messages tab; its badge lives inside it.
		TextView tabBadge = (TextView) ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3)
				.findViewById(R.id.main_tab_badge);
		assertTrue(TestHost.idleUntil(() -> tabBadge.isShown() && !tabBadge.getText().toString().equals("2"), 15000));
		chat.disconnect();

		// the messages tab: the notice entries with the unread notice count, the conversation with its unread count
		((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
		MsgMainActivity msg = (MsgMainActivity) main.getLocalActivityManager().getCurrentActivity();
		assertEquals("2", ((TextView) msg.findViewById(R.id.msg_notice_count)).getText().toString());
		ListView threads = (ListView) msg.findViewById(R.id.threads_lv);
		// A single conversation row whose badge counts both messages; it shows the sender's
		// `fromName` and the last body sent.
		assertTrue(TestHost.idleUntil(() -> threads.getAdapter().getCount() == 1 && "2".equals(
				text(threads.getAdapter().getView(0, null, threads), R.id.conversation_badge)), 15000));
		View row = threads.getAdapter().getView(0, null, threads);
		assertEquals("Bob", text(row, R.id.conversation_chat_to_name));
		assertEquals("明天见", text(row, R.id.conversation_text));
	}

	@Test
	public void editTheProfileFromTheMineTab() throws Exception {
		// The backend is kept so its `Store` can be watched for uploaded avatar files.
		BackendServer backend = TestHost.backend();
		TestHost.mountStorage();
		UserModel me = TestHost.loginAs("Ed", "ed.profile@example.org", "ed123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("to", 4)).setup().get();
		MineMainActivity mine = (MineMainActivity) main.getLocalActivityManager().getCurrentActivity();
		mine.findViewById(R.id.mine_edit).performClick();
		ShadowActivity.IntentForResult toEdit = shadowOf(main).getNextStartedActivityForResult();
		SettingUserEditActivity edit = Robolectric.buildActivity(SettingUserEditActivity.class, toEdit.intent).setup()
				.get();
		TextView gender = (TextView) edit.findViewById(R.id.btnGender).findViewById(R.id.right_txt_1);
		// Waits for the editor's profile load; a user made by `loginAs` starts with these gender
		// and city values.
		assertTrue(TestHost.idleUntil(() -> "男".equals(gender.getText().toString()), 10000));
		TextView address = (TextView) edit.findViewById(R.id.btnAddress).findViewById(R.id.right_txt_1);
		assertEquals("北京市", address.getText().toString());

		// avatar from the gallery (cropped there), then from the camera (cropped by the crop screen)
		java.util.Set<String> before = new java.util.HashSet<String>();
		synchronized (backend.store) {
			before.addAll(backend.store.files.keySet());
		}
		edit.findViewById(R.id.btnUserIcon).performClick();
		// Item 1 is the gallery; its result carries a 200×200 bitmap in `data`, taken as already
		// cropped.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		assertTrue(TestHost.idleUntil(() -> newAvatars(backend, before).size() == 1, 10000));
		synchronized (backend.store) {
			// Adds the first avatar to the snapshot, so the camera's upload is the only new key
			// afterwards.
			before.addAll(backend.store.files.keySet());
		}
		edit.findViewById(R.id.btnUserIcon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		android.net.Uri photo = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// No camera runs, so the test writes the photo at the `EXTRA_OUTPUT` location; the editor
		// then starts the crop intent, whose output the test also writes.
		writeJpeg(photo, 640, 480);
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		writeJpeg(crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), 200, 200);
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertTrue(TestHost.idleUntil(() -> newAvatars(backend, before).size() == 1, 10000));
		String avatar = newAvatars(backend, before).get(0);

		// name, gender, birthday and city on the wheels, signature; an empty name and a long signature are refused
		edit.findViewById(R.id.btnNickName).performClick();
		// A name of only a space is refused with a toast.
		TestHost.type(edit, R.id.right_txt_edit, " ");
		edit.findViewById(R.id.btn_next).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		TestHost.type(edit, R.id.right_txt_edit, "Eddie");
		edit.findViewById(R.id.btnGender).performClick();
		// Gender item 1; the backend later reports `u_gender` "2", and the editor shows that label
		// again.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		edit.findViewById(R.id.btnAge).performClick();
		// Each wheel starts at its first item: 90 steps from 1900 gives 1990, 4 steps from January
		// gives May, and 2 steps from day 1 gives day 3, which yields the `1990/05/03` checked
		// below.
		scrollWheel(inWindows(edit, R.id.guider_age_year), 1990 - 1900);
		scrollWheel(inWindows(edit, R.id.guider_age_month), 4);
		scrollWheel(inWindows(edit, R.id.guider_age_day), 2);
		edit.findViewById(R.id.btnAddress).performClick();
		// Opens the outside choice; moving the state wheel and the city wheel one step each picks
		// the city asserted next.
		inWindows(edit, R.id.guider_service_out).performClick();
		scrollWheel(inWindows(edit, R.id.guider_service_state_wv), 1);
		scrollWheel(inWindows(edit, R.id.guider_service_city_wv), 1);
		assertEquals("清迈", address.getText().toString());
		edit.findViewById(R.id.btnSign).performClick();
		// 22 characters, which is too long and is refused with the toast asserted as it stands.
		TestHost.type(edit, R.id.signedittext, "一二三四五六七八九十一二三四五六七八九十一二");
		edit.findViewById(R.id.btn_next).performClick();
		assertEquals("昵称不能超过28个汉字，64个字符", ShadowToast.getTextOfLatestToast());
		TestHost.type(edit, R.id.signedittext, "走遍天下");
		edit.findViewById(R.id.btn_next).performClick();
		// Saving finishes the editor after the backend reply; `returnToTab` then lets the mine tab
		// refresh.
		assertTrue(TestHost.idleUntil(edit::isFinishing, 10000));
		returnToTab(main, "mine", toEdit, edit);

		// the tab and user/view show the new values; the editor shows them again
		assertEquals("Eddie", ((TextView) mine.findViewById(R.id.mine_name)).getText().toString());
		assertEquals("走遍天下", ((TextView) mine.findViewById(R.id.mine_sign)).getText().toString());
		ImageView shown = (ImageView) mine.findViewById(R.id.mine_avatar);
		// The avatar counts as loaded once the drawable is Picasso's.
		assertTrue(TestHost.idleUntil(() -> shown.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"), 10000));
		JSONObject viewed = TestHost.post("/api/user/view", "uid=" + me.getU_id()).getJSONObject("data");
		assertEquals("Eddie", viewed.getString("u_name"));
		assertEquals("2", viewed.getString("u_gender"));
		assertEquals("清迈", viewed.getString("u_location_name"));
		assertEquals(avatar, viewed.getString("u_avatar_path_qn"));
		// The backend keeps the birthday as a timestamp, which `TimeStamp2Date` turns back into
		// the picked date.
		assertEquals("1990/05/03", com.yj.util.DateTimeUtil.TimeStamp2Date(viewed.getString("u_birthday")));
		// the saved login keeps the password the chat client logs in with
		assertEquals("ed123456", SharedPreferenesManager.getCurrentLogin().getU_password());
		// A fresh editor with no intent loads the saved profile; the age expectation comes from
		// the same `getAge` call, so it follows today's date.
		SettingUserEditActivity again = Robolectric.buildActivity(SettingUserEditActivity.class).setup().get();
		TextView age = (TextView) again.findViewById(R.id.btnAge).findViewById(R.id.right_txt_1);
		assertTrue(TestHost.idleUntil(() -> age.getText().length() > 0, 10000));
		assertEquals(com.yj.util.DateUtils.getAge("1990/05/03", "岁"), age.getText().toString());
		assertEquals("女", ((TextView) again.findViewById(R.id.btnGender).findViewById(R.id.right_txt_1)).getText()
				.toString());
	}

	@Test
	public void contactsListFollowsBothWaysSearchAndOpenRows() throws Exception {
		TestHost.backend();
		TestHost.mountStorage();
		String amy = register("Amy", "amy.contacts@example.org"), ben = register("Ben", "ben.contacts@example.org"),
				cat = register("Cat", "cat.contacts@example.org");
		UserModel me = TestHost.loginAs("Cora", "cora.contacts@example.org", "cora1234");
		// Each pair adds a follow from uid1 to uid2: the user follows two, two follow the user,
		// and only the second is both ways. That gives the counts 2, 2 and 1.
		for (String[] f : new String[][] { { me.getU_id(), amy }, { me.getU_id(), ben }, { ben, me.getU_id() },
				{ cat, me.getU_id() } }) {
			TestHost.post("/api/contact/add", "uid1=" + f[0] + "&uid2=" + f[1]);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("to", 4)).setup().get();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.mine_contacts).performClick();
		SettingMyContactsActivity contacts = TestHost.follow(main, SettingMyContactsActivity.class);
		// The list holds a header row, a search row, the secretary row, the users and a footer
		// row; `names` drops the first two and the last.
		ListView list = (ListView) contacts.findViewById(R.id.pull_refresh_list);
		TextView title = (TextView) contacts.findViewById(R.id.title);
		assertTrue(TestHost.idleUntil(() -> "关注(2)".equals(title.getText().toString()), 10000));
		assertEquals(java.util.Arrays.asList("无期小秘书", "Ben", "Amy"), names(list));
		// Each pair is the popup entry's view id and its type; after the fans entry and then the
		// friends entry, the list is left showing friends.
		for (int[] type : new int[][] { { R.id.myfensi, 3 }, { R.id.myhaoyou, 1 } }) {
			title.performClick();
			inWindows(contacts, type[0]).performClick();
			String expected = type[1] == 3 ? "粉丝(2)" : "好友(1)";
			assertTrue(TestHost.idleUntil(() -> expected.equals(title.getText().toString()), 10000));
		}
		assertEquals(java.util.Arrays.asList("无期小秘书", "Ben"), names(list));
		// Row 2 is the secretary and row 3 is the mutual contact.
		tapRow(list, 2); // the secretary has no page
		assertEquals(null, shadowOf(contacts).getNextStartedActivity());
		tapRow(list, 3);
		Intent page = shadowOf(contacts).getNextStartedActivity();
		assertEquals(CommonSingle.class.getName(), page.getComponent().getClassName());
		assertEquals(ben, page.getStringExtra("uId"));

		// the search (Enter in the search row) reopens the list with the keyword
		EditText search = (EditText) list.getAdapter().getView(1, null, list).findViewById(R.id.searchText);
		search.setText("am");
		pressEnter(search);
		// The search starts a new contacts screen carrying the keyword instead of filtering the
		// current one.
		SettingMyContactsActivity found = TestHost.follow(contacts, SettingMyContactsActivity.class);
		ListView foundList = (ListView) found.findViewById(R.id.pull_refresh_list);
		assertTrue(TestHost.idleUntil(() -> names(foundList).equals(java.util.Arrays.asList("无期小秘书", "Amy")), 10000));
		// the keyboard's search key searches too
		EditText again = (EditText) foundList.getAdapter().getView(1, null, foundList).findViewById(R.id.searchText);
		again.setText("ben");
		again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView benList = (ListView) TestHost.follow(found, SettingMyContactsActivity.class).findViewById(R.id.pull_refresh_list);
		assertTrue(TestHost.idleUntil(() -> names(benList).equals(java.util.Arrays.asList("无期小秘书", "Ben")), 10000));

		// the messages tab's contacts open chats, after a search too
		((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.btn_next).performClick();
		SettingMyContactsActivity chatContacts = TestHost.follow(main, SettingMyContactsActivity.class);
		ListView chatList = (ListView) chatContacts.findViewById(R.id.pull_refresh_list);
		assertTrue(TestHost.idleUntil(() -> names(chatList).size() == 3, 10000));
		tapRow(chatList, 2);
		// Tapping the secretary row opens a chat with the uid "3", asserted as it stands.
		assertEquals("3", shadowOf(chatContacts).getNextStartedActivity().getStringExtra(ChatActivity.EXTRA_KEY_UID));
		EditText chatSearch = (EditText) chatList.getAdapter().getView(1, null, chatList).findViewById(R.id.searchText);
		chatSearch.setText("ben");
		pressEnter(chatSearch);
		SettingMyContactsActivity chatFound = TestHost.follow(chatContacts, SettingMyContactsActivity.class);
		ListView chatFoundList = (ListView) chatFound.findViewById(R.id.pull_refresh_list);
		assertTrue(TestHost.idleUntil(() -> names(chatFoundList).equals(java.util.Arrays.asList("无期小秘书", "Ben")), 10000));
		tapRow(chatFoundList, 3);
		Intent chat = shadowOf(chatFound).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ben, chat.getStringExtra(ChatActivity.EXTRA_KEY_UID));
		assertEquals("Ben", chat.getStringExtra(ChatActivity.EXTRA_KEY_UNAME));
	}

	@Test
	public void noticesPageThenATapReadsAndOpensOneAndReadAllAndClearReachTheBackend() throws Exception {
		// The `Store` is used directly to add notices and to check their read flags.
		Store store = TestHost.backend().store;
		TestHost.mountStorage();
		String pat = register("Pat", "pat.notices@example.org");
		UserModel me = TestHost.loginAs("Nia", "nia.notices@example.org", "nia12345");
		String[] types = { "10", "11", "12", "13", "14" };
		synchronized (store) {
			// One type-1 partner notice and 21 comment notices. Type is `types[i % 5]`, so "评论19"
			// gets "14" and "评论15" gets "10", and each target is "t" plus i.
			store.addNotice(me.getU_id(), "1", pat, "Pat 想和你结伴", "");
			for (int i = 0; i < 21; i++) {
				store.addNotice(me.getU_id(), types[i % 5], pat, "评论" + i, "t" + i);
			}
		}
		// Each of the five taps below lowers this count, so it must reach 2 - 5 = -3.
		AppSingleton.unreadNoticeCount = 2;
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("to", 3)).setup().get();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.msg_comment_notice).performClick();
		MsgNoticeListActivity comments = TestHost.follow(main, MsgNoticeListActivity.class);
		ListView list = (ListView) comments.findViewById(R.id.notice_lv);
		// The first page shows 20 of the 21 comments plus a header and a footer, 22 rows, newest
		// in row 1; the footer loads the last one, giving 23 rows.
		assertTrue(TestHost.idleUntil(() -> list.getAdapter().getCount() == 1 + 20 + 1, 10000));
		assertEquals("评论20", text(list.getAdapter().getView(1, null, list), R.id.item_msg_body));
		list.getAdapter().getView(21, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(TestHost.idleUntil(() -> list.getAdapter().getCount() == 1 + 21 + 1, 10000));
		assertEquals("评论0", text(list.getAdapter().getView(21, null, list), R.id.item_msg_body));

		// each comment type opens its target, and the tap marks it read
		String[][] targets = { { "评论19", "com.ixvavo.ui.common.CommonCommentActivity", "gupId", "1" },
				{ "评论18", "com.ixvavo.ui.guider.GuiderSingleActivity", "uId", "0" },
				{ "评论17", "com.ixvavo.ui.travel.TravelShowActivity", "mt_id", "0" },
				{ "评论16", "com.ixvavo.ui.common.CommonCommentActivity", "gupId", "2" },
				{ "评论15", "com.ixvavo.ui.group.TopicActivity", "tId", "0" } };
		for (int i = 0; i < targets.length; i++) {
			tapRow(list, 2 + i);
			Intent opened = shadowOf(comments).getNextStartedActivity();
			assertEquals(targets[i][1], opened.getComponent().getClassName());
			// The number after the two-character prefix forms the target: "评论19" gives "t19".
			assertEquals("t" + targets[i][0].substring(2), opened.getStringExtra(targets[i][2]));
			assertEquals(Integer.parseInt(targets[i][3]), opened.getIntExtra("from", 0));
		}
		assertTrue(TestHost.idleUntil(() -> AppSingleton.unreadNoticeCount == 2 - 5, 10000));
		assertEquals("1", notice(store, "评论19").get("n_isread"));
		// Row 2 was tapped, so its unread mark is gone; row 1 was never tapped and keeps it.
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.item_read_status)
				.getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.item_read_status)
				.getVisibility());

		// clear, after the confirmation
		comments.findViewById(R.id.btn_next).performClick();
		android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getWindow().findViewById(R.id.delete).performClick();
		// After confirming, only the header and footer remain, and the store holds no comment
		// notices.
		assertTrue(TestHost.idleUntil(() -> list.getAdapter().getCount() == 2, 10000));
		assertEquals(null, notice(store, "评论0"));

		// the partner notices: a tap opens the partner; back reads all and returns to the messages tab
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.msg_partner_notice).performClick();
		MsgNoticeListActivity partners = TestHost.follow(main, MsgNoticeListActivity.class);
		ListView partnerList = (ListView) partners.findViewById(R.id.notice_lv);
		// Header, the single partner notice and footer.
		assertTrue(TestHost.idleUntil(() -> partnerList.getAdapter().getCount() == 3, 10000));
		assertEquals("约伴通知", ((TextView) partners.findViewById(R.id.title)).getText().toString());
		tapRow(partnerList, 1);
		assertEquals(pat, shadowOf(partners).getNextStartedActivity().getStringExtra("uId"));
		// Back reopens the host on tab 3 and marks every partner notice read on the backend.
		partners.findViewById(R.id.btn_pre).performClick();
		assertEquals(3, TestHost.follow(partners, MainActivity.class).getCurrentTab());
		assertTrue(TestHost.idleUntil(() -> "1".equals(notice(store, "Pat 想和你结伴").get("n_isread")), 10000));
	}

	@Test
	public void pushesCountTowardsTheMessagesTabAndOpenTheScreensTheyNameWhenTapped() throws Exception {
		TestHost.backend();
		TestHost.mountStorage();
		TestHost.loginAs("Pia", "pia.push@example.org", "pia12345");
		// Starts from 0, so the first push shows 1.
		AppSingleton.unreadNoticeCount = 0;
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("to", 3)).setup().get();
		// With the messages tab shown, the push raises that tab's notice count. After a switch to
		// tab 4, the next push shows on the tab bar badge instead, as 2.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
		TextView noticeCount = (TextView) main.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.msg_notice_count);
		assertTrue(TestHost.idleUntil(() -> noticeCount.isShown() && "1".equals(noticeCount.getText().toString()), 5000));
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab_bar);
		tabs.getChildAt(4).performClick();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
		TextView tabBadge = (TextView) tabs.getChildAt(3).findViewById(R.id.main_tab_badge);
		assertTrue(TestHost.idleUntil(() -> tabBadge.isShown() && "2".equals(tabBadge.getText().toString()), 5000));

		// Each route is the push type, the expected screen's simple name, the extra to read and
		// its expected value; the push key `k` ends up in that value.
		String[][] routes = { { "line_type", "TravelGoodsActivity", "url", "http://wap.travelapp.example/wap/travel_bargain/index?tb_type=k" },
				{ "line_detail", "TravelGoodsActivity", "url", "http://wap.travelapp.example/wap/travel_bargain/travel_view?t_id=k" },
				{ "guide_mainpage", "GuiderSingleActivity", "uId", "k" }, { "topic_detail", "TopicActivity", "tId", "k" },
				{ "ht_help", "TravelListActivity", "KeyType", "mt_ask_for_help" },
				{ "ht_car", "TravelListActivity", "KeyType", "mt_car_for_help" },
				{ "ht_residence", "TravelListActivity", "KeyType", "mt_hotel_for_help" },
				{ "ht_price", "TravelListActivity", "KeyType", "mt_buy_for_help" },
				{ "ht_postcard", "TravelListActivity", "KeyType", "mt_postcard" },
				{ "ht_buy", "TravelListActivity", "KeyType", "mt_shopping" },
				{ "ht_souvenir", "TravelListActivity", "KeyType", "mt_souvenir" },
				{ "ht_detail", "TravelShowActivity", "mt_id", "k" }, { "user_detail", "CommonSingle", "uId", "k" },
				{ "partner", "MsgNoticeListActivity", "type", "1" },
				{ "comment", "MsgNoticeListActivity", "type", "10|11|12|13|14" } };
		for (String[] r : routes) {
			Intent opened = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"" + r[0] + "\",\"key\":\"k\"}");
			// The regex strips the package from the short class name; the route type serves as the
			// failure message.
			assertEquals(r[0], r[1], opened.getComponent().getShortClassName().replaceAll(".*\\.", ""));
			assertEquals(r[0], r[3], opened.getStringExtra(r[2]));
		}
		// Type `im` opens the host on tab 3, and a push with no type opens the host itself.
		assertEquals(3, push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"im\"}").getIntExtra("to", -1));
		assertEquals(main.getClass().getName(), push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"key\":\"k\"}")
				.getComponent().getClassName());
		// Opening a push records the `msg-1` id that `push` puts in every broadcast.
		assertTrue(JPushInterface.sOpenedMsgIds.contains("msg-1"));

		// a guide search opens the guide tab with the push's area, service type and order
		Intent search = push(JPushInterface.ACTION_NOTIFICATION_OPENED,
				"{\"type\":\"guide_search\",\"arCode\":53,\"sType\":2,\"order\":0}");
		// The push yields a `MainActivity` intent; building it shows the guide tab receiving the
		// area, service type and order. The default of 1 proves the 0 came from the extra.
		MainActivity searched = Robolectric.buildActivity(MainActivity.class, search).setup().get();
		Intent guideTab = searched.getLocalActivityManager().getCurrentActivity().getIntent();
		assertEquals(53, guideTab.getIntExtra(GuiderMainActivity.EXTRA_LOCAL, 0));
		assertEquals(2, guideTab.getIntExtra(GuiderMainActivity.EXTRA_SERVERTYPE, 0));
		assertEquals(0, guideTab.getIntExtra(GuiderMainActivity.EXTRA_ORDER, 1));

		// logged out, any opened push lands on the main screen
		SharedPreferenesManager.saveLogin(new UserModel());
		assertEquals(main.getClass().getName(), push(JPushInterface.ACTION_NOTIFICATION_OPENED,
				"{\"type\":\"user_detail\",\"key\":\"k\"}").getComponent().getClassName());
	}

	@Test
	public void aNewerVersionOffersTheUpdateWhichDownloadsOrIsIgnored() throws Exception {
		Store store = TestHost.backend().store;
		TestHost.mountStorage();
		// The apk bytes are stored under the path the update address points at, and the version is
		// set above the app's own.
		byte[] apk = "a newer app".getBytes("UTF-8");
		synchronized (store) {
			store.files.put("download/travel-9.9.apk", apk);
			store.latestVersion.put("v_version", "9.9");
			store.latestVersion.put("v_introduction", "新版本：更快的向导搜索");
			store.latestVersion.put("v_updateaddress", "http://dl.travelapp.example/download/travel-9.9.apk");
		}
		// The `finally` block resets the version, so later tests are offered no update.
		try {
			// update: on mobile data the guide tab asks first, then the download service fetches the file
			Activity guide = startMainOnTheGuideTab();
			assertTrue(TestHost.idleUntil(() -> inWindows(guide, R.id.common_update_text) != null, 10000));
			assertEquals("新版本：更快的向导搜索", text(inWindows(guide, R.id.common_update_text), R.id.common_update_text));
			inWindows(guide, R.id.common_button_update).performClick();
			TestHost.idle(100);
			inWindows(guide, R.id.guider_image_reader_true).performClick();
			// Robolectric does not run a started service, so the intent is read from the
			// application and the service is built and started by hand.
			Intent download = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
			UpdateService service = Robolectric.buildService(UpdateService.class, download).create().get();
			service.onStartCommand(download, 0, 1);
			// The file lands in the app's external downloads folder, named after the last part of
			// the address.
			java.io.File file = new java.io.File(service.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS),
					"travel-9.9.apk");
			assertTrue(TestHost.idleUntil(file::exists, 10000));
			assertTrue(java.util.Arrays.equals(apk, java.nio.file.Files.readAllBytes(file.toPath())));
			// its notification installs it: a tap hands the file on as content:// that the installer may read
			android.app.NotificationManager notices = (android.app.NotificationManager) service
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			assertTrue(TestHost.idleUntil(() -> shadowOf(notices).getAllNotifications().stream()
					.anyMatch(n -> n.contentIntent != null), 5000));
			// The first notification's pending intent is unwrapped; opening its content URI
			// through the resolver must give back the same bytes.
			Intent install = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("content", install.getData().getScheme());
			assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			try (java.io.InputStream in = service.getContentResolver().openInputStream(install.getData())) {
				assertTrue(java.util.Arrays.equals(apk, in.readAllBytes()));
			}

			// ignore: remembered, the next start offers nothing
			Activity again = startMainOnTheGuideTab();
			assertTrue(TestHost.idleUntil(() -> inWindows(again, R.id.common_button_above) != null, 10000));
			// The above button ignores the offer, and a later start waits 2 s and shows no update
			// text.
			inWindows(again, R.id.common_button_above).performClick();
			Activity later = startMainOnTheGuideTab();
			TestHost.idleUntil(() -> false, 2000);
			assertEquals(null, inWindows(later, R.id.common_update_text));

			// a version that must be taken: its popup's other button closes the screen
			synchronized (store) {
				// A different version marked as required is offered despite the earlier ignore,
				// and its above button finishes the tab.
				store.latestVersion.put("v_version", "9.10");
				store.latestVersion.put("v_mustupdate", "1");
			}
			Activity must = startMainOnTheGuideTab();
			assertTrue(TestHost.idleUntil(() -> inWindows(must, R.id.common_button_above) != null, 10000));
			Button exit = inWindows(must, R.id.common_button_above);
			assertEquals("退出", exit.getText().toString());
			exit.performClick();
			assertTrue(must.isFinishing()); // (on a device the tab's finish closes its host too)
		} finally {
			synchronized (store) {
				store.latestVersion.put("v_version", "1.0");
				store.latestVersion.put("v_mustupdate", "0");
			}
		}
	}

	/**
	 * A host built with no extras opens on the guide tab, and that tab's activity is returned.
	 */
	private static Activity startMainOnTheGuideTab() {
		return Robolectric.buildActivity(MainActivity.class).setup().get().getLocalActivityManager().getCurrentActivity();
	}

	/** JPush's broadcast to the app (its receiver is in the manifest); the screen it started, if any. */
	private static Intent push(String action, String extra) {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// Category and package are both the app's, so the broadcast reaches only the app's own
		// manifest receiver.
		Intent intent = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_MSG_ID, "msg-1");
		if (extra != null) {
			intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		}
		app.sendBroadcast(intent);
		TestHost.idle(10);
		// The short idle lets the receiver run; the result is null when no screen was started.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Scans under the store's lock and returns the first notice whose body matches, or null if
	 * none does.
	 */
	private static Map<String, Object> notice(Store store, String body) {
		synchronized (store) {
			for (Map<String, Object> n : store.notices) {
				if (body.equals(n.get("n_body"))) {
					return n;
				}
			}
		}
		return null;
	}

	private static String register(String name, String email) throws Exception {
		// Every user registered here has the same password; only the new `u_id` is returned.
		return TestHost.post("/api/user/register20", "name=" + name + "&email=" + email + "&password=secret12")
				.getJSONObject("data").getString("u_id");
	}

	/** The names in a contacts list's rows, after its header and search rows. */
	private static java.util.List<String> names(ListView list) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		// Starts after the header and search rows and stops before the footer row.
		for (int i = 2; i < list.getAdapter().getCount() - 1; i++) {
			names.add(text(list.getAdapter().getView(i, null, list), R.id.userName));
		}
		return names;
	}

	private static void tapRow(ListView list, int position) {
		// The row's position is also passed as its id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void pressEnter(View field) {
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Collects the stored keys under `avatar/` that the snapshot lacks.
	 */
	private static java.util.List<String> newAvatars(BackendServer backend, java.util.Set<String> before) {
		java.util.List<String> keys = new java.util.ArrayList<String>();
		for (String k : backend.store.files.keySet()) {
			if (k.startsWith("avatar/") && !before.contains(k)) {
				keys.add(k);
			}
		}
		return keys;
	}

	/** Writes a photo where the camera or crop screen writes it. */
	private static void writeJpeg(android.net.Uri to, int w, int h) throws Exception {
		// Uses the URI's path as a plain file path, so the output URI must point into the file
		// system.
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(to.getPath())) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Drags a wheel by this many items (upwards: to later items) and lets it settle, as a finger does. */
	private static void scrollWheel(WheelView wheel, int items) {
		TestHost.idle(100); // the wheel is drawn before a finger touches it
		// Item height is measured from the current item's view. Moving one pixel past the touch
		// slop starts the drag, and the following move goes `items` item heights further up.
		View item = wheel.getItemView(wheel.getCurrentItem());
		item.measure(0, 0);
		int itemHeight = item.getMeasuredHeight();
		int slop = android.view.ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() + 1;
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - slop, 0));
		// The long gaps between events leave the release with almost no speed, so the wheel stops
		// near the dragged distance; for example, 4 items means four item heights.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, x, y - slop - items
				* itemHeight, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60000, MotionEvent.ACTION_UP, x, y - slop - items
				* itemHeight, 0));
		// Lets the wheel finish settling on its item.
		TestHost.idle(1000);
	}

	/** The view with this id in the activity's windows (its popups included), the newest window first. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T inWindows(Activity a, int id) {
		// The shadow window manager lists the root views of the activity's windows; searching from
		// the end finds the newest window first, and null is returned if no window has the id.
		java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
				.extract(a.getWindowManager())).getViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View v = windows.get(i).findViewById(id);
			if (v != null) {
				return (T) v;
			}
		}
		return null;
	}

	/** Hands the result of a screen that a tab started to that tab, as the system does for an ActivityGroup's child. */
	private static void returnToTab(MainActivity main, String tab, ShadowActivity.IntentForResult request, Activity done)
			throws Exception {
		// Calls the platform's non-public `dispatchActivityResult` by reflection with the tab's
		// tag as the target, handing on the finished screen's result code and intent.
		java.lang.reflect.Method dispatch = android.app.ActivityGroup.class.getDeclaredMethod("dispatchActivityResult",
				String.class, int.class, int.class, Intent.class, android.app.ComponentCaller.class, String.class);
		dispatch.setAccessible(true);
		dispatch.invoke(main, tab, request.requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent(),
				null, "ACTIVITY_RESULT");
	}

	private static String text(View parent, int id) {
		// The id must belong to a `TextView`.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
