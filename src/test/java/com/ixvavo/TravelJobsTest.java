package com.ixvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavo.model.UserModel;
import com.ixvavo.stub.BackendServer;
import com.ixvavo.stub.Store;
import com.ixvavo.ui.group.TopicActivity;
import com.ixvavo.ui.travel.TravelAddActivity;
import com.ixvavo.ui.travel.TravelEntryActivity;
import com.ixvavo.ui.travel.TravelListActivity;
import com.yj.main.MainActivity;
import com.yj.widget.wheel.WheelView;

/** The travel tab, a category's list, adding a plan (jobs 1, 2, 4 of travel plans). */
@RunWith(RobolectricTestRunner.class)
public class TravelJobsTest {

	@Test
	public void travelTabListsItsThreeKindsPagesOpensTheBannerTopicAndTheMenus() throws Exception {
		BackendServer backend = TestHost.backend();
		TestHost.mountStorage();
		// The tag keeps this test's routes apart from plans that other tests left in the shared
		// store.
		String tag = "t" + System.nanoTime();
		UserModel other = TestHost.loginAs("阿游", tag + "-other@example.org", "secret12");
		// Eleven help plans give a full first page of ten plus a one-row second page; the list
		// shows the newest first.
		for (int i = 1; i <= 11; i++) {
			addPlan(other.getU_id(), tag + " 求助" + i, "mt_ask_for_help", "求指点" + i);
		}
		String welfare = addPlan(other.getU_id(), tag + " 福利", "mt_postcard", "1");
		UserModel me = TestHost.loginAs("小游", tag + "-me@example.org", "secret12");
		addPlan(me.getU_id(), tag + " 我的", "mt_souvenir", "1");
		// The welfare plan becomes my favourite, so it also shows on the mine page.
		TestHost.post("/api/travel/addCollect", "u_id=" + me.getU_id() + "&mt_id=" + welfare);
		String topicId;
		synchronized (backend.store) {
			topicId = backend.store.nextId();
			backend.store.topics.add(Store.record("t_id", topicId, "t_title", tag + " 话题", "t_message", "",
					"t_thumb_path", "", "t_thumb_path_qn", "", "comment_num", "99999999", "t_created", Store.now()));
		}

		TravelEntryActivity entry = openTravelTab();
		ListView lv = (ListView) entry.findViewById(R.id.travel_entry_lv);
		assertTrue(TestHost.idleUntil(() -> lines(lv).size() == 10, 10000));
		assertEquals(tag + " 求助11", lines(lv).get(0));
		// The footer is the parent of its text view; it stays visible while more pages may follow.
		View footer = ((View) entry.findViewById(R.id.travel_entry_foot_text).getParent());
		assertEquals(View.VISIBLE, footer.getVisibility());
		// scrolled to the end: the next page, a short one that ends the paging
		lv.setSelection(lv.getCount() - 1);
		TestHost.idle(100);
		// The scroll listener is called directly with the idle state to trigger loading the next
		// page.
		entry.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(TestHost.idleUntil(() -> lines(lv).size() > 10, 10000));
		// Row 10 is the oldest plan, the only one on the short page.
		assertEquals(tag + " 求助1", lines(lv).get(10));
		assertEquals(View.GONE, footer.getVisibility());

		// The welfare page shows my souvenir plan first because it was posted after the other
		// user's postcard plan; help plans are absent.
		entry.findViewById(R.id.travel_entry_weals).performClick();
		assertTrue(TestHost.idleUntil(() -> lines(lv).size() > 0 && lines(lv).get(0).equals(tag + " 我的"), 10000));
		assertEquals(tag + " 福利", lines(lv).get(1));
		assertFalse(lines(lv).contains(tag + " 求助1"));
		entry.findViewById(R.id.travel_entry_mine).performClick();
		// The mine page holds exactly my own plan and my favourite.
		assertTrue(TestHost.idleUntil(() -> lines(lv).size() == 2, 10000));
		assertEquals(tag + " 福利", lines(lv).get(1));

		// the hot-topic banner opens the topic
		assertTrue(TestHost.idleUntil(() -> entry.findViewById(R.id.travel_banner_title) != null, 5000));
		assertEquals(tag + " 话题", ((TextView) entry.findViewById(R.id.travel_banner_title)).getText().toString());
		((View) entry.findViewById(R.id.travel_banner_title).getParent()).performClick();
		// The banner's click listener is on the title's parent; the topic id travels as the tId
		// extra.
		Intent topic = shadowOf(entry).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(topicId, topic.getStringExtra("tId"));

		// the category menus: mine (on the mine page) and help
		entry.findViewById(R.id.btn_myshoucang).performClick();
		// The favourites button is on the mine page opened above; the list learns its kind from
		// the KeyType extra.
		assertEquals(TravelListActivity.TRAVEL_TYPE_SHOUCANG,
				TestHost.follow(entry, TravelListActivity.class).getIntent().getStringExtra("KeyType"));
		entry.findViewById(R.id.travel_entry_find_help).performClick();
		// Switching to the help menu first makes the car-help button reachable.
		TestHost.idle(100);
		entry.findViewById(R.id.btn_qiuche).performClick();
		assertEquals(TravelListActivity.TRAVEL_TYPE_CAR,
				TestHost.follow(entry, TravelListActivity.class).getIntent().getStringExtra("KeyType"));
	}

