/*
 * Drives the app's group and topic screens under Robolectric against a BackendServer, then checks
 * both what the screens list and what the server's store recorded. Each test first arranges data
 * as other users' apps would, through join, addTopic and comment, which post straight to the API.
 * It then logs in as a new user and opens a screen. Screens lead to one another through
 * TestHost.follow, and a finished child's result is handed back with receiveResult so that the
 * parent reloads. List contents are read by building every adapter row with texts, and popups and
 * picked photos come from Robolectric's shadows and the Gallery provider.
 */
package com.ixvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvavo.model.UserModel;
import com.ixvavo.stub.BackendServer;
import com.ixvavo.stub.Store;
import com.ixvavo.ui.group.GroupMainActivity;
import com.ixvavo.ui.group.GroupTopicActivity;
import com.ixvavo.ui.group.MyGroupActivity;
import com.ixvavo.ui.group.TopicActivity;
import com.ixvavo.ui.group.TopicAddActivity;
import com.ixvavo.ui.group.TopicReplyActivity;
import com.ixvavo.ui.group.TopicListActivity;
import com.ixvavo.ui.group.TopicReportActivity;
import com.ixvavo.ui.group.TopicSearchActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;

/** Groups and topics: a topic and its comments, replies, reports; adding and editing topics; the group screens. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

	/** How long to wait for the stand-in's replies (the first screen of a run also loads the classes). */
	static final long WAIT = 20000;

	/**
	 * Three users are made here. The author and a passer-by both join group 1 and comment, but the
	 * viewing user never joins, so the first tap on reply shows the join popup rather than the
	 * reply screen. Two list rows come before the first comment, so the comments sit at positions
	 * 2, 3 and 4, and the position-based clicks below depend on this.
	 */
	@Test
	public void topicShowsCommentsFiltersByAuthorAndAsksANonMemberToJoinBeforeReplying() throws Exception {
		BackendServer backend = TestHost.backend();
		TestHost.mountStorage();
		// nanoTime makes each run's emails and titles differ from any earlier run's, so assertions
		// on titles match only the topics made here.
		String tag = "g" + System.nanoTime();
		UserModel author = TestHost.loginAs("楼主", tag + "-a@example.org", "secret12");
		join(author, "1");
		// addTopic returns the new topic's id from the response's data object; the body carries an
		// emoticon code, as typed text would.
		String tid = addTopic(author, "1", tag + " 话题", "正文[微笑]");
		comment(author, tid, "楼主补充");
		UserModel other = TestHost.loginAs("路人", tag + "-b@example.org", "secret12");
		join(other, "1");
		comment(other, tid, "路过");
		UserModel me = TestHost.loginAs("我", tag + "-c@example.org", "secret12");

		// opened as the travel tab's banner opens it
		TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("tId", tid))
				.setup().get();
		ListView lv = (ListView) topic.findViewById(R.id.refresh_topiccommnetlist);
		// The list fills only after the backend answers, so this waits for it instead of asserting
		// at once. texts skips rows without an Itemcontent view, such as the topic's title row, so
		// the count of 2 is comments only.
		assertTrue(TestHost.idleUntil(() -> texts(lv, R.id.Itemcontent).size() == 2, WAIT));
		assertEquals(tag + " 话题", texts(lv, R.id.t_title).get(0));
		assertEquals("来自  摄影 小组 >", texts(lv, R.id.groupnamebtn).get(0));
		assertEquals(List.of("楼主补充", "路过"), texts(lv, R.id.Itemcontent));

		// only the author's comments, then all again
		topic.findViewById(R.id.btn_next).performClick();
		// The menu is a PopupWindow, and latestPopup returns the one recorded last, so it is read
		// right after the click that shows it.
		latestPopup().getContentView().findViewById(R.id.onlylouzhu).performClick();
		assertTrue(TestHost.idleUntil(() -> texts(lv, R.id.Itemcontent).equals(List.of("楼主补充")), WAIT));
		topic.findViewById(R.id.btn_next).performClick();
		latestPopup().getContentView().findViewById(R.id.onlyallcom).performClick();
		assertTrue(TestHost.idleUntil(() -> texts(lv, R.id.Itemcontent).size() == 2, WAIT));

		// a non-member is asked to join the group first
		topic.findViewById(R.id.replytopic).performClick();
		PopupWindow joinPop = latestPopup();
		assertTrue(joinPop.isShowing());
		// The join popup comes first and no activity is started, so the reply screen cannot be
		// reached before joining.
		assertNull(shadowOf(topic).getNextStartedActivity());
		joinPop.getContentView().findViewById(R.id.addgroupbtn).performClick();
		assertTrue(TestHost.idleUntil(() -> "已加小组".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		// Checks the join on the server by searching the raw JSON text of the user's group list
		// for group 1's id. The match is on text, so the quoting must be exactly as the server
		// writes it.
		assertTrue(TestHost.post("/api/group/listbyuid", "uid=" + me.getU_id()).toString().contains("\"g_id\":\"1\""));

		// reply to the topic with a photo
		topic.findViewById(R.id.replytopic).performClick();
		// The second tap is made as a member, so this time it starts the reply screen.
		TopicReplyActivity reply = TestHost.follow(topic, TopicReplyActivity.class);
		reply.findViewById(R.id.addphtotosbtn).performClick();
		// pickPhoto answers the picker that the click just started; the photo count then reads 1.
		pickPhoto(reply, 64, 48);
		assertEquals("1", ((TextView) reply.findViewById(R.id.countphotos)).getText().toString());
		TestHost.type(reply, R.id.tc_message, "我也想去");
		reply.findViewById(R.id.btn_next).performClick();
		assertTrue(TestHost.idleUntil(reply::isFinishing, WAIT));
		// The reply screen's own intent serves both as the request and as the result data.
		// RESULT_OK makes the topic screen load the new comment.
		shadowOf(topic).receiveResult(reply.getIntent(), Activity.RESULT_OK, reply.getIntent());
		assertTrue(TestHost.idleUntil(() -> texts(lv, R.id.Itemcontent).size() == 3, WAIT));
		assertEquals("我也想去", texts(lv, R.id.Itemcontent).get(2));
		// Position 4 holds the third comment, since comment k sits at k+1. Its image container
		// must hold exactly the one picked photo.
		View mine = lv.getAdapter().getView(4, null, lv);
		assertEquals(1, ((android.view.ViewGroup) mine.findViewById(R.id.commentimgs)).getChildCount());
		// The reply must leave a notice in the store for the topic's author; notice matches on the
		// recipient, the type and the topic id.
		assertTrue(notice(backend, author.getU_id(), "10", tid));

		// reply to another user's comment; an empty reply is refused
		lv.performItemClick(null, 3, 3);
		TopicReplyActivity toOther = TestHost.follow(topic, TopicReplyActivity.class);
		assertEquals("回复 : 路人", ((TextView) toOther.findViewById(R.id.title)).getText().toString());
		toOther.findViewById(R.id.btn_next).performClick();
		// An empty message gets only a toast and the screen stays open, so the same screen is
		// reused for the real reply.
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1100); // the send button ignores a second tap within a second
		TestHost.type(toOther, R.id.tc_message, "一起吧");
		toOther.findViewById(R.id.btn_next).performClick();
		assertTrue(TestHost.idleUntil(toOther::isFinishing, WAIT));
		shadowOf(topic).receiveResult(toOther.getIntent(), Activity.RESULT_OK, toOther.getIntent());
		assertTrue(TestHost.idleUntil(() -> texts(lv, R.id.Itemcontent).size() == 4, WAIT));
		// The stored reply text is prefixed with the addressee's name, so it differs from what was
		// typed.
		assertEquals("回复 路人：一起吧", texts(lv, R.id.Itemcontent).get(3));

		// report the topic (not one's own): a reason is needed
		topic.findViewById(R.id.btn_next).performClick();
		// For a user who is not the author, this menu item reports the topic. For the author, the
		// same view id edits it, as the second test checks.
		TextView report = (TextView) latestPopup().getContentView().findViewById(R.id.reportlztopic);
		assertEquals("举报话题", report.getText().toString());
		report.performClick();
		TopicReportActivity reportScreen = TestHost.follow(topic, TopicReportActivity.class);
		reportScreen.findViewById(R.id.add_report).performClick();
		assertEquals("请选择举报内容或填写举报原因", ShadowToast.getTextOfLatestToast());
		// The count is taken first, so the new report is found by its index whatever reports
		// earlier runs left in the store.
		int before = backend.store.reports.size();
		reportScreen.findViewById(R.id.reportcontent2).performClick();
		TestHost.type(reportScreen, R.id.otherwhy, "广告");
		reportScreen.findViewById(R.id.add_report).performClick();
		assertTrue(TestHost.idleUntil(reportScreen::isFinishing, WAIT));
		Map<String, Object> stored = backend.store.reports.get(before);
		// The checkbox that was tapped is stored in contype with a trailing comma, and the typed
		// reason is stored as the message. tuid is the topic author's id.
		assertEquals(List.of("3", author.getU_id(), "2,", "广告"), List.of(stored.get("type"), stored.get("tuid"),
				stored.get("contype"), stored.get("message")));
	}

	/**
	 * Another member gives group 2 eleven topics, so its list needs a second page. The logged-in
	 * user starts outside the group, so the bottom button first offers to join, then, once joined,
	 * to post.
	 */
	@Test
	public void memberPostsATopicWithEmoticonAndPhotoOnTheGroupPageThenEditsItAndLeaves() throws Exception {
		BackendServer backend = TestHost.backend();
		TestHost.mountStorage();
		String tag = "g" + System.nanoTime();
		UserModel cook = TestHost.loginAs("大厨", tag + "-b@example.org", "secret12");
		join(cook, "2");
		for (int i = 0; i < 11; i++) { // more than a page
			addTopic(cook, "2", tag + " 菜" + i, "菜谱");
		}
		UserModel me = TestHost.loginAs("小厨", tag + "@example.org", "secret12");

		// the group page as my groups open it; a non-member's button joins
		GroupTopicActivity group = Robolectric.buildActivity(GroupTopicActivity.class,
				new Intent().putExtra("gId", "2")).setup().get();
		ListView lv = (ListView) group.findViewById(R.id.refresh_grouptopiclist);
		TextView bottom = (TextView) group.findViewById(R.id.addgroup);
		// This waits until exactly one header row showing the group's title has been built, which
		// means the group has loaded.
		assertTrue(TestHost.idleUntil(() -> texts(lv, R.id.grouptitle).equals(List.of("寻味美食")), WAIT));
		assertEquals(" 加入小组", bottom.getText().toString());
		bottom.performClick();
		// Joining relabels the same button, so the next click on it opens the topic editor.
		assertTrue(TestHost.idleUntil(() -> " 发布话题".equals(bottom.getText().toString()), WAIT));

		// post a topic: title, text with an emoticon, a photo
		bottom.performClick();
		TopicAddActivity add = TestHost.follow(group, TopicAddActivity.class);
		TestHost.type(add, R.id.tc_title, tag + " 火锅");
		TestHost.type(add, R.id.tc_message, "好吃");
		((EditText) add.findViewById(R.id.tc_message)).setSelection(2); // the cursor after what was typed
		((GridView) add.findViewById(R.id.chat_smiley_grid)).performItemClick(null, 0, 0);
		// The emoticon grid's first cell inserts its code at the cursor set above, so the stored
		// message is the typed text followed by that code.
		add.findViewById(R.id.addphtotosbtn).performClick();
		pickPhoto(add, 80, 40);
		add.findViewById(R.id.btn_next).performClick();
		assertTrue(TestHost.idleUntil(add::isFinishing, WAIT));
		Map<String, Object> posted = GroupJobsTest.topicTitled(backend, tag + " 火锅");
		assertEquals(List.of("2", me.getU_id(), "好吃[微笑]"),
				List.of(posted.get("g_id"), posted.get("u_id"), posted.get("t_message")));
		// thumbSizes reduces each stored thumb to its width and height, and the 80x40 photo must
		// keep its size on upload.
		assertEquals("[{thumb_w=80, thumb_h=40}]", thumbSizes(posted));
		shadowOf(group).receiveResult(add.getIntent(), Activity.RESULT_OK, add.getIntent());
		assertTrue(TestHost.idleUntil(() -> texts(lv, R.id.Itemtitle).contains(tag + " 火锅"), WAIT));

		// the author edits it from the topic, past its first page of comments: the kept photo keeps its size
		for (int i = 0; i < 11; i++) {
			// Eleven comments are one more than the first page of 10, so the topic screen needs a
			// footer tap to show them all.
			comment(cook, (String) posted.get("t_id"), "第" + i + "楼");
		}
		// The row index is looked up rather than assumed, and is passed as both the position and
		// the id of the click.
		int row = position(lv, R.id.Itemtitle, tag + " 火锅");
		lv.performItemClick(null, row, row);
		TopicActivity topic = TestHost.follow(group, TopicActivity.class);
		ListView comments = (ListView) topic.findViewById(R.id.refresh_topiccommnetlist);
		// The first page holds 10 comments; tapping the footer loads the eleventh.
		assertTrue(TestHost.idleUntil(() -> texts(comments, R.id.Itemcontent).size() == 10, WAIT));
		topic.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(TestHost.idleUntil(() -> texts(comments, R.id.Itemcontent).size() == 11, WAIT));
		topic.findViewById(R.id.btn_next).performClick();
		TextView edit = (TextView) latestPopup().getContentView().findViewById(R.id.reportlztopic);
		assertEquals("修改话题", edit.getText().toString());
		edit.performClick();
		// The editor opens prefilled from the topic; the photo count fills in later, so it is
		// waited for.
		TopicAddActivity editor = TestHost.follow(topic, TopicAddActivity.class);
		assertEquals(tag + " 火锅", ((TextView) editor.findViewById(R.id.tc_title)).getText().toString());
		TextView count = (TextView) editor.findViewById(R.id.countphotos);
		assertTrue(TestHost.idleUntil(() -> "1".equals(count.getText().toString()), WAIT));
		TestHost.type(editor, R.id.tc_title, tag + " 重庆火锅");
		editor.findViewById(R.id.btn_next).performClick();
		assertTrue(TestHost.idleUntil(editor::isFinishing, WAIT));
		// posted is the same map that the store's topics list holds, so the edit shows up in it
		// without another lookup.
		assertEquals(tag + " 重庆火锅", posted.get("t_title"));
		assertEquals("[{thumb_w=80, thumb_h=40}]", thumbSizes(posted));
		shadowOf(topic).receiveResult(editor.getIntent(), Activity.RESULT_OK, editor.getIntent());
		assertTrue(TestHost.idleUntil(() -> texts(comments, R.id.t_title).equals(List.of(tag + " 重庆火锅")), WAIT));
		// Comparing the distinct count with the total checks that the reload after the edit
		// neither kept the second page nor duplicated rows: both must be 10, the first page only.
		assertEquals(10, new java.util.HashSet<String>(texts(comments, R.id.Itemcontent)).size());
		assertEquals(10, texts(comments, R.id.Itemcontent).size());

		// leave the group from the page's menu, past its first page
		group.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer tap is checked to have loaded the second page before the user leaves.
		assertTrue(TestHost.idleUntil(() -> texts(lv, R.id.Itemtitle).size() > 10, WAIT));
		group.findViewById(R.id.btn_next).performClick();
		Button exit = (Button) latestPopup().getContentView().findViewById(R.id.exitoradd_group);
		assertEquals("退出小组", exit.getText().toString());
		exit.performClick();
		assertTrue(TestHost.idleUntil(() -> " 加入小组".equals(bottom.getText().toString()), WAIT));
		// Leaving reloads the list from its first page, so the 10 rows are distinct and none from
		// the second page stay.
		assertEquals(10, new java.util.HashSet<String>(texts(lv, R.id.Itemtitle)).size());
		assertEquals(10, texts(lv, R.id.Itemtitle).size());
		// On the server, the user's group list must now be empty.
		assertTrue(TestHost.post("/api/group/listbyuid", "uid=" + me.getU_id()).getJSONObject("data")
				.getJSONArray("list").length() == 0);
	}

	/**
	 * Two groups are arranged. The other user posts in groups 3 and 4, while the viewer comments
	 * in group 4, then leaves it and joins only group 3. The home screen therefore shows only
	 * group 3's topics, while the replies list still finds the group 4 topic the viewer commented
	 * on.
	 */
	@Test
	public void groupHomeLeadsToMyGroupsMyTopicsMyRepliesAndSearchWhichStartsEachNewSearchAtPageOne() throws Exception {
		TestHost.backend();
		TestHost.mountStorage();
		String tag = "g" + System.nanoTime();
		UserModel other = TestHost.loginAs("驴友", tag + "-o@example.org", "secret12");
		join(other, "3");
		join(other, "4");
		addTopic(other, "3", tag + " 徒步路线", "带上水");
		String drive = addTopic(other, "4", tag + " 自驾攻略", "川藏线");
		UserModel me = TestHost.loginAs("新人", tag + "-me@example.org", "secret12");
		join(me, "4");
		comment(me, drive, "去过");
		// The comment stays after leaving the group, which is what keeps the group 4 topic in the
		// replies list below.
		TestHost.post("/api/group/exitteam", "uid=" + me.getU_id() + "&gid=4");
		join(me, "3");
		addTopic(me, "3", tag + " 我的问题", "哪条线好走");

		// the group home: my groups' topics, newest first
		GroupMainActivity home = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
		ListView homeList = (ListView) home.findViewById(R.id.pull_refresh_topiclist);
		// tagged keeps only this run's titles, in list order; the topic posted last comes first.
		assertTrue(TestHost.idleUntil(() -> tagged(texts(homeList, R.id.Itemtitle), tag)
				.equals(List.of(tag + " 我的问题", tag + " 徒步路线")), WAIT));

		// its title menu: my groups, and the groups one may like
		home.findViewById(R.id.btn_pre).performClick();
		// The title menu is a Dialog rather than a popup, so it is read through ShadowDialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.mygroup).performClick();
		MyGroupActivity groups = TestHost.follow(home, MyGroupActivity.class);
		ListView groupList = (ListView) groups.findViewById(R.id.pull_refresh_xingqugrouplist);
		assertTrue(TestHost.idleUntil(() -> texts(groupList, R.id.grouptitles).size() == 2, WAIT));
		// Two section headers, the first counting the single joined group.
		assertEquals(List.of("我的小组 (1)", "你可能感兴趣的小组"), texts(groupList, R.id.grouptitles));
		assertEquals(List.of("户外徒步", "旅行摄影", "寻味美食", "自驾游"), texts(groupList, R.id.grouptitle));
		// The click at position 5 must start the group screen with gId 1; only the started intent
		// is checked, and the screen is not built.
		groupList.performItemClick(null, 5, 5);
		assertEquals("1", shadowOf(groups).getNextStartedActivity().getStringExtra("gId"));

		// my topics, then my replies in place
		groups.findViewById(R.id.btn_pre).performClick();
		latestPopup().getContentView().findViewById(R.id.myaddtopic).performClick();
		TopicListActivity mine = TestHost.follow(groups, TopicListActivity.class);
		ListView mineList = (ListView) mine.findViewById(R.id.refresh_topiclist);
		assertTrue(TestHost.idleUntil(() -> texts(mineList, R.id.Itemtitle).equals(List.of(tag + " 我的问题")), WAIT));
		// ItemText on a row shows the name of the group the topic belongs to.
		assertEquals("户外徒步", texts(mineList, R.id.ItemText).get(0));
		mine.findViewById(R.id.btn_pre).performClick();
		latestPopup().getContentView().findViewById(R.id.myreplytopic).performClick();
		// The replies list replaces the topics in the same screen and the same ListView, without
		// starting another activity.
		assertTrue(TestHost.idleUntil(() -> texts(mineList, R.id.Itemtitle).equals(List.of(tag + " 自驾攻略")), WAIT));
		// left before its first reply: its progress dialog goes with it
		try (java.net.ServerSocket silent = TestHost.deviceProxy()) {
			// While the socket from deviceProxy is open, a second list screen is built with the
			// same intent and then paused, stopped and destroyed at once. The dialog recorded last
			// must then no longer be showing.
			org.robolectric.android.controller.ActivityController<TopicListActivity> left = Robolectric
					.buildActivity(TopicListActivity.class, mine.getIntent()).setup();
			left.pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}

		// search from the list's search row: 20 a page; a new search starts again at page 1
		for (int i = 1; i <= 21; i++) {
			// Twenty-one more tagged topics make the search results run past one page of 20.
			addTopic(other, "3", tag + " 片段" + i, "随手记");
		}
		// search types into the built search row and taps its button, which starts the search
		// screen.
		search(mineList, tag);
		TopicSearchActivity found = TestHost.follow(mine, TopicSearchActivity.class);
		ListView foundList = (ListView) found.findViewById(R.id.refresh_topiclist);
		// The tagged topics are the 21 fragments plus the route, the drive and the question, 24 in
		// all. The first page holds 20 of them, newest first.
		assertTrue(TestHost.idleUntil(() -> texts(foundList, R.id.Itemtitle).size() == 20, WAIT));
		assertEquals(tag + " 片段21", texts(foundList, R.id.Itemtitle).get(0));
		found.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer loads the remaining 4 (20 + 4 = 24). The last of them is the route, the
		// oldest tagged topic.
		assertTrue(TestHost.idleUntil(() -> texts(foundList, R.id.Itemtitle).size() == 24, WAIT));
		assertEquals(tag + " 徒步路线", texts(foundList, R.id.Itemtitle).get(23));
		search(foundList, tag + " 自驾");
		// A new search replaces the results rather than appending to them, so only the one
		// matching topic is left.
		assertTrue(TestHost.idleUntil(() -> texts(foundList, R.id.Itemtitle).equals(List.of(tag + " 自驾攻略")), WAIT));

		// logged out, the home lists the hot topics
		SharedPreferenesManager.saveLogin(new UserModel());
		// Saving an empty UserModel logs the user out. The guest home uses a different list id
		// from the member home.
		GroupMainActivity guest = Robolectric.buildActivity(GroupMainActivity.class).setup().get();
		ListView hot = (ListView) guest.findViewById(R.id.refresh_topiclist);
		assertTrue(TestHost.idleUntil(() -> texts(hot, R.id.Itemtitle).contains(tag + " 自驾攻略"), WAIT));
	}

	// --- arranging through the stand-in, as other users' apps would

	static void join(UserModel u, String gid) throws Exception {
		// Each arranging call asserts code 0, so a failed join stops the test at its cause.
		assertEquals(0, TestHost.post("/api/group/add", "uid=" + u.getU_id() + "&gid=" + gid).getInt("code"));
	}

	static String addTopic(UserModel u, String gid, String title, String message) throws Exception {
		// Title and message are URL-encoded as UTF-8 because they hold Chinese text and spaces;
		// the ids are appended as they are.
		JSONObject r = TestHost.post("/api/group/addtopic", "uid=" + u.getU_id() + "&gid=" + gid + "&t_title="
				+ URLEncoder.encode(title, "UTF-8") + "&t_message=" + URLEncoder.encode(message, "UTF-8"));
		return r.getJSONObject("data").getString("t_id");
	}

	static void comment(UserModel u, String tid, String message) throws Exception {
		// Like addTopic, this URL-encodes the message and asserts a zero code.
		assertEquals(0, TestHost.post("/api/group/addtopiccomment", "uid=" + u.getU_id() + "&tid=" + tid
				+ "&tc_message=" + URLEncoder.encode(message, "UTF-8")).getInt("code"));
	}

	/**
	 * Holds the store's monitor while iterating, then returns the first topic with this exact
	 * title, or null when none has it.
	 */
	static Map<String, Object> topicTitled(BackendServer backend, String title) {
		synchronized (backend.store) {
			for (Map<String, Object> t : backend.store.topics) {
				if (title.equals(t.get("t_title"))) {
					return t;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static String thumbSizes(Map<String, Object> topic) {
		List<Map<String, Object>> sizes = new ArrayList<Map<String, Object>>();
		// t_thumbs is read as a list of maps. Each entry is cut down to its width and height with
		// Store.record, and the list's toString gives the text the tests compare, such as
		// [{thumb_w=80, thumb_h=40}].
		for (Map<String, Object> t : (List<Map<String, Object>>) topic.get("t_thumbs")) {
			sizes.add(Store.record("thumb_w", t.get("thumb_w"), "thumb_h", t.get("thumb_h")));
		}
		return sizes.toString();
	}

	/**
	 * Returns true at the first notice whose to_uid, n_type and t_id all equal the arguments;
	 * equals is called on the arguments, so the stored values must be strings to match.
	 */
	static boolean notice(BackendServer backend, String to, String type, String tid) {
		synchronized (backend.store) {
			for (Map<String, Object> n : backend.store.notices) {
				if (to.equals(n.get("to_uid")) && type.equals(n.get("n_type")) && tid.equals(n.get("t_id"))) {
					return true;
				}
			}
		}
		return false;
	}

	// --- the device: the gallery, popups, list rows

	/** The gallery's one photo (a w x h JPEG), as MediaStore answers the pickers' queries. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by galleryPhoto before the provider is registered; every query answers with it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Whatever the URI, projection or selection, each query answers a single row with only
			// the _data column.
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A w x h JPEG in the gallery; its content URI. */
	static Uri galleryPhoto(int w, int h) throws Exception {
		// A temporary JPEG of w by h pixels, all black, written with ImageIO.
		File f = File.createTempFile("photo", ".jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"jpg", f);
		Gallery.path = f.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		return Uri.parse("content://media/external/images/media/1");
	}

	/** The user picks the gallery's photo in the picker the activity just started. */
	static void pickPhoto(Activity a, int w, int h) throws Exception {
		Uri uri = galleryPhoto(w, h);
		// The picker must be the activity's latest start for a result; it is answered with
		// RESULT_OK and the photo's URI as data.
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
	}

	static PopupWindow latestPopup() {
		// Read from the application's shadow; it is null if no popup has been shown yet.
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Types into the search row (the list's first row) and taps its button. */
	static void search(ListView lv, String keyword) {
		// Builds the row at adapter position 1 and sets the keyword in that built view before
		// tapping its button.
		View row = lv.getAdapter().getView(1, null, lv);
		((EditText) row.findViewById(R.id.searchText)).setText(keyword);
		row.findViewById(R.id.searchgroupbtn).performClick();
	}

	/** The texts that start with this tag. */
	static List<String> tagged(List<String> texts, String tag) {
		// Keeps the order of the input, so order assertions on the result still hold.
		List<String> out = new ArrayList<String>();
		for (String t : texts) {
			if (t.startsWith(tag)) {
				out.add(t);
			}
		}
		return out;
	}

	/** The texts of the views with this id, row by row, in the list's adapter. */
	/** The list position of the row whose view with this id shows this text (the group's other topics may come first). */
	static int position(ListView lv, int id, String text) {
		// Builds each row in turn and returns the first whose view with this id is a TextView
		// showing exactly this text; -1 if none does.
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv).findViewById(id);
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
				return i;
			}
		}
		return -1;
	}

	static List<String> texts(ListView lv, int id) {
		// A null adapter gives an empty list. Rows lacking a TextView with this id, such as
		// headers and footers, are skipped, so the result holds only rows that show the field.
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			View v = row == null ? null : row.findViewById(id);
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}
}
