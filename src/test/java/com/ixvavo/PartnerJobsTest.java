/*
 * Robolectric tests of the partner tab. Each seeds users, partner profiles, likes or quota use
 * through TestHost.post calls to the backend, then drives the screens and checks both the views
 * and backend.store. user() and partner() register accounts directly, partnerTab() builds
 * MainActivity and opens its third tab, and text() reads a label that may not exist yet, so
 * idleUntil polls can safely start early. pickBirthday() and fling() act out the registration
 * form's wheel picker and its swipe.
 */
package com.ixvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavo.stub.BackendServer;
import com.ixvavo.ui.common.CommonSingle;
import com.ixvavo.ui.partner.MyPartnerListActivity;
import com.ixvavo.ui.partner.PartnerAgeSelectActivity;
import com.ixvavo.ui.partner.PartnerMainBody;
import com.ixvavo.ui.partner.PartnerQuestionesActivity;
import com.ixvavo.ui.partner.PartnerRandomQuestionActivity;
import com.ixvavo.ui.partner.PartnerSanGuanActivity;
import com.ixvavo.ui.partner.PartnerShowFragment;
import com.ixvavo.ui.partner.PartnerTypeActivity;
import com.ixvavo.ui.partner.PartnerUploadPhotoActivity;
import com.yj.widget.wheel.WheelView;

import me.maxwin.view.XListView;
import com.yj.chat.ui.ChatActivity;
import com.yj.main.MainActivity;
import com.yj.util.UMShareUtils;

/** The partner tab's jobs against the backend stand-in: the daily card, registration, likes, my partners. */
@RunWith(RobolectricTestRunner.class)
public class PartnerJobsTest {