	@Test
	public void categoryListsShowEachKindMyTripsAndFavouritesRefreshLoadMoreAndAdd() throws Exception {
		TestHost.backend();
		TestHost.mountStorage();
		String tag = "c" + System.nanoTime();
		UserModel other = TestHost.loginAs("阿类", tag + "-other@example.org", "secret12");
		// Each row holds the entry button's id name, the plan field and its value; help kinds
		// carry text, and welfare kinds carry "1".
		String[][] kinds = { { "btn_zhizhao", "mt_ask_for_help", "求指点" }, { "btn_qiuche", "mt_car_for_help", "求车" },
				{ "btn_zhusu", "mt_hotel_for_help", "求宿" }, { "btn_shajia", "mt_buy_for_help", "求杀价" },
				{ "btn_postcard", "mt_postcard", "1" }, { "btn_shopping", "mt_shopping", "1" },
				{ "btn_jinianpin", "mt_souvenir", "1" } };
		// After the loop this holds the last plan posted, the souvenir one, which the favourites
		// list must show alone.
		String favourite = "";
		for (String[] k : kinds) {
			favourite = addPlan(other.getU_id(), tag + " " + k[1], k[1], k[2]);
		}
		UserModel me = TestHost.loginAs("小类", tag + "-me@example.org", "secret12");
		// Eleven of my own plans with no kind fields fill one page plus one row on my trips list.
		for (int i = 1; i <= 11; i++) {
			addPlan(me.getU_id(), tag + " 我的" + i);
		}
		TestHost.post("/api/travel/addCollect", "u_id=" + me.getU_id() + "&mt_id=" + favourite);

		TravelEntryActivity entry = openTravelTab();
		TestHost.idle(100);
		for (String[] k : kinds) {
			// The welfare buttons are tapped only after switching to the welfare page; the help
			// kinds come first in the array.
			if (k[1].equals("mt_postcard")) {
				entry.findViewById(R.id.travel_entry_weals).performClick();
				TestHost.idle(100);
			}
			// Each button id is looked up by its name in the app's resources.
			entry.findViewById(entry.getResources().getIdentifier(k[0], "id", entry.getPackageName())).performClick();
			TravelListActivity list = TestHost.follow(entry, TravelListActivity.class);
			ListView lv = (ListView) list.findViewById(R.id.refresh_travellist);
			assertTrue(k[1], TestHost.idleUntil(() -> lines(lv).size() > 0, 10000));
			assertEquals(tag + " " + k[1], lines(lv).get(0));
			for (String[] o : kinds) {
				// Comparing the rows by reference checks that each kind's list holds only that
				// kind's plan among this test's plans.
				assertEquals(o == k, lines(lv).contains(tag + " " + o[1]));
			}
		}

		entry.findViewById(R.id.travel_entry_mine).performClick();
		TestHost.idle(100);
		entry.findViewById(R.id.btn_mytrip).performClick();
		TravelListActivity mine = TestHost.follow(entry, TravelListActivity.class);
		ListView lv = (ListView) mine.findViewById(R.id.refresh_travellist);
		assertTrue(TestHost.idleUntil(() -> lines(lv).size() == 10, 10000));
		assertEquals(tag + " 我的11", lines(lv).get(0));
		// Tapping the footer loads the next page; eleven rows then means that all of my plans are
		// loaded.
		mine.findViewById(R.id.xlistview_footer_content).performClick();
		TestHost.idle(2100);
		assertTrue(TestHost.idleUntil(() -> lines(lv).size() == 11, 10000));
		// a plan added meanwhile shows on a pull to refresh
		addPlan(me.getU_id(), tag + " 新的");
		pullDown(lv);
		TestHost.idle(2100);
		assertTrue(TestHost.idleUntil(() -> lines(lv).get(0).equals(tag + " 新的"), 10000));
		// A refresh replaces the list with a new first page of ten rows, so the older rows that
		// load-more added are gone.
		assertEquals(10, lines(lv).size());
		mine.findViewById(R.id.btn_next).performClick();
		TestHost.follow(mine, TravelAddActivity.class);

		entry.findViewById(R.id.btn_myshoucang).performClick();
		TravelListActivity favourites = TestHost.follow(entry, TravelListActivity.class);
		ListView fv = (ListView) favourites.findViewById(R.id.refresh_travellist);
		assertTrue(TestHost.idleUntil(() -> lines(fv).size() == 1, 10000));
		assertEquals(tag + " mt_souvenir", lines(fv).get(0));
	}

