/*
 * Robolectric tests that drive the guide screens against the backend that TestHost sets up. Each
 * test registers users and guides through TestHost.post, builds screens with ActivityController,
 * and checks both the views and the backend's Store. Static helpers such as user, guide, open,
 * follow, find, texts, names, filter and waitFor are package-visible so other guide tests can use
 * them. Every controller made through started is kept in OPENED, and closeScreens takes the living
 * ones down after each test. Loads that finish later are awaited with waitFor, which fails the
 * test if its condition never holds.
 */
package com.ixvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixvavo.model.GuideModel;
import com.ixvavo.stub.Store;
import com.ixvavo.ui.common.ReportActivity;
import com.ixvavo.ui.guider.GuiderGuideActivity;
import com.ixvavo.ui.guider.GuiderMainActivity;
import com.ixvavo.ui.guider.GuiderSingleActivity;
import com.ixvavo.ui.guider.adapter.GuiderMainContentAdapter;
import com.ixvavo.ui.login.LoginActivity;
import com.ixvavo.ui.travel.TravelGoodsActivity;
import com.yj.chat.ui.ChatActivity;
import com.yj.main.MainActivity;

/** The guide tab's jobs: browse and search guides (and the older list screen), a guide's profile; helpers for the other guide tests. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

	/**
	 * Counter built into each registration email by user so that no two calls send the same
	 * address. It is static, so it keeps rising across the tests of this class.
	 */
	private static int users;

	/**
	 * Runs before each test: it starts the TestHost backend and storage, then puts the
	 * instrumentation in touch mode. The instrumentation is found by reflection through androidx
	 * InstrumentationRegistry.
	 */
	@Before
	public void host() throws Exception {
		TestHost.backend();
		TestHost.mountStorage();
		// a phone's screen is touched, not driven by keys: lists select nothing and show their tops
		((android.app.Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
				.getMethod("getInstrumentation").invoke(null)).setInTouchMode(true);
	}

	/** The screens a test started; they go the way the system takes them when the test ends. */
	static final java.util.List<ActivityController<?>> OPENED = new java.util.ArrayList<ActivityController<?>>();

	/**
	 * Registers the controller for closeScreens and returns it unchanged, so it can wrap a
	 * buildActivity(...).setup() chain inline.
	 */
	static <T extends android.app.Activity> ActivityController<T> started(ActivityController<T> controller) {
		OPENED.add(controller);
		return controller;
	}

	/**
	 * Pauses, stops and destroys each registered screen, in start order, unless it is already
	 * destroyed; a screen the test destroyed itself is skipped. Clearing the static list keeps one
	 * test's screens out of the next.
	 */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : OPENED) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		OPENED.clear();
	}

	/** A user registered on the stand-in, as another user's app does; their u_id. */
	static String user(String name) throws Exception {
		// The email is guide<N>.<nanoTime>@example.org, so repeated registrations never reuse an
		// address. The Chinese name is URL-encoded before posting.
		JSONObject reply = TestHost.post("/api/user/register20", "name=" + URLEncoder.encode(name, "UTF-8")
				+ "&email=guide" + (++users) + "." + System.nanoTime() + "@example.org&password=secret12&gender=1");
		// Reads data.u_id from the JSON reply; a reply without it throws JSONException and the
		// test fails.
		return reply.getJSONObject("data").getString("u_id");
	}

	/** Makes the user a guide through register20, as their app's form sends it. */
	static void guide(String uid, String sex, String birthday, String arPcode, String arScode, String services,
			String intro) throws Exception {
		// Only sex, birthday, the two area codes, the service string and the intro vary; age,
		// constellation, detail text and mobile are fixed. Free text goes through URLEncoder,
		// while uid, sex, birthday and the codes are sent as given.
		JSONObject reply = TestHost.post("/api/guide/register20", "uId=" + uid + "&guSex=" + sex + "&guAge=30&guBirthday="
				+ birthday + "&guConstellation=1&guIntroduce=" + URLEncoder.encode(intro, "UTF-8")
				+ "&guIntroDesc=" + URLEncoder.encode("详细介绍", "UTF-8") + "&guMobile=13800000000&arCccode=86&arPcode="
				+ arPcode + "&arScode=" + arScode + "&gu_service_info=" + URLEncoder.encode(services, "UTF-8"));
		// The whole reply is the assertion message, so a nonzero code shows what the backend
		// answered.
		assertEquals(reply.toString(), 0, reply.getInt("code"));
	}

	/**
	 * Sets up MainActivity, registered for cleanup, and takes the activity its
	 * LocalActivityManager currently shows. The cast expects the guide tab to be the one shown
	 * after setup.
	 */
	static GuiderMainActivity guideTab() {
		MainActivity main = started(Robolectric.buildActivity(MainActivity.class).setup()).get();
		return (GuiderMainActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Searches depth-first, parent before children, and returns the first TextView whose whole
	 * text equals text, or null. Buttons are TextViews, so they match too.
	 */
	static TextView find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The guides the guide tab lists now. */
	static java.util.List<String> names(GuiderMainActivity tab) {
		// The ListView wraps its adapter in a HeaderViewListAdapter. The guide adapter is
		// unwrapped so that the loaded GuideModel list is read, not the rows on screen.
		ListView list = (ListView) tab.findViewById(R.id.guider_main_body_ptrsw);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (GuideModel g : ((GuiderMainContentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.getGuideList()) {
			names.add(g.getU_name());
		}
		return names;
	}

	/** Taps the filter pop-up's item with this text (the pop-up opens from the title's area button). */
	static void filter(GuiderMainActivity tab, String text) {
		// Opens the pop-up, then clicks inside the content view of the latest PopupWindow
		// Robolectric recorded. If no item has the text, find returns null and the click throws
		// NullPointerException.
		tab.findViewById(R.id.btn_pre).performClick();
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text).performClick();
	}

	static void waitFor(java.util.function.BooleanSupplier done) {
		// Fails the test unless TestHost.idleUntil reports that done turned true within its 20000
		// limit.
		assertTrue(TestHost.idleUntil(done, 20000));
	}

	@Test
	public void browseGuidesByAreaTypeAndOrderPagedTwentyARowOpensTheGuide() throws Exception {
		// Puts one bargain at the head of the banner source. The banner's page count is later
		// compared with the whole bargains list, and its first page must open t_id 9001.
		TestHost.backend().store.bargains.add(0, Store.record("t_id", "9001", "t_title", "巴黎五日游", "t_thumb_path_qn", ""));
		String[] paris = new String[21];
		// 21 Paris guides, one more than the page of twenty, so a load-more step is needed. The
		// eleven even indexes (0, 2, ... 20) get services 1|13, and the odd ones get 4.
		for (int i = 0; i < 21; i++) {
			paris[i] = user("巴黎向导" + i);
			guide(paris[i], "2", "1990-3-7", "33", "3301", i % 2 == 0 ? "1|13" : "4", "巴黎" + i);
		}
		// Gives paris[4] a contact with paris[0]; the popularity order later expects 巴黎向导4 first.
		TestHost.post("/api/contact/add", "uid1=" + paris[0] + "&uid2=" + paris[4]);
		guide(user("大理向导"), "1", "1988-8-8", "53", "5329", "10", "大理");
		GuiderMainActivity tab = guideTab();
		// The unfiltered list must show 大理向导, the last guide registered, first.
		waitFor(() -> names(tab).size() > 0 && names(tab).get(0).equals("大理向导"));
		waitFor(() -> "我要当向导".equals(((TextView) tab.findViewById(R.id.btn_next)).getText().toString()));
		// the banner: the travel goods, a page opens its page
		ViewPager banner = (ViewPager) tab.findViewById(R.id.guider_main_vp);
		Store store = TestHost.backend().store;
		waitFor(() -> banner.getAdapter().getCount() == store.bargains.size());
		banner.getChildAt(0).performClick();
		Intent goods = shadowOf(tab).getNextStartedActivity();
		assertEquals(TravelGoodsActivity.class.getName(), goods.getComponent().getClassName());
		assertTrue(goods.getStringExtra("url").endsWith("t_id=9001"));

		filter(tab, "法国");
		// Newest first: guides 20 down to 1 fill the first page of 20. The footer tap then adds
		// 巴黎向导0 at index 20, and the footer hides because nothing is left.
		waitFor(() -> names(tab).size() == 20 && names(tab).get(0).equals("巴黎向导20"));
		tab.findViewById(R.id.xlistview_footer_content).performClick();
		TestHost.idle(2100);
		waitFor(() -> names(tab).size() == 21);
		assertEquals("巴黎向导0", names(tab).get(20));
		assertEquals(View.GONE, tab.findViewById(R.id.xlistview_footer_content).getVisibility());

		filter(tab, "夜店MM");
		// Eleven guides: the even-indexed ones registered with 1|13.
		waitFor(() -> names(tab).size() == 11);
		String late = user("巴黎新向导");
		guide(late, "2", "1992-5-1", "33", "3301", "14", "新来的");
		// The late guide only appears after a pull to refresh; it must then come first and raise
		// the count to 12.
		pull((ListView) tab.findViewById(R.id.guider_main_body_ptrsw));
		TestHost.idle(2100);
		waitFor(() -> names(tab).size() == 12 && names(tab).get(0).equals("巴黎新向导"));

		filter(tab, "最受欢迎");
		waitFor(() -> names(tab).get(0).equals("巴黎向导4"));
		ListView list = (ListView) tab.findViewById(R.id.guider_main_body_ptrsw);
		// Position 2 must open paris[4], which names lists first, so the test relies on two list
		// rows ahead of the guides.
		list.performItemClick(null, 2, 0);
		Intent single = shadowOf(tab).getNextStartedActivity();
		assertEquals(GuiderSingleActivity.class.getName(), single.getComponent().getClassName());
		assertEquals(paris[4], single.getStringExtra("uId"));
	}

	/** Scrolls the list to its top, pulls it down and lets go, as a finger does. */
	static void pull(ListView list) {
		// setSelection(0) and a short idle put the list at its top so the drag starts there. DOWN
		// at y=100, MOVE to y=900 and UP at 900, each 100 ms apart, make an 800-pixel downward
		// drag.
		list.setSelection(0);
		TestHost.idle(100);
		long t = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	@Test
	public void searchGuidesByKeywordThenCloseTheSearchToTheList() throws Exception {
		// 21 snow-mountain guides, one over a page; 古城向导, registered last, must lead the plain
		// list.
		for (int i = 0; i < 21; i++) { // more than a page
			guide(user("雪山向导" + i), "1", "1985-1-2", "53", "5307", "2", "带你看玉龙雪山");
		}
		guide(user("古城向导"), "2", "1991-2-3", "53", "5307", "5", "住在古城");
		GuiderMainActivity tab = guideTab();
		waitFor(() -> names(tab).size() > 1 && names(tab).get(0).equals("古城向导"));
		tab.findViewById(R.id.guider_main_search).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.guider_main_search_fl).getVisibility());
		// A keyword that no intro contains must show the no-result view.
		search((EditText) tab.findViewById(R.id.guider_search_word_et), "没有这样的向导");
		waitFor(() -> tab.findViewById(R.id.guider_main_noresult).getVisibility() == View.VISIBLE);
		search((EditText) tab.findViewById(R.id.guider_search_word_et), "玉龙雪山");
		// All 21 intros contain 玉龙雪山, so the first page holds 20 and the footer tap brings in the
		// 21st.
		waitFor(() -> names(tab).size() == 20 && names(tab).get(0).startsWith("雪山向导"));
		tab.findViewById(R.id.xlistview_footer_content).performClick();
		TestHost.idle(2100);
		waitFor(() -> names(tab).size() == 21);

		// closed after a load more: the list's first page, each guide once
		tab.findViewById(R.id.guider_search_search_iv).performClick();
		// After closing, the list must go back to its own first page. A size of 20 for both the
		// name set and the list shows that no guide appears twice and that the 21 search results
		// were not merged in.
		assertEquals(View.GONE, tab.findViewById(R.id.guider_main_search_fl).getVisibility());
		waitFor(() -> names(tab).size() > 1 && names(tab).get(0).equals("古城向导"));
		assertEquals(20, new java.util.HashSet<String>(names(tab)).size());
		assertEquals(20, names(tab).size());
		// The no-result view left over from the first search must be hidden again.
		assertEquals(View.GONE, tab.findViewById(R.id.guider_main_noresult).getVisibility());
	}

	/** Types the words and presses Enter, as the soft keyboard does. */
	static void search(EditText field, String words) {
		// Only the ACTION_DOWN of Enter is sent, so the field must act on the key press itself.
		field.setText(words);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void theOlderGuideListListsAServiceTypeAndSearches() throws Exception {
		String driver = user("成都包车师傅");
		guide(driver, "1", "1980-6-6", "51", "5101", "2", "成都包车");
		guide(user("成都客栈老板"), "2", "1982-6-6", "51", "5101", "4", "宽窄巷子的客栈");
		// The driver gets service 2 and the inn owner 4; the screen is opened with sType 1 and a
		// title it must show.
		GuiderGuideActivity cars = open(GuiderGuideActivity.class, new Intent().putExtra("title", "租车师傅").putExtra("sType", 1));
		GridView grid = ((PullToRefreshGridView) cars.findViewById(R.id.guider_guide_item_gv)).getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals("租车师傅", ((TextView) cars.findViewById(R.id.title)).getText().toString());
		// Item ids are guides' u_ids; the driver is expected as item 0.
		assertEquals(Long.parseLong(driver), grid.getAdapter().getItemId(0));
		// Each id also keys store.guides, and every listed guide's gu_service_types, split on |,
		// must contain 1, the sType passed.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			String types = (String) TestHost.backend().store.guides.get(grid.getAdapter().getItemId(i) + "").get("gu_service_types");
			assertTrue(Arrays.asList(types.split("\\|")).contains("1"));
		}
		// Tapping item 0 must start a screen with the driver's uId.
		grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
		assertEquals(driver, shadowOf(cars).getNextStartedActivity().getStringExtra("uId"));

		// An empty title, sType 0 and a keyword: of the two guides, only the inn owner's intro has
		// 宽窄巷子. Typing 成都包车 and tapping the icon must then leave just the driver.
		GuiderGuideActivity found = open(GuiderGuideActivity.class, new Intent().putExtra("title", "").putExtra("sType", 0)
				.putExtra("keyword", "宽窄巷子"));
		GridView results = ((PullToRefreshGridView) found.findViewById(R.id.guider_guide_item_gv)).getRefreshableView();
		waitFor(() -> results.getAdapter().getCount() == 1);
		TestHost.type(found, R.id.guider_search_word_et, "成都包车");
		found.findViewById(R.id.guider_search_search_iv).performClick();
		waitFor(() -> results.getAdapter().getCount() == 1 && results.getAdapter().getItemId(0) == Long.parseLong(driver));
	}

	/** Starts the screen that this one started last, as the system does, and lets it see its first window focus. */
	static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> screen) {
		// Takes the next started intent from the shadow, so each call checks a different start.
		// That intent must name screen, and the new screen receives it with its extras.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		ActivityController<T> controller = started(Robolectric.buildActivity(screen, next).setup());
		controller.windowFocusChanged(true);
		return controller.get();
	}

	/** Starts the screen with these extras as its caller does and lets it see its first window focus. */
	static <T extends android.app.Activity> T open(Class<T> screen, Intent extras) {
		// Builds an explicit intent from the application context to screen and copies in the
		// extras; the Intent passed in only carries extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
		ActivityController<T> controller = started(Robolectric.buildActivity(screen, intent).setup());
		controller.windowFocusChanged(true);
		return controller.get();
	}

	/** A small JPEG stored on the storage stand-in under this key, as an upload leaves it. */
	static String image(String key, int width, int height) throws Exception {
		// ImageIO encodes a blank width×height RGB image as JPEG, and the bytes go into
		// store.files under key. Returning the key lets a caller put it in a request, as the
		// profile test does for gu_avatar_path_qn.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", out);
		TestHost.backend().store.files.put(key, out.toByteArray());
		return key;
	}

	/** The texts of the TextViews with this id under root, in order. */
	static java.util.List<String> texts(View root, int id) {
		// Parent before children, so the texts come in view-tree order. The list is empty when no
		// TextView has the id.
		java.util.List<String> found = new java.util.ArrayList<String>();
		if (root.getId() == id && root instanceof TextView) {
			found.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return found;
	}

	/**
	 * Opens a guide's profile with uId as its only extra.
	 */
	static GuiderSingleActivity profile(String uid) {
		return open(GuiderSingleActivity.class, new Intent().putExtra("uId", uid));
	}

	@Test
	public void aGuidesProfileFollowChatCallShareReportMessagesAndTheAvatar() throws Exception {
		String guide = user("丽江向导"), other = user("路人甲");
		// Registers the guide by hand rather than with guide() to set a mobile number,
		// constellation 12, a detail text and an avatar key made by image.
		JSONObject reply = TestHost.post("/api/guide/register20", "uId=" + guide + "&guSex=1&guAge=30&guBirthday=1990-3-7"
				+ "&guConstellation=12&guIntroduce=" + URLEncoder.encode("纳西古乐", "UTF-8") + "&guIntroDesc="
				+ URLEncoder.encode("在丽江住了十年", "UTF-8") + "&guMobile=13912345678&arCccode=86&arPcode=53&arScode=5307"
				+ "&gu_service_info=2|10&gu_avatar_path_qn=" + image("avatar/lijiang.jpg", 120, 120));
		assertEquals(0, reply.getInt("code"));
		// A comment from the other user seeds the message board with one entry.
		TestHost.post("/api/guide_comment/addcomment", "uid=" + other + "&gid=" + guide + "&gc_message="
				+ URLEncoder.encode("请问能带我去玉龙雪山吗", "UTF-8"));
		// Logs in a fresh visitor; me is that user's id, used to match follows, reports and
		// notices.
		String me = TestHost.loginAs("游客", "visitor" + System.nanoTime() + "@example.org", "secret12").getU_id();
		Store store = TestHost.backend().store;

		GuiderSingleActivity single = profile(guide);
		waitFor(() -> "丽江向导".equals(((TextView) single.findViewById(R.id.title)).getText().toString()));
		assertEquals("丽江市", ((TextView) single.findViewById(R.id.guider_single_address_tv)).getText().toString());
		assertTrue(((TextView) single.findViewById(R.id.guider_single_age_tv)).getText().toString().endsWith("双鱼座"));
		waitFor(() -> find(single.findViewById(R.id.guider_single_singletitle), "行程规划") != null);
		assertTrue(find(single.findViewById(R.id.guider_single_singletitle), "包车游") != null);
		waitFor(() -> find(single.findViewById(R.id.guider_single_body), "在丽江住了十年") != null);

		// follow, unfollow: the state the stand-in keeps and gives the profile next time
		CheckBox follow = (CheckBox) single.findViewById(R.id.guider_single_add_attention);
		// Waits first so the profile's own follow-state load has settled before the unchecked
		// state is read.
		TestHost.idle(500);
		assertTrue(!follow.isChecked());
		follow.performClick();
		// The backend keeps a follow as the string follower|guide in store.follows.
		waitFor(() -> store.follows.contains(me + "|" + guide));
		waitFor(() -> "你已经成功添加关注".equals(ShadowToast.getTextOfLatestToast()));
		// A second profile must read the follow back as checked; unchecking it there removes the
		// record.
		GuiderSingleActivity again = profile(guide);
		CheckBox followed = (CheckBox) again.findViewById(R.id.guider_single_add_attention);
		waitFor(followed::isChecked);
		followed.performClick();
		waitFor(() -> !store.follows.contains(me + "|" + guide));

		// chat, call
		single.findViewById(R.id.guider_single_left_ll).performClick();
		// The chat intent carries the guide's id and name. The call button starts ACTION_DIAL with
		// the mobile number sent at registration.
		Intent chat = shadowOf(single).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(guide, chat.getStringExtra("chat_to_user_id"));
		assertEquals("丽江向导", chat.getStringExtra("chat_to_user_name"));
		single.findViewById(R.id.guider_single_right_ll).performClick();
		Intent dial = shadowOf(single).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912345678", dial.getData().toString());

		// more: share (no share service here), report
		single.findViewById(R.id.btn_next).performClick();
		// The pop-up's content view is read once and reused after the second tap on btn_next, so
		// the test relies on the screen showing the same view again.
		View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		more.findViewById(R.id.guider_image_reader_pop_save).performClick();
		assertEquals("分享暂不可用", ShadowToast.getTextOfLatestToast());
		single.findViewById(R.id.btn_next).performClick();
		more.findViewById(R.id.guider_image_reader_pop_delete).performClick();
		// TestHost.follow, not this class's follow, opens the report screen. Reason 1 and submit
		// must store a report with tuid guide, type 1 and uid me.
		ReportActivity report = TestHost.follow(single, ReportActivity.class);
		report.findViewById(R.id.reportcontent1).performClick();
		report.findViewById(R.id.add_report).performClick();
		waitFor(() -> store.reports.stream().anyMatch(r -> guide.equals(r.get("tuid")) && "1".equals(r.get("type"))
				&& me.equals(r.get("uid"))));

		// the message board: an empty message is refused; leave one; reply to another's
		single.findViewById(R.id.guider_single_navigation_live_message).performClick();
		TestHost.idle(1000);
		View board = single.findViewById(R.id.guider_single_body);
		// The one existing item is the comment seeded by the other user.
		waitFor(() -> texts(board, R.id.guider_single_message_item_details).size() == 1);
		// An empty send is refused with a toast.
		single.findViewById(R.id.guider_single_message_send).performClick();
		assertEquals("写点东西吧  留言不能为空", ShadowToast.getTextOfLatestToast());
		TestHost.type(single, R.id.guider_single_message_et, "想请你做三天向导");
		single.findViewById(R.id.guider_single_message_send).performClick();
		waitFor(() -> texts(board, R.id.guider_single_message_item_details).size() == 2);
		// Newest first: the new message is item 0.
		assertEquals("想请你做三天向导", texts(board, R.id.guider_single_message_item_details).get(0));
		View row = find(board, "路人甲");
		// Climbs from the author's name to the enclosing row, because the row takes the tap; the
		// tap must set the reply hint.
		while (row.getId() != R.id.guider_single_message_item) {
			row = (View) row.getParent();
		}
		row.performClick();
		TestHost.idle(100);
		assertEquals("回复 路人甲:", ((EditText) single.findViewById(R.id.guider_single_message_et)).getHint().toString());
		TestHost.type(single, R.id.guider_single_message_et, "可以");
		single.findViewById(R.id.guider_single_message_send).performClick();
		waitFor(() -> texts(board, R.id.guider_single_message_item_details).size() == 3);
		// The reply is stored with the 回复 prefix. Two notices are expected: one to the other user
		// with n_type 13 about this guide, and one to the guide from me.
		assertEquals("回复 路人甲:可以", texts(board, R.id.guider_single_message_item_details).get(0));
		assertTrue(TestHost.test(() -> store.notices.stream().anyMatch(n -> other.equals(n.get("to_uid")) && "13".equals(n.get("n_type"))
				&& guide.equals(n.get("t_id")))));
		assertTrue(TestHost.test(() -> store.notices.stream().anyMatch(n -> guide.equals(n.get("to_uid")) && me.equals(n.get("u_id")))));

		// the board rebuilt by the system (a rotation): the profile opens again
		ActivityController<GuiderSingleActivity> turned = started(Robolectric.buildActivity(GuiderSingleActivity.class,
				single.getIntent()).setup());
		// A fresh screen built on the same intent stands in for a system rebuild. It must load the
		// profile and all three messages again, then survive recreate().
		turned.windowFocusChanged(true);
		waitFor(() -> "丽江向导".equals(((TextView) turned.get().findViewById(R.id.title)).getText().toString()));
		turned.get().findViewById(R.id.guider_single_navigation_live_message).performClick();
		TestHost.idle(1000);
		waitFor(() -> texts(turned.get().findViewById(R.id.guider_single_body), R.id.guider_single_message_item_details).size() == 3);
		turned.recreate();
		waitFor(() -> "丽江向导".equals(((TextView) turned.get().findViewById(R.id.title)).getText().toString()));

		// the avatar full size, and saved on a long press
		single.findViewById(R.id.guider_single_oval_iv).performClick();
		// popHead is a private field read by reflection, so renaming it breaks this test.
		PopupWindow headPop = ReflectionHelpers.getField(single, "popHead");
		assertTrue(headPop.isShowing());
		View head = headPop.getContentView();
		// A long press on the full-size image shows the save dialog, and saving must end with the
		// 下载完成 toast.
		head.findViewById(R.id.guider_single_title_pop_iv).performLongClick();
		assertEquals(View.VISIBLE, head.findViewById(R.id.guider_single_save_dig).getVisibility());
		head.findViewById(R.id.guider_single_save).performClick();
		waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loggedOutAProfileAsksForALoginToFollowChatCallOrLeaveAMessage() throws Exception {
		String guide = user("桂林向导");
		guide(guide, "1", "1986-6-6", "44", "4401", "3", "漓江竹筏");
		GuiderSingleActivity single = profile(guide);
		waitFor(() -> "桂林向导".equals(((TextView) single.findViewById(R.id.title)).getText().toString()));
		TestHost.idle(500);
		CheckBox follow = (CheckBox) single.findViewById(R.id.guider_single_add_attention);
		// Logged out, tapping follow must leave the box unchecked.
		follow.performClick();
		assertFalse(follow.isChecked());
		for (int button : new int[] { R.id.guider_single_left_ll, R.id.guider_single_right_ll }) {
			single.findViewById(button).performClick();
		}
		single.findViewById(R.id.guider_single_navigation_live_message).performClick();
		TestHost.type(single, R.id.guider_single_message_et, "你好");
		single.findViewById(R.id.guider_single_message_send).performClick();
		// Four LoginActivity starts are expected: follow, chat, call and send each start one.
		for (int i = 0; i < 4; i++) {
			assertEquals(LoginActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());
		}
		TestHost.idle(500);
		Store shared = TestHost.backend().store;
		// Nothing was stored: no follow ends in |guide, and the guide's comment list is empty.
		assertTrue(TestHost.test(() -> shared.follows.stream().noneMatch(f -> f.endsWith("|" + guide))));
		assertEquals(0, TestHost.post("/api/guide_comment/listcomment", "gid=" + guide).getJSONObject("data")
				.getJSONArray("list").length());
	}
}
