/*
 * Robolectric tests for the travel plan screens, run against a stub backend. Each test seeds
 * users, plans and comments through TestHost and the backend API, then logs in as the viewing
 * user. It opens screens from intents caught by the shadows and polls views with
 * TestHost.idleUntil until the asynchronous loads land. The helpers at the end read the comment
 * ListView through its HeaderViewListAdapter, where wrapped position 0 is the plan's own row and
 * comment i sits at i + 1. callPage drives the goods page's WebView bridge by reflection. Every
 * seeded line and address carries a nanoTime tag, so each run's rows are distinct.
 */
package com.ixvavo;

import static com.ixvavo.TravelJobsTest.addPlan;
import static com.ixvavo.TravelJobsTest.latestPop;
import static com.ixvavo.TravelJobsTest.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavo.jpush.JpushReceiver;
import com.ixvavo.model.UserModel;
import com.ixvavo.stub.BackendServer;
import com.ixvavo.ui.common.CommonSingle;
import com.ixvavo.ui.common.ReportActivity;
import com.ixvavo.ui.login.LoginActivity;
import com.ixvavo.ui.travel.TravelAddActivity;
import com.ixvavo.ui.travel.TravelEntryActivity;
import com.ixvavo.ui.travel.TravelGoodsActivity;
import com.ixvavo.ui.travel.TravelListActivity;
import com.ixvavo.ui.travel.TravelShowActivity;
import com.yj.chat.ui.ChatActivity;

import cn.jpush.android.api.JPushInterface;

/** A plan with its comments, editing one's own, favourites, comments and replies; travel goods (jobs 3, 5-8). */
@RunWith(RobolectricTestRunner.class)
public class TravelShowJobsTest {