	@Test
	public void addAPlanWithRouteMonthHelpAndWelfareShowsInTheLists() throws Exception {
		BackendServer backend = TestHost.backend();
		TestHost.mountStorage();
		String tag = "a" + System.nanoTime();
		TestHost.loginAs("小加", tag + "@example.org", "secret12");
		TravelEntryActivity entry = openTravelTab();
		entry.findViewById(R.id.btn_next).performClick();
		// The intent is only peeked so it can be handed back to receiveResult later, because
		// follow consumes the next started activity.
		Intent addIntent = shadowOf(entry).peekNextStartedActivity();
		TravelAddActivity add = TestHost.follow(entry, TravelAddActivity.class);
		TestHost.type(add, R.id.travel_line, tag + " 北京 上海");
		// Year index 1 and month index 5 select June of next year, as the assertion below checks.
		pickMonth(add, 1, 5);
		int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
		assertEquals(next + "-06", ((TextView) add.findViewById(R.id.travel_date)).getText().toString());
		writeHelp(add, R.id.travel_menu_zhizhao, "哪里好玩");
		writeHelp(add, R.id.travel_menu_qiuche, "求拼车");
		add.findViewById(R.id.travel_menu_postcard).performClick();
		add.findViewById(R.id.travel_menu_jinianpin).performClick();
		// The car-help view is visible after its text has been saved.
		assertEquals(View.VISIBLE, add.findViewById(R.id.travel_qiuche_view).getVisibility());
		add.findViewById(R.id.btn_next).performClick();
		assertTrue(TestHost.idleUntil(add::isFinishing, 10000));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		Map<String, Object> plan;
		synchronized (backend.store) {
			// The plan just published is the last one in the store; it is read under the lock.
			plan = backend.store.travels.get(backend.store.travels.size() - 1);
		}
		assertEquals(tag + " 北京 上海", plan.get("mt_line"));
		assertEquals(next + "-06", plan.get("mt_time"));
		assertEquals("哪里好玩", plan.get("mt_ask_for_help"));
		assertEquals("求拼车", plan.get("mt_car_for_help"));
		// Help kinds left untouched are stored as empty strings, and unticked welfare kinds as
		// empty too.
		assertEquals("", plan.get("mt_hotel_for_help"));
		assertEquals("1", plan.get("mt_postcard"));
		assertEquals("", plan.get("mt_shopping"));
		assertEquals("1", plan.get("mt_souvenir"));

		// back on the tab, which reloads: the plan is first among the help wanted
		shadowOf(entry).receiveResult(addIntent, Activity.RESULT_OK, add.getIntent());
		ListView lv = (ListView) entry.findViewById(R.id.travel_entry_lv);
		assertTrue(TestHost.idleUntil(() -> lines(lv).size() > 0 && lines(lv).get(0).equals(tag + " 北京 上海"), 10000));
	}