	/**
	 * Upper limit, in milliseconds, for each idleUntil wait in these tests.
	 */
	static final int WAIT = 30000;
	/**
	 * Added to the nanoTime part of generated emails, so two users made within the same nanosecond
	 * still differ.
	 */
	static int seq;
	/**
	 * Set fresh in setUp for each test. Tests read its store to check what the screens sent.
	 */
	BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = TestHost.backend();
		TestHost.mountStorage();
	}

	/** Another user, registered on the stand-in only. */
	static String user(String name, String sex) throws Exception {
		// The name is URL-encoded because these names are Chinese. The new user's id is read from
		// data.u_id.
		return TestHost.post("/api/user/register20", "name=" + java.net.URLEncoder.encode(name, "UTF-8") + "&email=p"
				+ System.nanoTime() + "_" + (seq++) + "@example.org&password=secret12&gender=" + sex)
				.getJSONObject("data").getString("u_id");
	}

	/** A user with a partner profile, as their app's registration leaves it. */
	static String partner(String uid, String sex) throws Exception {
		// The avatar key is made from the uid, so each partner points at its own file key. The
		// call must return code 0, and the uid is returned so the call can wrap user().
		assertEquals(0, TestHost.post("/api/partner_new/register21", "uId=" + uid + "&pBirthday=1995-05-01&pSex=" + sex
				+ "&u_avatar_path_qn=avatar/a" + uid + ".jpg").getInt("code"));
		return uid;
	}

	static PartnerMainBody partnerTab() {
		// The partner tab is the third child of the tab bar and runs as a child activity, so it is
		// taken from the local activity manager as the current activity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
		return (PartnerMainBody) main.getLocalActivityManager().getCurrentActivity();
	}

	static String text(Object a, int id) {
		// Accepts either a View or an Activity. A missing view gives an empty string instead of
		// failing.
		TextView v = (TextView) (a instanceof View ? ((View) a).findViewById(id) : ((Activity) a).findViewById(id));
		return v == null ? "" : v.getText().toString();
	}

	@Test
	public void dailyCardShowsDemoThenRandomCardsLikesAndReplaysTheDay() throws Exception {
		// Before anyone logs in, the tab shows the demo card named 小阿瑞.
		PartnerMainBody tab = partnerTab();
		assertEquals("小阿瑞", text(tab, R.id.parter_show_name));

		String me = partner(TestHost.loginAs("阿明", "ming" + System.nanoTime() + "@example.org", "secret12").getU_id(), "1");
		partner(user("小红", "2"), "2");
		partner(user("小兰", "2"), "2");
		tab = partnerTab();
		final PartnerMainBody t = tab;
		// After login with two partners of the other sex registered, the rebuilt tab shows 9 cards
		// left for the day.
		assertTrue(TestHost.idleUntil(() -> text(t, R.id.parter_show_left_number).equals("9"), WAIT));
		String first = text(tab, R.id.parter_show_name);
		Map<String, Object> counts = new java.util.HashMap<String, Object>();
		// laidian_count is copied for every partner before the like, so the increment can be
		// checked for whichever card came up.
		backend.store.partners.forEach((uid, p) -> counts.put(uid, p.get("laidian_count")));

		tab.findViewById(R.id.parter_show_like).performClick();
		assertTrue(TestHost.idleUntil(() -> text(t, R.id.parter_show_left_number).equals("8"), WAIT));
		// The like must lower the count to 8 and leave a newest notice from me to the liked user.
		// That user's name must be the first card's, and their stored count (kept as a string)
		// must be one higher.
		Map<String, Object> notice = backend.store.notices.get(backend.store.notices.size() - 1);
		assertEquals(me, notice.get("u_id"));
		String liked = (String) notice.get("to_uid");
		assertEquals(first, backend.store.users.get(liked).get("u_name"));
		assertEquals(Integer.parseInt((String) counts.get(liked)) + 1,
				Integer.parseInt((String) backend.store.partners.get(liked).get("laidian_count")));

		// the same day the card comes back from the cache; the avatar opens the user page
		PartnerMainBody again = partnerTab();
		assertEquals(text(tab, R.id.parter_show_name), text(again, R.id.parter_show_name));
		assertEquals("8", text(again, R.id.parter_show_left_number));
		again.findViewById(R.id.parter_show_headpart).performClick();
		Intent single = shadowOf(again).getNextStartedActivity();
		assertEquals(CommonSingle.class.getName(), single.getComponent().getClassName());
	}

	@Test
	public void registerWithAvatarBirthdayAndSexThenTheCardShows() throws Exception {
		String me = TestHost.loginAs("阿华", "hua" + System.nanoTime() + "@example.org", "secret12").getU_id();
		partner(user("小刚", "1"), "1");
		PartnerMainBody tab = partnerTab();
		// A user without a partner profile gets the registration form, so the wait is for its
		// birthday button.
		assertTrue(TestHost.idleUntil(() -> tab.findViewById(R.id.btn_age) != null, WAIT));
		// Swiping before an avatar is set is refused with a toast asking for the avatar first.
		fling(tab);
		assertEquals("请先上传头像", ShadowToast.getTextOfLatestToast());

		tab.findViewById(R.id.img_avatar).performClick();
		Intent pick = shadowOf(tab).getNextStartedActivity();
		// The avatar screen is built from the intent the tab started. Dialog item 1 starts an
		// activity whose result carries a 40x40 bitmap in data, and next hands the photo screen's
		// result back to the tab.
		PartnerUploadPhotoActivity photo = Robolectric.buildActivity(PartnerUploadPhotoActivity.class, pick).setup().get();
		photo.findViewById(R.id.img_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		photo.findViewById(R.id.btn_next).performClick();
		shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, shadowOf(photo).getResultIntent());

		tab.findViewById(R.id.btn_sex).performClick();
		// One tap on the sex button switches it to 女.
		assertEquals("女", text(tab, R.id.btn_sex));
		Intent age = pickBirthday(tab, 96, 2, 14);
		// The wheel items are zero-based for month and day: month item 2 gives 03 and day item 14
		// gives 15. Year item 96 gives 1996, and March 15 falls in 双鱼座.
		assertEquals("1996-03-15", age.getStringExtra("birthday"));
		assertEquals("双鱼座", age.getStringExtra("constellation"));
		// opened again with that date, the wheels stand on it
		assertEquals(3, pickBirthday(tab, -1, -1, -1).getIntExtra("month", 0));
		// Reopening the picker with every wheel left (-1) still returns month 3, so the wheels
		// open on the saved date. The button text then begins with that date.
		assertTrue(text(tab, R.id.btn_age).startsWith("1996-03-15"));

		// Now that avatar, sex and birthday are set, the swipe registers the user. The stored
		// record must hold these values, and its avatar key must be among the uploaded files.
		fling(tab);
		assertTrue(TestHost.idleUntil(() -> tab.findViewById(R.id.parter_show_name) != null, WAIT));
		Map<String, Object> p = backend.store.partners.get(me);
		assertEquals("1996-03-15", p.get("p_birthday"));
		assertEquals("2", p.get("p_sex"));
		assertEquals("12", p.get("p_constellation"));
		assertTrue(backend.store.files.containsKey(p.get("p_avatar_path_qn")));
	}

	@Test
	public void questionGameRegistersAndShowsTheOutlookThenTheTab() throws Exception {
		String me = TestHost.loginAs("阿芳", "fang" + System.nanoTime() + "@example.org", "secret12").getU_id();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), PartnerQuestionesActivity.class)
				.putExtra("sex", "2").putExtra("age", "28").putExtra("birthday", "1997-08-01")
				.putExtra("constellation", "狮子座");
		PartnerQuestionesActivity game = Robolectric.buildActivity(PartnerQuestionesActivity.class, start).setup().get();
		ViewPager pages = (ViewPager) game.findViewById(R.id.questionPages);
		// The pages come from an asynchronous load, so the wait is for the adapter before the
		// count is read.
		assertTrue(TestHost.idleUntil(() -> pages.getAdapter() != null, WAIT));
		for (int i = 0; i < pages.getAdapter().getCount(); i++) {
			// Each idle lets the pager move on after the previous answer, so the current page must
			// equal i.
			TestHost.idle(500);
			assertEquals(i, pages.getCurrentItem());
			for (int c = 0; c < pages.getChildCount(); c++) {
				// The pager's children are not in page order and may include neighbouring pages,
				// so the page is found by its index label i+1.
				if (text(pages.getChildAt(c), R.id.img_index).equals(String.valueOf(i + 1))) {
					((ViewGroup) pages.getChildAt(c).findViewById(R.id.section_question)).getChildAt(i % 2)
							.findViewById(R.id.tv_option).performClick();
				}
			}
		}
		Intent next = shadowOf(game).getNextStartedActivity();
		// Option i % 2 picks the first and second options in turn, so the five pages give
		// A|B|A|B|A. The same answer string and constellation 5 must reach the stored record.
		assertEquals("A|B|A|B|A", next.getStringExtra("answer"));
		PartnerSanGuanActivity result = Robolectric.buildActivity(PartnerSanGuanActivity.class, next).setup().get();
		assertTrue(TestHost.idleUntil(() -> text(result, R.id.tv_po_desc).length() > 0, WAIT));
		assertTrue(text(result, R.id.tv_po_desc).startsWith("慢慢走"));
		Map<String, Object> p = backend.store.partners.get(me);
		assertEquals("A|B|A|B|A", p.get("p_answer"));
		assertEquals("5", p.get("p_constellation"));

		result.findViewById(R.id.btn_start).performClick();
		// The start button leads to MainActivity with tab 2 current.
		assertEquals(2, TestHost.follow(result, MainActivity.class).getCurrentTab());
	}

	@Test
	public void typeCardsMarkTheSavedOneAndATapSavesItThenANewCard() throws Exception {
		String me = partner(TestHost.loginAs("阿强", "qiang" + System.nanoTime() + "@example.org", "secret12").getU_id(), "1");
		partner(user("小美", "2"), "2");
		// A saved type preference is seeded before the tab opens, so the type grid can mark it.
		TestHost.post("/api/partner_new/getOrSaveConditions", "uId=" + me + "&pcKinds=女神");
		PartnerMainBody tab = partnerTab();
		assertTrue(TestHost.idleUntil(() -> text(tab, R.id.parter_show_left_number).equals("9"), WAIT));

		Fragment card = tab.getSupportFragmentManager().findFragmentById(R.id.partner_body_main_body);
		// The type screen is started from the card fragment with the PARTNERTYPE request code, as
		// the card does.
		card.startActivityForResult(new Intent(tab, PartnerTypeActivity.class), PartnerShowFragment.PARTNERTYPE);
		Intent open = shadowOf(tab).getNextStartedActivity();
		ActivityController<PartnerTypeActivity> ctl = Robolectric.buildActivity(PartnerTypeActivity.class, open).setup();
		ctl.windowFocusChanged(true);
		GridView grid = (GridView) ctl.get().findViewById(R.id.gridview);
		// Six type tiles are listed. Only tile 1, the saved type, shows the crown mark.
		assertTrue(TestHost.idleUntil(() -> grid.getChildCount() == 6, WAIT));
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.img_huanguan).getVisibility());
		assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.img_huanguan).getVisibility());

		grid.getChildAt(0).findViewById(R.id.itemImage).performClick();
		// Tapping tile 0 saves 萝莉 and finishes the screen. The result is then handed to the tab,
		// which draws a new card and drops the count to 8.
		assertTrue(TestHost.idleUntil(ctl.get()::isFinishing, WAIT));
		assertEquals("萝莉", backend.store.partners.get(me).get("p_kinds"));
		shadowOf(tab).receiveResult(open, shadowOf(ctl.get()).getResultCode(), null);
		assertTrue(TestHost.idleUntil(() -> text(tab, R.id.parter_show_left_number).equals("8"), WAIT));
	}

	@Test
	public void onePartnerFromANoticeTakesOneVerdictOnly() throws Exception {
		String me = partner(TestHost.loginAs("阿杰", "jie" + System.nanoTime() + "@example.org", "secret12").getU_id(), "1");
		String her = partner(user("小雪", "2"), "2");
		// She has already liked me, so opening her card from a notice, given uId and uName, shows
		// her card with the back button and an enabled like.
		TestHost.post("/api/partner_new/enjoy", "uId1=" + her + "&uId2=" + me + "&islaidian=1");
		Intent fromNotice = new Intent(RuntimeEnvironment.getApplication(), PartnerMainBody.class).putExtra("uId", her)
				.putExtra("uName", "小雪");
		PartnerMainBody view = Robolectric.buildActivity(PartnerMainBody.class, fromNotice).setup().get();
		assertTrue(TestHost.idleUntil(() -> text(view, R.id.parter_show_name).equals("小雪"), WAIT));
		assertEquals(View.VISIBLE, view.findViewById(R.id.btn_pre).getVisibility());
		assertTrue(view.findViewById(R.id.parter_show_like).isEnabled());
		int likes = Integer.parseInt((String) backend.store.partners.get(her).get("laidian_count"));

		view.findViewById(R.id.parter_show_like).performClick();
		// After the like both verdict buttons are disabled, the toast confirms it, and her stored
		// count rises by one.
		assertTrue(TestHost.idleUntil(() -> !view.findViewById(R.id.parter_show_unlike).isEnabled(), WAIT));
		assertEquals("你已经对她来电", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(likes + 1), backend.store.partners.get(her).get("laidian_count"));

		// A fresh screen from the same notice must start with both buttons disabled, so only one
		// verdict is ever taken.
		PartnerMainBody again = Robolectric.buildActivity(PartnerMainBody.class, fromNotice).setup().get();
		assertTrue(TestHost.idleUntil(() -> text(again, R.id.parter_show_name).equals("小雪"), WAIT));
		assertFalse(again.findViewById(R.id.parter_show_like).isEnabled());
		assertFalse(again.findViewById(R.id.parter_show_unlike).isEnabled());
	}

	@Test
	public void myPartnersListsMutualAndLikedPagedAndARowOpensTheUser() throws Exception {
		String me = partner(TestHost.loginAs("阿伟", "wei" + System.nanoTime() + "@example.org", "secret12").getU_id(), "1");
		String newest = null;
		for (int i = 0; i < 21; i++) {
			newest = partner(user("伙伴" + i, "2"), "2");
			TestHost.post("/api/partner_new/enjoy", "uId1=" + me + "&uId2=" + newest + "&islaidian=1");
		}
		TestHost.post("/api/partner_new/enjoy", "uId1=" + newest + "&uId2=" + me + "&islaidian=1");
		PartnerMainBody tab = partnerTab();
		// btn_next shows the mutual count, 1.
		assertTrue(TestHost.idleUntil(() -> text(tab, R.id.btn_next).equals("1"), WAIT));
		tab.findViewById(R.id.btn_next).performClick();
		MyPartnerListActivity list = TestHost.follow(tab, MyPartnerListActivity.class);
		XListView rows = (XListView) list.findViewById(R.id.listView);
		assertTrue(TestHost.idleUntil(() -> rowCount(rows) == 1, WAIT));
		// The list has a header at child 0, so the first data row is child 1.
		assertEquals("伙伴20", text(rows.getChildAt(1), R.id.item_name));

		// The title popup's first item switches the list to 我喜欢的. It loads 20 rows, and the footer
		// loads the 21st and then hides as nothing is left.
		list.findViewById(R.id.title).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_item_1).performClick();
		assertEquals("我喜欢的", text(list, R.id.title));
		assertTrue(TestHost.idleUntil(() -> rowCount(rows) == 20, WAIT));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(TestHost.idleUntil(() -> rowCount(rows) == 21, WAIT));
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
		// A refresh restarts from the first page, so the list drops back to 20 rows.
		list.onRefresh();
		assertTrue(TestHost.idleUntil(() -> rowCount(rows) == 20, WAIT));

		// Position 1 is the first data row after the header, and it opens the user page for the
		// newest partner.
		rows.performItemClick(null, 1, 0);
		assertEquals(newest, TestHost.follow(list, CommonSingle.class).getIntent().getStringExtra("uId"));
	}

	static int rowCount(XListView rows) {
		// The wrapped adapter counts data rows only, leaving out the list's header and footer.
		return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void aRandomQuestionAnsweredOpensTheChatWithTheAnswer() throws Exception {
		// The asking user needs no partner profile here, and the asked user is only registered.
		TestHost.loginAs("阿亮", "liang" + System.nanoTime() + "@example.org", "secret12");
		String her = user("小静", "2");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PartnerRandomQuestionActivity.class)
				.putExtra("toUid", her).putExtra("toUname", "小静");
		PartnerRandomQuestionActivity ask = Robolectric.buildActivity(PartnerRandomQuestionActivity.class, open).setup().get();
		ViewGroup options = (ViewGroup) ask.findViewById(R.id.section_question);
		assertTrue(TestHost.idleUntil(() -> options.getChildCount() > 0, WAIT));
		ask.findViewById(R.id.btn_next).performClick();
		// Next without an answer is refused with a toast, and no chat opens.
		assertEquals("亲，你还没有回答问题哦", ShadowToast.getTextOfLatestToast());

		Button option = (Button) options.getChildAt(0).findViewById(R.id.tv_option);
		option.performClick();
		ask.findViewById(R.id.btn_next).performClick();
		assertTrue(TestHost.idleUntil(ask::isFinishing, WAIT));
		Intent chat = shadowOf(ask).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(her, chat.getStringExtra("chat_to_user_id"));
		// The chat message is the question text, then 我的回答：, then the chosen option's trimmed
		// text.
		assertEquals(text(ask, R.id.tv_pq_content) + " 我的回答：" + option.getText().toString().trim(),
				chat.getStringExtra("chat_to_user_msg"));
	}

	@Test
	public void quotaOutAsksToShareAndTheShareUnlocksMoreCardsOnce() throws Exception {
		// Nine draws made through the backend use up the day's cards before the tab opens, so it
		// shows 0 left.
		String me = partner(TestHost.loginAs("阿东", "dong" + System.nanoTime() + "@example.org", "secret12").getU_id(), "1");
		partner(user("小丽", "2"), "2");
		partner(user("小燕", "2"), "2");
		for (int i = 0; i < 9; i++) {
			TestHost.post("/api/partner_new/randPartner", "uId=" + me);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
		PartnerMainBody tab = (PartnerMainBody) main.getLocalActivityManager().getCurrentActivity();
		assertTrue(TestHost.idleUntil(() -> text(tab, R.id.parter_show_left_number).equals("0"), WAIT));
		tab.findViewById(R.id.parter_show_unlike).performClick();
		// Passing a card with none left raises the toShared barrier, which asks the user to share
		// for another turn.
		assertTrue(TestHost.idleUntil(() -> tab.getShowBarrier() == PartnerMainBody.ShowBarrier.toShared, WAIT));
		assertEquals("分享给朋友，再得一次机会", text(tab, R.id.partner_show_finish_info));

		tab.findViewById(R.id.partner_show_finish_iv).performClick();
		// Setting Tigershare marks the share as sent. Pausing and resuming the child activities
		// makes the tab check it again, giving 4 more cards and clearing the barrier.
		UMShareUtils.Tigershare = 1; // the share went out: WeChat's reply (WXEntryActivity) tells so
		main.getLocalActivityManager().dispatchPause(false);
		main.getLocalActivityManager().dispatchResume();
		assertTrue(TestHost.idleUntil(() -> text(tab, R.id.parter_show_left_number).equals("4"), WAIT));
		assertEquals(PartnerMainBody.ShowBarrier.none, tab.getShowBarrier());

		// Four more draws spend the unlocked cards. A pass now gives noMore instead of another
		// share offer, so the share unlocks only once.
		for (int i = 0; i < 4; i++) {
			TestHost.post("/api/partner_new/randPartner", "uId=" + me);
		}
		tab.findViewById(R.id.parter_show_unlike).performClick();
		assertTrue(TestHost.idleUntil(() -> tab.getShowBarrier() == PartnerMainBody.ShowBarrier.noMore, WAIT));
	}

	/** Opens the birthday picker from the form, turns its wheels (-1: leaves one) and saves; the form gets the result. */
	static Intent pickBirthday(PartnerMainBody tab, int year, int month, int day) {
		// The picker is built from the intent the form started. Each wheel given 0 or more is
		// moved to that item, and -1 leaves it where it opened.
		tab.findViewById(R.id.btn_age).performClick();
		Intent open = shadowOf(tab).getNextStartedActivity();
		PartnerAgeSelectActivity picker = Robolectric.buildActivity(PartnerAgeSelectActivity.class, open).setup().get();
		int[] wheels = { R.id.wv_year, R.id.wv_month, R.id.wv_day }, to = { year, month, day };
		for (int i = 0; i < 3; i++) {
			if (to[i] >= 0) {
				((WheelView) picker.findViewById(wheels[i])).setCurrentItem(to[i]);
			}
		}
		// A short idle lets the wheels settle before saving. The picker's result is then handed to
		// the form under the same intent.
		TestHost.idle(100);
		picker.findViewById(R.id.btn_next).performClick();
		Intent result = shadowOf(picker).getResultIntent();
		shadowOf(tab).receiveResult(open, Activity.RESULT_OK, result);
		return result;
	}

	/** An upward fling over the screen. */
	static void fling(Activity a) {
		// The pointer goes down at y 900, moves to 600 and lifts at 300 within 20 ms, all at x
		// 200: a quick upward swipe.
		long t = android.os.SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 900, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 600, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 300, 0));
	}
}