	/**
	 * Twelve comments with a first page of ten: the first load shows ten rows, newest first
	 * ("评论12" at index 0). The footer click then appends the last two, leaving "评论1" at index 11.
	 * A third user views the plan, so the other-user bottom bar shows.
	 */
	@Test
	public void aPlanShowsItsCommentsPagedChatReportShareAndProfiles() throws Exception {
		BackendServer backend = TestHost.backend();
		TestHost.mountStorage();
		String tag = "s" + System.nanoTime();
		UserModel author = TestHost.loginAs("阿作", tag + "-a@example.org", "secret12");
		String mtId = addPlan(author.getU_id(), tag + " 西安 敦煌", "mt_hotel_for_help", "求住宿", "mt_shopping", "1");
		UserModel fan = TestHost.loginAs("阿评", tag + "-f@example.org", "secret12");
		for (int i = 1; i <= 12; i++) {
			comment(fan.getU_id(), mtId, "评论" + i, "");
		}
		TestHost.loginAs("小看", tag + "-me@example.org", "secret12");

		TravelEntryActivity entry = TravelJobsTest.openTravelTab();
		ListView lv = (ListView) entry.findViewById(R.id.travel_entry_lv);
		assertTrue(TestHost.idleUntil(() -> lines(lv).contains(tag + " 西安 敦煌"), 10000));
		// A line's index in lines(lv) is one less than its adapter position, so + 1 turns it into
		// the position to click (index 0 is clicked at position 1 in the favourites test).
		int pos = lines(lv).indexOf(tag + " 西安 敦煌") + 1;
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		// The activity is built from the intent the entry screen started, and the controller is
		// kept so the test can pause and resume it around the report screen.
		org.robolectric.android.controller.ActivityController<TravelShowActivity> controller = Robolectric
				.buildActivity(TravelShowActivity.class, shadowOf(entry).getNextStartedActivity()).setup();
		TravelShowActivity show = controller.get();
		ListView cl = (ListView) show.findViewById(R.id.refresh_travelcommnetlist);
		assertTrue(TestHost.idleUntil(() -> comments(cl).size() == 10, 10000));
		assertEquals("评论12", comments(cl).get(0));
		View top = header(cl);
		assertEquals(tag + " 西安 敦煌", text(top, R.id.travelline));
		assertEquals("求住宿", text(top, R.id.travel_zhusu_con));
		// The header count reports all twelve comments even though only ten rows are loaded.
		assertEquals("留言共(12)条", text(top, R.id.message_count));
		assertEquals(View.VISIBLE, show.findViewById(R.id.travel_show_other_bottom).getVisibility());
		// the screen asks for page 1 twice as it opens (init, then onResume): let the second reply land first,
		// as it has long before a user reaches the list's end
		TestHost.idleUntil(() -> false, 1500);
		show.findViewById(R.id.xlistview_footer_content).performClick();
		TestHost.idle(2100);
		assertTrue(TestHost.idleUntil(() -> comments(cl).size() == 12, 10000));
		assertEquals("评论1", comments(cl).get(11));

		show.findViewById(R.id.travel_send_message).performClick();
		Intent chat = shadowOf(show).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent targets the plan's author by id and name, not the viewer or a commenter.
		assertEquals(author.getU_id(), chat.getStringExtra("chat_to_user_id"));
		assertEquals("阿作", chat.getStringExtra("chat_to_user_name"));

		show.findViewById(R.id.btn_next).performClick();
		latestPop().getContentView().findViewById(R.id.reportlztopic).performClick();
		// Pausing before following to the report screen means the later resume runs onResume, and
		// with it the page-1 reload checked below.
		controller.pause();
		ReportActivity report = TestHost.follow(show, ReportActivity.class);
		report.findViewById(R.id.reportcontent2).performClick();
		report.findViewById(R.id.add_report).performClick();
		assertTrue(TestHost.idleUntil(report::isFinishing, 10000));
		// The stub store is read while holding its monitor, so the read doesn't interleave with
		// other code that locks it.
		synchronized (backend.store) {
			Map<String, Object> r = backend.store.reports.get(backend.store.reports.size() - 1);
			assertEquals("7", r.get("type"));
			assertEquals(author.getU_id(), r.get("tuid"));
		}
		// back on the plan: its first page again, not the second one twice
		controller.resume();
		assertTrue(TestHost.idleUntil(() -> comments(cl).size() == 10, 10000));
		assertEquals("评论12", comments(cl).get(0));
		show.findViewById(R.id.btn_next).performClick();
		latestPop().getContentView().findViewById(R.id.sharepage).performClick();
		assertEquals("分享暂不可用", ShadowToast.getTextOfLatestToast());

		// The name and photo in the plan row open the author's profile, while a comment's avatar
		// opens that commenter's profile.
		top.findViewById(R.id.u_name).performClick();
		assertEquals(author.getU_id(), profileOpened(show));
		top.findViewById(R.id.u_photo).performClick();
		assertEquals(author.getU_id(), profileOpened(show));
		commentRow(cl, 0).findViewById(R.id.ItemImage).performClick();
		assertEquals(fan.getU_id(), profileOpened(show));
	}