	@Test
	public void addAndEditRefuseAnEmptyOrLongRouteNoMonthLongHelpAndAPastMonth() throws Exception {
		BackendServer backend = TestHost.backend();
		TestHost.mountStorage();
		String tag = "r" + System.nanoTime();
		UserModel me = TestHost.loginAs("小规", tag + "@example.org", "secret12");
		// The add screen is built directly, with no mt_id extra, so it starts empty.
		TravelAddActivity add = Robolectric.buildActivity(TravelAddActivity.class).setup().get();
		View publish = add.findViewById(R.id.btn_next);
		publish.performClick();
		assertEquals("请输入旅行线路", ShadowToast.getTextOfLatestToast());
		// A route of only spaces gets the same toast as an empty one.
		TestHost.type(add, R.id.travel_line, "   ");
		publish.performClick();
		assertEquals("请输入旅行线路", ShadowToast.getTextOfLatestToast());
		TestHost.type(add, R.id.travel_line, "成都");
		publish.performClick();
		assertEquals("请选择旅行时间", ShadowToast.getTextOfLatestToast());
		// A month in next year is picked so the checks that follow reach the route's length.
		pickMonth(add, 1, 0);
		// 61 characters, one over the limit of 60 that the toast names.
		TestHost.type(add, R.id.travel_line, new String(new char[61]).replace('\0', '路'));
		publish.performClick();
		assertEquals("旅行线路不能超过60个字符", ShadowToast.getTextOfLatestToast());
		TestHost.type(add, R.id.travel_line, "成都");
		// 141 characters, one over the help text's limit of 140.
		writeHelp(add, R.id.travel_menu_zhusu, new String(new char[141]).replace('\0', '宿'));
		publish.performClick();
		assertEquals("求宿描述不能超过140个字符", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// an old plan whose month has passed: the server refuses it as it is, the wheel refuses a past month
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		String mtId = addPlan(me.getU_id(), tag + " 旧的");
		String past = String.format("%04d-%02d", last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1);
		synchronized (backend.store) {
			// The stored plan's month is overwritten in place to put it in the past, which addPlan
			// cannot do.
			backend.store.travels.get(backend.store.travels.size() - 1).put("mt_time", past);
		}
		// The mt_id extra opens the screen in edit mode, which loads that plan.
		TravelAddActivity edit = Robolectric.buildActivity(TravelAddActivity.class,
				new Intent().putExtra("mt_id", mtId)).setup().get();
		TextView date = (TextView) edit.findViewById(R.id.travel_date);
		assertTrue(TestHost.idleUntil(() -> date.getText().toString().equals(past), 10000));
		edit.findViewById(R.id.btn_next).performClick();
		assertTrue(TestHost.idleUntil(() -> "不能选择过期时间".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(edit.isFinishing());
		// The toast is cleared so that the next assertion sees only a toast raised by the wheel.
		ShadowToast.reset();
		int lastMonth = last.get(Calendar.MONTH) + 1;
		// Month index lastMonth % 12 is the current month; if last month was March (3), index 3 is
		// April, and December (12) wraps to index 0, January. The next call moves back to last
		// month, index 2 for March, which is refused. The year wheel is left as it is.
		pickMonth(edit, -1, lastMonth % 12);
		pickMonth(edit, -1, lastMonth - 1);
		assertEquals("不能选择过期时间", ShadowToast.getTextOfLatestToast());
	}

	/** The travel tab of the main screen, as a user opens it. */
	static TravelEntryActivity openTravelTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((android.widget.LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
		// Tab index 1 is the travel tab, whose activity the LocalActivityManager now hosts.
		return (TravelEntryActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the month picker and turns its wheels (an index &lt; 0 leaves that wheel), then closes it. */
	static void pickMonth(Activity add, int yearIndex, int monthIndex) {
		add.findViewById(R.id.travel_date).performClick();
		// The date tap has just opened this popup, so it is the latest one the application
		// recorded.
		View pop = latestPop().getContentView();
		if (yearIndex >= 0) {
			((WheelView) pop.findViewById(R.id.guider_age_year)).setCurrentItem(yearIndex);
		}
		if (monthIndex >= 0) {
			((WheelView) pop.findViewById(R.id.guider_age_month)).setCurrentItem(monthIndex);
		}
		latestPop().dismiss();
	}

	static android.widget.PopupWindow latestPop() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens a help kind on the add screen, types its text and keeps it. */
	static void writeHelp(Activity add, int kind, String text) {
		// Tapping a help kind opens the shared help editor, and saving keeps the text under that
		// kind.
		add.findViewById(kind).performClick();
		TestHost.type(add, R.id.travel_add_qiuzhu_msg, text);
		add.findViewById(R.id.travel_add_save).performClick();
	}

	/** A pull down on the list, past the refresh header's height. */
	static void pullDown(ListView lv) {
		// All the events share the down time t; the drag goes from y 10 to 900, far enough to
		// release a refresh.
		long t = android.os.SystemClock.uptimeMillis();
		lv.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 10, 300, 0));
		lv.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 10, 900, 0));
		lv.onTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 10, 900, 0));
	}

	/** The plan's route of each row the list's adapter binds. */
	static List<String> lines(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Header and footer rows, such as the refresh header, are skipped.
			if (a.getItemViewType(i) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
				continue;
			}
			// Each row is bound afresh with no view to reuse; rows without an Itemcontent view are
			// left out.
			TextView line = (TextView) a.getView(i, null, lv).findViewById(R.id.Itemcontent);
			if (line != null) {
				out.add(line.getText().toString());
			}
		}
		return out;
	}

	static String month(int ahead) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls the year, so in December month(1) gives January of the next year, for
		// example "2031-01" from December 2030.
		c.add(Calendar.MONTH, ahead);
		return String.format("%04d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	/** A plan posted for this user, as their own app would; its id. */
	static String addPlan(String uid, String line, String... kv) throws Exception {
		// Plans are always dated next month, so the server never sees a past month from this
		// helper.
		StringBuilder form = new StringBuilder("u_id=" + uid + "&mt_time=" + month(1) + "&mt_line="
				+ URLEncoder.encode(line, "UTF-8"));
		// kv holds field and value pairs; a trailing odd element is ignored.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			form.append("&").append(kv[i]).append("=").append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return TestHost.post("/api/travel/addTravelInfo", form.toString()).getJSONObject("data").getString("mt_id");
	}
}
