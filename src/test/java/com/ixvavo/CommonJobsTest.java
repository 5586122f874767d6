/*
 * Drives the user page, photo publishing, comments, praises and reports under Robolectric and
 * checks both the screens and the records in the backend's store. Each test logs in fresh users
 * whose emails and messages carry a nanoTime tag, so its records can be told apart in the shared
 * store. The helpers at the end seed a feed photo through the API, deliver a location through the
 * LocationManager shadow, and look up users and feeds. Reads and writes of the store hold its
 * lock.
 */
package com.ixvavo;

import static com.ixvavo.GroupJobsTest.WAIT;
import static com.ixvavo.GroupJobsTest.latestPopup;
import static com.ixvavo.GroupJobsTest.pickPhoto;
import static com.ixvavo.GroupJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavo.model.UserModel;
import com.ixvavo.stub.BackendServer;
import com.ixvavo.ui.common.CommonCommentActivity;
import com.ixvavo.ui.common.CommonPublishPhotos;
import com.ixvavo.ui.common.CommonSingle;
import com.ixvavo.ui.common.ReportActivity;
import com.yj.chat.ui.ChatActivity;

/** The user page, publishing a photo, comments and praises on a feed photo, reports. */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {

	@Test
	public void onOwnPageOneChangesTheCoverAndPublishesAPhotoWithTheLocationOnlyWhenSwitchedOn() throws Exception {
		BackendServer backend = TestHost.backend();
		TestHost.mountStorage();
		// The tag makes the emails and the published messages unique, so feed() finds this test's
		// records by message.
		String tag = "c" + System.nanoTime();
		UserModel me = TestHost.loginAs("旅人", tag + "@example.org", "secret12");

		// one's own page, as the mine tab opens it
		ActivityController<CommonSingle> controller = Robolectric.buildActivity(CommonSingle.class,
				new Intent().putExtra(CommonSingle.EXTRA_U_ID, me.getU_id())).setup();
		// ActivityController.setup does not give the window focus, so focus is sent before the
		// page is checked.
		controller.windowFocusChanged(true);
		CommonSingle page = controller.get();
		ListView lv = (ListView) page.findViewById(R.id.common_single_list);
		assertTrue(TestHost.idleUntil(() -> texts(lv, R.id.ommon_single_title_name).equals(List.of("旅人")), WAIT));
		// The bottom bar is expected hidden when the page belongs to the logged-in user.
		assertEquals(View.GONE, page.findViewById(R.id.common_single_bottom).getVisibility());

		// the cover: tap it, choose a photo from the gallery
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.common_single_title_iv).performClick();
		latestPopup().getContentView().findViewById(R.id.common_single_images).performClick();
		pickPhoto(page, 120, 60);
		// The cover counts as changed once the backend user's u_profile_image_qn holds a key under
		// profile_image/.
		assertTrue(TestHost.idleUntil(() -> String.valueOf(user(backend, me).get("u_profile_image_qn"))
				.startsWith("profile_image/"), WAIT));

		// publish: the menu, a new photo from the gallery, a network fix
		page.findViewById(R.id.btn_next).performClick();
		// latestPopup is read again for each click, so the second click reaches the newest popup
		// shown after the first. A 90 x 60 photo is then picked.
		latestPopup().getContentView().findViewById(R.id.common_single_images).performClick();
		latestPopup().getContentView().findViewById(R.id.common_single_images).performClick();
		pickPhoto(page, 90, 60);
		CommonPublishPhotos publish = TestHost.follow(page, CommonPublishPhotos.class);
		// The location's extras hold country, province and city, and the place label must show
		// them joined with no separator.
		fix(publish, 30.66, 104.06);
		TextView place = (TextView) publish.findViewById(R.id.common_publish_local_tv);
		assertTrue(TestHost.idleUntil(() -> "中国四川省成都市".equals(place.getText().toString()), WAIT));
		TestHost.type(publish, R.id.common_publish_photo_et, tag + " 宽窄巷子");
		publish.findViewById(R.id.common_publish_to_publish).performClick();
		assertTrue(TestHost.idleUntil(publish::isFinishing, WAIT));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> feed = feed(backend, tag + " 宽窄巷子");
		// The feed stores latitude and longitude as strings equal to the decimals that were
		// delivered.
		assertEquals(List.of("30.66", "104.06", "中国四川省成都市"),
				List.of(feed.get("f_latitude"), feed.get("f_longitude"), feed.get("f_location_name")));

		// back on the page, the photo and its place
		controller.pause().resume();
		assertTrue(TestHost.idleUntil(() -> texts(lv, R.id.common_single_other_aboat).equals(List.of(tag + " 宽窄巷子")), WAIT));
		assertEquals("中国四川省成都市", texts(lv, R.id.common_single_other_local_tv).get(0));

		// with the location switched off, no place goes with the photo
		CommonPublishPhotos another = Robolectric.buildActivity(CommonPublishPhotos.class,
				new Intent().putExtra(CommonPublishPhotos.EXTRA_FILE_PATH, publish.getIntent().getStringExtra(
						CommonPublishPhotos.EXTRA_FILE_PATH))).setup().get();
		another.findViewById(R.id.common_publish_switch_button).performClick();
		fix(another, 30.66, 104.06);
		// A short idle lets the location be handled, so a place written despite the switch would
		// show in the label check.
		TestHost.idle(100);
		assertEquals("位置服务已经关闭", ((TextView) another.findViewById(R.id.common_publish_local_tv)).getText().toString());
		TestHost.type(another, R.id.common_publish_photo_et, tag + " 无名小巷");
		another.findViewById(R.id.common_publish_to_publish).performClick();
		assertTrue(TestHost.idleUntil(another::isFinishing, WAIT));
		assertEquals(List.of("", "", ""), List.of(feed(backend, tag + " 无名小巷").get("f_latitude"),
				feed(backend, tag + " 无名小巷").get("f_longitude"), feed(backend, tag + " 无名小巷").get("f_location_name")));
	}

	@Test
	public void userPageShowsPagedPhotosFollowsChatsAndOnAPhotoPraisesCommentsRepliesAndUnpraises() throws Exception {
		BackendServer backend = TestHost.backend();
		TestHost.mountStorage();
		String tag = "c" + System.nanoTime();
		UserModel owner = TestHost.loginAs("摄影师", tag + "-o@example.org", "secret12");
		String newest = null;
		// Four photos are published in order, and newest keeps the last f_id: the photo later
		// commented on, praised and unpraised.
		for (int i = 1; i <= 4; i++) {
			newest = addFeed(backend, owner, tag + " 第" + i + "张");
		}
		UserModel other = TestHost.loginAs("旁观者", tag + "-b@example.org", "secret12");
		// A second user comments on the newest photo through the API before the visitor logs in,
		// so the comment page opens with one comment.
		TestHost.post("/api/feed_comment/add", "uId=" + other.getU_id() + "&fId=" + newest + "&message="
				+ URLEncoder.encode("真美", "UTF-8"));
		UserModel me = TestHost.loginAs("访客", tag + "-me@example.org", "secret12");

		// another user's page, as a comment's avatar opens it: profile and photos, three a page
		ActivityController<CommonSingle> controller = Robolectric.buildActivity(CommonSingle.class,
				new Intent().putExtra(CommonSingle.EXTRA_U_ID, owner.getU_id())).setup();
		controller.windowFocusChanged(true);
		CommonSingle page = controller.get();
		ListView lv = (ListView) page.findViewById(R.id.common_single_list);
		// Three photos load first, newest first; clicking the list footer must load the fourth.
		assertTrue(TestHost.idleUntil(() -> texts(lv, R.id.common_single_other_aboat).size() == 3, WAIT));
		assertEquals("摄影师", texts(lv, R.id.ommon_single_title_name).get(0));
		assertEquals(List.of(tag + " 第4张", tag + " 第3张", tag + " 第2张"), texts(lv, R.id.common_single_other_aboat));
		page.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(TestHost.idleUntil(() -> texts(lv, R.id.common_single_other_aboat).size() == 4, WAIT));

		// follow, unfollow, chat, report
		CheckBox follow = (CheckBox) page.findViewById(R.id.common_single_add_attention);
		follow.performClick();
		assertTrue(TestHost.idleUntil(() -> "你已经成功添加关注".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		// Follows are stored as follower|followed strings.
		assertTrue(backend.store.follows.contains(me.getU_id() + "|" + owner.getU_id()));
		follow.performClick();
		assertTrue(TestHost.idleUntil(() -> "你已经成功取消关注".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		assertFalse(backend.store.follows.contains(me.getU_id() + "|" + owner.getU_id()));
		page.findViewById(R.id.common_single_send_msg).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(List.of(owner.getU_id(), "摄影师"),
				List.of(chat.getStringExtra("chat_to_user_id"), chat.getStringExtra("chat_to_user_name")));
		// The menu entry behind the same popup id as on one's own page must start ReportActivity
		// with the owner as tuId.
		page.findViewById(R.id.btn_next).performClick();
		latestPopup().getContentView().findViewById(R.id.common_single_images).performClick();
		Intent report = shadowOf(page).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(owner.getU_id(), report.getStringExtra("tuId"));

		// praise the newest photo, then open its comments
		View photo = lv.getAdapter().getView(2, null, lv);
		photo.findViewById(R.id.common_single_like_ll).performClick();
		TextView likes = (TextView) photo.findViewById(R.id.common_single_like_tv);
		assertTrue(TestHost.idleUntil(() -> "1".equals(likes.getText().toString()), WAIT));
		photo.findViewById(R.id.common_single_comment_ll).performClick();
		CommonCommentActivity comments = TestHost.follow(page, CommonCommentActivity.class);
		comments.onWindowFocusChanged(true);
		ListView cl = (ListView) comments.findViewById(R.id.common_comment_lv);
		assertTrue(TestHost.idleUntil(() -> texts(cl, R.id.common_comment_item_details).equals(List.of("真美")), WAIT));
		// The first comment-page row shows the photo's message, its praise count and its comment
		// count, which has a leading space.
		assertEquals(List.of(tag + " 第4张", "1", " 1"), List.of(texts(cl, R.id.common_comment_details).get(0),
				texts(cl, R.id.common_comment_like_tv).get(0), texts(cl, R.id.common_comment_comment_tv).get(0)));

		// an empty comment is refused; a comment, then a reply to the other user
		comments.findViewById(R.id.common_comment_send).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		TestHost.type(comments, R.id.common_comment_et, "拍得好");
		comments.findViewById(R.id.common_comment_send).performClick();
		assertTrue(TestHost.idleUntil(() -> texts(cl, R.id.common_comment_item_details).equals(List.of("拍得好", "真美")), WAIT));
		// After the visitor's comment, the backend must hold a notice of type 11 for the owner
		// about this photo.
		assertTrue(GroupJobsTest.notice(backend, owner.getU_id(), "11", newest));
		// Adapter row 4 of the comment list is used as the other user's comment. Its reply button
		// sets the box hint, and the newest reply is listed first with that prefix.
		cl.getAdapter().getView(4, null, cl).findViewById(R.id.common_comment_item_reply).performClick();
		EditText box = (EditText) comments.findViewById(R.id.common_comment_et);
		assertEquals("回复 旁观者:", box.getHint().toString());
		box.setText("谢谢");
		comments.findViewById(R.id.common_comment_send).performClick();
		assertTrue(TestHost.idleUntil(() -> texts(cl, R.id.common_comment_item_details).get(0).equals("回复 旁观者: 谢谢"), WAIT));

		// unpraise from the comment page
		cl.getAdapter().getView(1, null, cl).findViewById(R.id.common_comment_like_ll).performClick();
		// feedById returns the store's own map, so polling that map sees praise_count change
		// without looking the feed up again.
		Map<String, Object> feed = feedById(backend, newest);
		assertTrue(TestHost.idleUntil(() -> "0".equals(feed.get("praise_count")), WAIT));

		// opened with no network: a comment typed there is kept, not sent
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CommonCommentActivity offline = Robolectric.buildActivity(CommonCommentActivity.class, comments.getIntent()).setup().get();
		offline.onWindowFocusChanged(true);
		TestHost.type(offline, R.id.common_comment_et, "在吗");
		offline.findViewById(R.id.common_comment_send).performClick();
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		assertEquals("在吗", ((EditText) offline.findViewById(R.id.common_comment_et)).getText().toString());
	}

	@Test
	public void reportNeedsAReasonOrTextThenStoresTheReasonsInOrderWithTheText() throws Exception {
		BackendServer backend = TestHost.backend();
		TestHost.mountStorage();
		String tag = "c" + System.nanoTime();
		UserModel author = TestHost.loginAs("计划人", tag + "-a@example.org", "secret12");
		UserModel me = TestHost.loginAs("举报人", tag + "-me@example.org", "secret12");

		// as a travel plan's menu opens it
		Intent asked = new Intent().putExtra(ReportActivity.EXTRA_KEY_TYPE, ReportActivity.EXTRA_VALUE_TYPE_TRAVEL)
				.putExtra(ReportActivity.EXTRA_KEY_UID, author.getU_id());
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, asked).setup().get();
		// Counted first, so the empty submit can be shown to store nothing and the new report
		// found at index before.
		int before = backend.store.reports.size();
		report.findViewById(R.id.add_report).performClick();
		assertEquals("请选择举报内容或填写举报原因", ShadowToast.getTextOfLatestToast());
		assertEquals(before, backend.store.reports.size());

		// Reasons are clicked 3, 1, 5, 5, and the second click on 5 clears it. The stored contype
		// "1,3," lists reasons by number with a trailing comma, not in click order.
		report.findViewById(R.id.reportcontent3).performClick();
		report.findViewById(R.id.reportcontent1).performClick();
		report.findViewById(R.id.reportcontent5).performClick();
		report.findViewById(R.id.reportcontent5).performClick();
		TestHost.type(report, R.id.otherwhy, tag + " 行程是假的");
		report.findViewById(R.id.add_report).performClick();
		assertTrue(TestHost.idleUntil(report::isFinishing, WAIT));
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		assertEquals("success", shadowOf(report).getResultIntent().getStringExtra(ReportActivity.EXTRA_KEY_SUCCESS));
		Map<String, Object> stored = backend.store.reports.get(before);
		// The travel type extra must be stored as type 7, with the logged-in user as uid and the
		// plan author as tuid.
		assertEquals(List.of(me.getU_id(), author.getU_id(), "7", "1,3,", tag + " 行程是假的"), List.of(stored.get("uid"),
				stored.get("tuid"), stored.get("type"), stored.get("contype"), stored.get("message")));
	}

	/** A photo the user has published (uploaded to the storage host, then added). */
	static String addFeed(BackendServer backend, UserModel u, String message) throws Exception {
		// A 40 x 30 JPEG is put into the store's files under a fresh feed_image key while holding
		// the store lock. Then feed/add20 is posted with that key, and the f_id from the
		// response's data object is returned.
		String key = "feed_image/" + System.nanoTime() + ".jpg";
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"jpg", jpeg);
		synchronized (backend.store) {
			backend.store.files.put(key, jpeg.toByteArray());
		}
		return TestHost.post("/api/feed/add20", "uId=" + u.getU_id() + "&f_image_path_qn=" + key + "&message="
				+ URLEncoder.encode(message, "UTF-8")).getJSONObject("data").getString("f_id");
	}

	/** A network fix with its place names, as the device's location service gives it. */
	static void fix(Context c, double lat, double lng) {
		// The LocationManager shadow's simulateLocation hands the location to registered
		// listeners. Latitude and longitude become the feed's coordinates, and the extras give the
		// place names.
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		Bundle names = new Bundle();
		names.putString("country", "中国");
		names.putString("province", "四川省");
		names.putString("city", "成都市");
		l.setExtras(names);
		shadowOf(lm).simulateLocation(l);
	}

	static Map<String, Object> user(BackendServer backend, UserModel u) {
		synchronized (backend.store) {
			return backend.store.users.get(u.getU_id());
		}
	}

	/**
	 * Scans the feeds under the store lock for a matching f_id and returns null when none matches.
	 */
	static Map<String, Object> feedById(BackendServer backend, String fid) {
		synchronized (backend.store) {
			for (Map<String, Object> f : backend.store.feeds) {
				if (fid.equals(f.get("f_id"))) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * The first feed whose f_message equals the text wins, so tagged messages keep matches unique;
	 * null when none matches.
	 */
	static Map<String, Object> feed(BackendServer backend, String message) {
		synchronized (backend.store) {
			for (Map<String, Object> f : backend.store.feeds) {
				if (message.equals(f.get("f_message"))) {
					return f;
				}
			}
		}
		return null;
	}
}