	/**
	 * The logged-in user owns the plan and opens it with the "mt_mytrip" tag, so the self bar with
	 * the edit button shows instead of the other-user bar.
	 */
	@Test
	public void theOwnerEditsTheirPlanFromItsEditBar() throws Exception {
		TestHost.backend();
		TestHost.mountStorage();
		String tag = "e" + System.nanoTime();
		UserModel me = TestHost.loginAs("小改", tag + "@example.org", "secret12");
		String mtId = addPlan(me.getU_id(), tag + " 杭州", "mt_car_for_help", "求拼车", "mt_postcard", "1");
		TravelShowActivity show = openPlan(mtId, "mt_mytrip");
		ListView cl = (ListView) show.findViewById(R.id.refresh_travelcommnetlist);
		assertTrue(TestHost.idleUntil(() -> text(header(cl), R.id.travelline).equals(tag + " 杭州"), 10000));
		assertEquals(View.VISIBLE, show.findViewById(R.id.travel_show_self_bottom).getVisibility());
		assertEquals(View.GONE, show.findViewById(R.id.travel_show_other_bottom).getVisibility());

		// This first header view is kept so it can be passed back as a convertView later, which
		// checks that a recycled row hides the removed items.
		View shownBefore = header(cl);
		show.findViewById(R.id.travel_edit).performClick();
		// Peeking leaves the intent queued; it is kept so the edit result can be matched to it
		// later.
		Intent editIntent = shadowOf(show).peekNextStartedActivity();
		TravelAddActivity edit = TestHost.follow(show, TravelAddActivity.class);
		EditText line = (EditText) edit.findViewById(R.id.travel_line);
		assertTrue(TestHost.idleUntil(() -> line.getText().toString().equals(tag + " 杭州"), 10000));
		// The edit screen must be prefilled from the stored plan: line, month, car-help text and
		// the postcard box.
		assertEquals(TravelJobsTest.month(1), text(edit.getWindow().getDecorView(), R.id.travel_date));
		assertEquals("求拼车", text(edit.getWindow().getDecorView(), R.id.travel_qiuche_view_con));
		assertTrue(((CheckBox) edit.findViewById(R.id.travel_menu_postcard)).isChecked());
		TestHost.type(edit, R.id.travel_line, tag + " 杭州 苏州");
		edit.findViewById(R.id.travel_menu_shopping).performClick();
		edit.findViewById(R.id.travel_menu_postcard).performClick();
		// An empty help text clears car help, so after saving, the car marker is gone from the
		// row.
		TravelJobsTest.writeHelp(edit, R.id.travel_menu_qiuche, "");
		edit.findViewById(R.id.btn_next).performClick();
		assertTrue(TestHost.idleUntil(edit::isFinishing, 10000));

		// The two activities are built separately, so the edit result is handed back to the plan
		// screen by hand through its shadow.
		shadowOf(show).receiveResult(editIntent, Activity.RESULT_OK, edit.getIntent());
		assertTrue(TestHost.idleUntil(() -> text(header(cl), R.id.travelline).equals(tag + " 杭州 苏州"), 10000));
		assertEquals(View.VISIBLE, header(cl).findViewById(R.id.travel_shopping).getVisibility());
		// what the edit removed is gone from the reused header row
		View reused = rows(cl).getView(0, shownBefore, cl);
		assertEquals(View.GONE, reused.findViewById(R.id.travel_postcard).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.travel_car).getVisibility());
	}

	/**
	 * The plan is collected from the souvenir list and then appears in "my favourites". Opening it
	 * from there shows it as collected. Uncollecting it and returning empties the favourites list,
	 * which then shows its no-data view.
	 */
	@Test
	public void collectAndUncollectAPlanTheFavouritesFollow() throws Exception {
		TestHost.backend();
		TestHost.mountStorage();
		String tag = "f" + System.nanoTime();
		UserModel author = TestHost.loginAs("阿藏", tag + "-a@example.org", "secret12");
		addPlan(author.getU_id(), tag + " 丽江", "mt_souvenir", "1");
		TestHost.loginAs("小藏", tag + "@example.org", "secret12");

		// from the souvenir list: collect the plan
		TravelEntryActivity entry = TravelJobsTest.openTravelTab();
		TestHost.idle(100);
		entry.findViewById(R.id.travel_entry_weals).performClick();
		TestHost.idle(100);
		entry.findViewById(R.id.btn_jinianpin).performClick();
		TravelListActivity souvenirs = TestHost.follow(entry, TravelListActivity.class);
		ListView sv = (ListView) souvenirs.findViewById(R.id.refresh_travellist);
		assertTrue(TestHost.idleUntil(() -> lines(sv).size() > 0 && lines(sv).get(0).equals(tag + " 丽江"), 10000));
		// Position 1 is the first line of the list, the tagged plan, given the offset of one.
		sv.performItemClick(sv.getAdapter().getView(1, null, sv), 1, 1);
		TravelShowActivity show = TestHost.follow(souvenirs, TravelShowActivity.class);
		CheckBox collect = (CheckBox) show.findViewById(R.id.travel_add_attention);
		ListView cl = (ListView) show.findViewById(R.id.refresh_travelcommnetlist);
		assertTrue(TestHost.idleUntil(() -> text(header(cl), R.id.travelline).equals(tag + " 丽江"), 10000));
		assertFalse(collect.isChecked());
		collect.performClick();
		assertTrue(TestHost.idleUntil(() -> "你已收藏".equals(ShadowToast.getTextOfLatestToast()), 10000));
		show.findViewById(R.id.btn_pre).performClick();
		assertTrue(show.isFinishing());

		entry.findViewById(R.id.travel_entry_mine).performClick();
		TestHost.idle(100);
		entry.findViewById(R.id.btn_myshoucang).performClick();
		TravelListActivity favourites = TestHost.follow(entry, TravelListActivity.class);
		ListView fv = (ListView) favourites.findViewById(R.id.refresh_travellist);
		// The viewer is a fresh user, so exactly one favourite is expected.
		assertTrue(TestHost.idleUntil(() -> lines(fv).size() == 1, 10000));
		assertEquals(tag + " 丽江", lines(fv).get(0));

		// opened again from the favourites: collected; uncollecting it empties the favourites on return
		fv.performItemClick(fv.getAdapter().getView(1, null, fv), 1, 1);
		Intent again = shadowOf(favourites).peekNextStartedActivity();
		TravelShowActivity show2 = TestHost.follow(favourites, TravelShowActivity.class);
		CheckBox collect2 = (CheckBox) show2.findViewById(R.id.travel_add_attention);
		assertTrue(TestHost.idleUntil(collect2::isChecked, 10000));
		// Clearing the toasts makes sure the toast being waited for comes from this uncollect
		// click.
		ShadowToast.reset();
		collect2.performClick();
		assertTrue(TestHost.idleUntil(() -> "你已取消收藏".equals(ShadowToast.getTextOfLatestToast()), 10000));
		show2.findViewById(R.id.btn_pre).performClick();
		// The result goes back to the favourites list by hand, which makes it reload and find
		// nothing.
		shadowOf(favourites).receiveResult(again, Activity.RESULT_OK, show2.getIntent());
		assertTrue(TestHost.idleUntil(() -> favourites.findViewById(R.id.nodata_show).getVisibility() == View.VISIBLE, 10000));
	}

	/**
	 * Sending rejects empty input and input over 140 characters. A valid comment with a face
	 * appended is shown with one ImageSpan and notifies the author. Tapping another user's comment
	 * turns the next send into a reply to it.
	 */
	@Test
	public void commentWithEmoticonsAndReplyToAnotherUsersComment() throws Exception {
		BackendServer backend = TestHost.backend();
		TestHost.mountStorage();
		String tag = "m" + System.nanoTime();
		UserModel author = TestHost.loginAs("阿主", tag + "-a@example.org", "secret12");
		String mtId = addPlan(author.getU_id(), tag + " 拉萨", "mt_ask_for_help", "怎么去");
		UserModel other = TestHost.loginAs("阿路", tag + "-o@example.org", "secret12");
		String otherComment = comment(other.getU_id(), mtId, "我也想去", "");
		UserModel me = TestHost.loginAs("小评", tag + "@example.org", "secret12");

		TravelShowActivity show = openPlan(mtId, "mt_ask_for_help");
		ListView cl = (ListView) show.findViewById(R.id.refresh_travelcommnetlist);
		assertTrue(TestHost.idleUntil(() -> comments(cl).size() == 1, 10000));
		show.findViewById(R.id.travel_comments).performClick();
		assertEquals(View.VISIBLE, show.findViewById(R.id.travel_message_bottom).getVisibility());
		View send = show.findViewById(R.id.travel_message_send);
		send.performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// This builds a string of 141 copies of one character, one over the limit.
		TestHost.type(show, R.id.travel_message_et, new String(new char[141]).replace('\0', '长'));
		send.performClick();
		assertEquals("评论内容不能超过140个字符", ShadowToast.getTextOfLatestToast());

		TestHost.type(show, R.id.travel_message_et, "一起走");
		((EditText) show.findViewById(R.id.travel_message_et)).setSelection(3);
		show.findViewById(R.id.travel_comment_face).performClick();
		GridView faces = (GridView) show.findViewById(R.id.chat_smiley_grid);
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		send.performClick();
		assertTrue(TestHost.idleUntil(() -> comments(cl).size() == 2, 10000));
		// The face is shown as an image over U+FFFC, the object replacement character, which is
		// stripped here so only the typed text is compared.
		assertEquals("一起走", comments(cl).get(0).replace("\uFFFC", ""));
		CharSequence shown = ((TextView) commentRow(cl, 0).findViewById(R.id.Itemcontent)).getText();
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
		synchronized (backend.store) {
			Map<String, Object> n = backend.store.notices.get(backend.store.notices.size() - 1);
			assertEquals(author.getU_id(), n.get("to_uid"));
			assertEquals("12", n.get("n_type"));
			assertEquals(me.getU_id(), n.get("u_id"));
			assertEquals(mtId, n.get("t_id"));
			// The notice body keeps the face in its bracketed text form after the typed text.
			assertEquals("一起走[微笑]", n.get("n_body"));
		}

		// tapping another user's comment makes the next one a reply to it
		int pos = 2 + 1;
		// commentRow(cl, 1) is the other user's comment at wrapped position 2, the third row after
		// the plan row and the new comment. The ListView adds one for its own header, which gives
		// 3.
		cl.performItemClick(commentRow(cl, 1), pos, pos);
		EditText et = (EditText) show.findViewById(R.id.travel_message_et);
		assertEquals("回复 :阿路", et.getHint().toString());
		TestHost.type(show, R.id.travel_message_et, "好呀");
		send.performClick();
		assertTrue(TestHost.idleUntil(() -> comments(cl).size() == 3, 10000));
		assertEquals("回复 阿路：好呀", comments(cl).get(0));
		// The backend stores the reply's target as the other user's comment id, and the new reply
		// is first in commentlist.
		assertEquals(otherComment, TestHost.post("/api/travel/viewTravelInfoById", "mt_id=" + mtId)
				.getJSONObject("data").getJSONArray("commentlist").getJSONObject(0).getString("mtc_replymtcid"));
	}

	/**
	 * A notification-opened intent with type line_type and key 3 goes through JpushReceiver and
	 * starts the goods screen. The page URL carries tb_type=3 and the URL-encoded access id. The
	 * bridge calls then set the title, show the right button, and change what that button does.
	 */
	@Test
	public void travelGoodsLoadsThePageWithTheAccessIdAndItsBridgeDoesWhatThePageAsks() throws Exception {
		TestHost.backend();
		TestHost.mountStorage();
		String tag = "g" + System.nanoTime();
		UserModel me = TestHost.loginAs("小货", tag + "@example.org", "secret12");
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"line_type\",\"key\":\"3\"}");
		new JpushReceiver().onReceive(org.robolectric.RuntimeEnvironment.getApplication(), opened);
		Intent goods = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TravelGoodsActivity.class.getName(), goods.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<TravelGoodsActivity> controller = Robolectric
				.buildActivity(TravelGoodsActivity.class, goods).setup();
		TravelGoodsActivity page = controller.get();
		WebView wv = (WebView) page.findViewById(R.id.travel_goods_wv);
		String access = URLEncoder.encode(me.getU_access_id(), "UTF-8");
		assertEquals("http://wap.travelapp.example/wap/travel_bargain/index?tb_type=3&u_access_id=" + access,
				shadowOf(wv).getLastLoadedUrl());

		TextView title = (TextView) page.findViewById(R.id.travel_title);
		TextView right = (TextView) page.findViewById(R.id.travel_btn_next);
		callPage(wv, "showTitle", "toShowTitle", "特价线路");
		assertEquals("特价线路", title.getText().toString());
		callPage(wv, "showShared", "toShow");
		assertEquals(View.VISIBLE, right.getVisibility());
		right.performClick();
		// Once the page asks to show sharing, the right button makes the page run its own shared()
		// function.
		assertEquals("javascript:shared()", shadowOf(wv).getLastLoadedUrl());
		callPage(wv, "share", "toShared", "线路", "好线路", "http://wap.travelapp.example/x", "");
		assertEquals("分享暂不可用", ShadowToast.getTextOfLatestToast());
		callPage(wv, "showOrderNum", "toShowNumOrder", 2);
		assertEquals("2", right.getText().toString());
		// After the order count is set, the right button opens the order page instead of calling
		// shared().
		right.performClick();
		assertEquals("https://wap.travelapp.example/wap/travel_bargain/my_travel_order?u_access_id=" + access,
				shadowOf(wv).getLastLoadedUrl());
		callPage(wv, "phone", "toCallPhone", "10086");
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		callPage(wv, "login", "toLogin");
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// back from logging in, the page loads again with the access id
		controller.pause().resume();
		assertEquals("http://wap.travelapp.example/wap/travel_bargain/index?tb_type=3&u_access_id=" + access,
				shadowOf(wv).getLastLoadedUrl());
	}

	/** Calls a method of the page's JavaScript bridge as the page would: only those marked @JavascriptInterface. */
	static void callPage(WebView wv, String object, String method, Object... args) throws Exception {
		Object bridge = shadowOf(wv).getJavascriptInterface(object);
		Method found = null;
		// getMethods sees only public methods, inherited ones included. If several annotated
		// overloads share the name, the last one in the returned order wins.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
				found = m;
			}
		}
		assertTrue(object + "." + method, found != null);
		// The bridge's class may not be public, and reflective calls on it would then fail without
		// this.
		found.setAccessible(true);
		// The arguments must fit the parameter types after unboxing; for example, the Integer 2
		// fits an int parameter.
		found.invoke(bridge, args);
		// A short idle lets any work the bridge method posted to the main looper run before the
		// caller asserts.
		TestHost.idle(50);
	}

	/** The plan screen as a category list opens it. */
	static TravelShowActivity openPlan(String mtId, String keyType) {
		// keyType is passed as the "traveltag" extra; the tests use it to choose, for example, the
		// owner's view with "mt_mytrip".
		return Robolectric.buildActivity(TravelShowActivity.class,
				new Intent().putExtra("mt_id", mtId).putExtra("traveltag", keyType)).setup().get();
	}

	/** A comment posted by this user, as their own app would; its id. */
	static String comment(String uid, String mtId, String text, String replyTo) throws Exception {
		// An empty replyTo posts a top-level comment; mtc_replyuid is always sent empty. The id is
		// read from data.mtc_id in the response.
		return TestHost.post("/api/travel_comment/addcomment", "u_id=" + uid + "&mt_id=" + mtId + "&mtc_message="
				+ URLEncoder.encode(text, "UTF-8") + "&mtc_replymtcid=" + replyTo + "&mtc_replyuid=")
				.getJSONObject("data").getString("mtc_id");
	}

	static String profileOpened(Activity from) {
		// This takes the next started activity off the queue, so each call checks a fresh click;
		// it fails unless the click opened CommonSingle.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(CommonSingle.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("uId");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static BaseAdapter rows(ListView lv) {
		// This throws ClassCastException if the list has no header or footer views and so no
		// HeaderViewListAdapter.
		return (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** The plan's own row at the top of the comment list. */
	static View header(ListView lv) {
		// A null convertView makes the adapter inflate a fresh row, so the result shows the
		// current data and not a recycled view's leftovers.
		return rows(lv).getView(0, null, lv);
	}

	static View commentRow(ListView lv, int i) {
		// The + 1 skips the plan's own row, so i = 0 is the newest comment.
		return rows(lv).getView(i + 1, null, lv);
	}

	/** The text of each comment row. */
	static List<String> comments(ListView lv) {
		List<String> out = new ArrayList<String>();
		// getCount includes the plan row, so the loop starts at 1; with only the plan row the
		// result is an empty list.
		for (int i = 1; i < rows(lv).getCount(); i++) {
			out.add(text(rows(lv).getView(i, null, lv), R.id.Itemcontent));
		}
		return out;
	}
}
