/*
 * Robolectric tests that drive a guide's profile photo tab and full-size photo reader against the
 * test backend reached through TestHost, and check both the screens and the backend store. Setup
 * and teardown run GuideJobsTest's own steps. photos() switches a profile to its photo tab and
 * waits for items. read() taps the first photo and builds the reader from the intent the profile
 * started, keeping that intent so the caller can later hand the reader's result back to the same
 * profile. The first test seeds photos as one user, acts as a second user, then switches the login
 * back to the owner to delete.
 */
package com.ixvavo;

import static com.ixvavo.GuideJobsTest.image;
import static com.ixvavo.GuideJobsTest.profile;
import static com.ixvavo.GuideJobsTest.texts;
import static com.ixvavo.GuideJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavo.model.UserModel;
import com.ixvavo.stub.Store;
import com.ixvavo.ui.common.CommonCommentActivity;
import com.ixvavo.ui.common.ReportActivity;
import com.ixvavo.ui.guider.GuiderImageReaderActivity;
import com.ixvavo.ui.guider.GuiderSingleActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;

/** A guide's photos: the profile's photo tab and the full-size reader; praise, comment, save, report, delete. */
@RunWith(RobolectricTestRunner.class)
public class GuidePhotoJobsTest {

	@Before
	public void host() throws Exception {
		// A fresh GuideJobsTest instance runs its setup, so both classes prepare the host the same
		// way.
		new GuideJobsTest().host();
	}

	@After
	public void closeScreens() {
		// Teardown is taken from GuideJobsTest in the same way, closing whatever screens the test
		// left open.
		new GuideJobsTest().closeScreens();
	}

	/** The photo tab's items, as the profile shows them. */
	static View photos(GuiderSingleActivity single) {
		// The tab body fills asynchronously, so the method waits for the first photo view to
		// appear. It returns the whole body rather than one item so callers can count repeated
		// item views with texts().
		single.findViewById(R.id.guider_single_navigation_photos).performClick();
		View body = single.findViewById(R.id.guider_single_body);
		waitFor(() -> body.findViewById(R.id.guider_photos_image) != null);
		return body;
	}

	/** Taps the first photo and follows to the reader that the profile starts for a result. */
	static ActivityController<GuiderImageReaderActivity> read(GuiderSingleActivity single, View body,
			ShadowActivity.IntentForResult[] opened) {
		body.findViewById(R.id.guider_photos_image).performClick();
		// opened is an out-parameter with a single slot. It keeps the started intent so the caller
		// can pass it to receiveResult later, which ties the reader's result to the request that
		// opened it.
		opened[0] = shadowOf(single).getNextStartedActivityForResult();
		assertEquals(GuiderSingleActivity.IMAGE_READER_DELETE, opened[0].requestCode);
		// The reader is not launched automatically, so it is built from the recorded intent and
		// then given window focus as a shown window would have.
		ActivityController<GuiderImageReaderActivity> reader = GuideJobsTest.started(Robolectric
				.buildActivity(GuiderImageReaderActivity.class, opened[0].intent).setup());
		reader.windowFocusChanged(true);
		return reader;
	}

	@Test
	public void praiseCommentSaveAndReportAnothersPhotoThenTheOwnerDeletesOne() throws Exception {
		// The nanoTime suffix gives each run its own email, so registration does not collide with
		// accounts already in the backend store.
		UserModel owner = TestHost.loginAs("洱海向导", "erhai" + System.nanoTime() + "@example.org", "secret12");
		String guide = owner.getU_id();
		GuideJobsTest.guide(guide, "2", "1993-4-5", "53", "5329", "8", "洱海边长大");
		// Two photos are uploaded with opposite orientations (400x300 and 300x400). Each upload
		// must answer code 0 before any screen opens.
		for (String key : new String[] { image("guide_photos/erhai1.jpg", 400, 300), image("guide_photos/erhai2.jpg", 300, 400) }) {
			assertEquals(0, TestHost.post("/api/guide_photo/uploadPhoto20", "uId=" + guide + "&gupMessage="
					+ URLEncoder.encode("照片", "UTF-8") + "&gu_photo_path_qn=" + key).getInt("code"));
		}
		// Logging in again makes the viewer the current user. The praise, comment and report below
		// are therefore made by the viewer, and the notice check uses the viewer's id as sender.
		String me = TestHost.loginAs("看照片的人", "viewer" + System.nanoTime() + "@example.org", "secret12").getU_id();
		Store store = TestHost.backend().store;

		ActivityController<GuiderSingleActivity> viewing = GuideJobsTest.started(Robolectric.buildActivity(
				GuiderSingleActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuiderSingleActivity.class)
						.putExtra("uId", guide)).setup());
		viewing.windowFocusChanged(true);
		GuiderSingleActivity single = viewing.get();
		// The title changing to the guide's name shows that the profile has loaded before the tab
		// is switched.
		waitFor(() -> "洱海向导".equals(((TextView) single.findViewById(R.id.title)).getText().toString()));
		View body = photos(single);
		// Two like-count texts mean that both seeded photos are listed.
		waitFor(() -> texts(body, R.id.guider_photos_like_tv).size() == 2);
		// praise and unpraise on the tab
		body.findViewById(R.id.guider_photos_like_ll).performClick();
		// The first click on the praise row raises the first count to 1 and disables the heart
		// icon. A second click on the row still reaches the handler and takes the praise back to
		// 0.
		waitFor(() -> texts(body, R.id.guider_photos_like_tv).get(0).equals("1"));
		assertFalse(body.findViewById(R.id.guider_photos_like).isEnabled());
		body.findViewById(R.id.guider_photos_like_ll).performClick();
		waitFor(() -> texts(body, R.id.guider_photos_like_tv).get(0).equals("0"));

		// the reader: praise with its count, comment, save, report
		ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
		// The reader's title is index/total: 1/2 while the first of the two photos shows.
		GuiderImageReaderActivity reader = read(single, body, opened).get();
		assertEquals("1/2", ((TextView) reader.findViewById(R.id.title)).getText().toString());
		reader.findViewById(R.id.guider_image_reader_like_ll).performClick();
		TextView likes = (TextView) reader.findViewById(R.id.guider_image_reader_like_tv);
		// Praising in the reader updates the count shown under the current page.
		waitFor(() -> likes.getText().toString().equals("1"));
		ViewPager pager = (ViewPager) reader.findViewById(R.id.guider_image_reader_body_vg);
		// The pager is filled asynchronously, so paging waits for both pages. Paging to 2/2 shows
		// that photo's own count (0), and paging back restores 1, so the count follows the current
		// page.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		pager.setCurrentItem(1);
		assertEquals("2/2", ((TextView) reader.findViewById(R.id.title)).getText().toString());
		assertEquals("0", likes.getText().toString());
		pager.setCurrentItem(0);
		assertEquals("1", likes.getText().toString());

		reader.findViewById(R.id.guider_image_reader_comment_ll).performClick();
		CommonCommentActivity comments = GuideJobsTest.follow(reader, CommonCommentActivity.class);
		// The reader opens the comment screen with EXTRA_FROM set to 1. The list is then expected
		// to show the praise count 1 left by the reader.
		assertEquals(1, comments.getIntent().getIntExtra(CommonCommentActivity.EXTRA_FROM, 0));
		waitFor(() -> texts(comments.findViewById(R.id.common_comment_lv), R.id.common_comment_like_tv).contains("1"));
		TestHost.type(comments, R.id.common_comment_et, "拍得真好");
		comments.findViewById(R.id.common_comment_send).performClick();
		ListView list = (ListView) comments.findViewById(R.id.common_comment_lv);
		waitFor(() -> {
			// The list's first rows hold the photo and its praises. Selecting row 3 brings the
			// comment rows into layout so that the new comment can be found.
			list.setSelection(3); // the comments below the photo and its praises
			return texts(list, R.id.common_comment_item_details).contains("拍得真好");
		});
		// Sending the comment must leave a notice from the viewer to the guide with n_type 14.
		assertTrue(TestHost.test(() -> store.notices.stream().anyMatch(n -> guide.equals(n.get("to_uid")) && "14".equals(n.get("n_type"))
				&& me.equals(n.get("u_id")))));

		// btn_next opens the reader's options popup. Save must end with the download-complete
		// toast.
		reader.findViewById(R.id.btn_next).performClick();
		View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		more.findViewById(R.id.guider_image_reader_pop_save).performClick();
		waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		reader.findViewById(R.id.btn_next).performClick();
		// The viewer is not the owner, so the popup's delete item reads as report and opens
		// ReportActivity aimed at the guide.
		assertEquals("举报", ((TextView) more.findViewById(R.id.guider_image_reader_pop_delete)).getText().toString());
		more.findViewById(R.id.guider_image_reader_pop_delete).performClick();
		Activity report = TestHost.follow(reader, ReportActivity.class);
		assertEquals(guide, report.getIntent().getStringExtra("tuId"));

		// back from the profile; the owner deletes a photo in the reader, and their profile reloads its photos
		single.onBackPressed();
		// The viewer's profile is torn down fully before saveLogin restores the owner as the
		// current user without another login request.
		viewing.pause().stop().destroy();
		SharedPreferenesManager.saveLogin(owner);
		GuiderSingleActivity mine = profile(guide);
		waitFor(() -> "洱海向导".equals(((TextView) mine.findViewById(R.id.title)).getText().toString()));
		View myPhotos = photos(mine);
		waitFor(() -> texts(myPhotos, R.id.guider_photos_like_tv).size() == 2);
		// The same opened slot is reused and now holds the owner's reader request.
		GuiderImageReaderActivity own = read(mine, myPhotos, opened).get();
		own.findViewById(R.id.btn_next).performClick();
		View ownMore = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ownMore.findViewById(R.id.guider_image_reader_pop_delete).performClick();
		// Delete opens a second confirmation popup, and its confirm button sends the deletion.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.guider_image_reader_true).performClick();
		waitFor(() -> shadowOf(own).getResultCode() == Activity.RESULT_OK);
		// Robolectric does not pass results between built activities by itself. The reader's
		// RESULT_OK and result intent are handed to the owner's profile here, which makes the
		// profile reload to one photo; the backend count confirms it.
		shadowOf(mine).receiveResult(opened[0].intent, shadowOf(own).getResultCode(), shadowOf(own).getResultIntent());
		waitFor(() -> texts(myPhotos, R.id.guider_photos_like_tv).size() == 1);
		assertEquals(1, TestHost.post("/api/guide_photo/getPhotos", "uId=" + guide + "&page=1&prePage=20")
				.getJSONObject("data").getInt("count"));

		// the last one deleted, and the reader left before the reply: the reply finds the screen gone
		ActivityController<GuiderImageReaderActivity> leaving = read(mine, myPhotos, opened);
		// The last photo is deleted, and the reader is destroyed right after confirming, before
		// the reply arrives.
		leaving.get().findViewById(R.id.btn_next).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.guider_image_reader_pop_delete).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.guider_image_reader_true).performClick();
		leaving.pause().stop().destroy();
		// This polls the backend up to 200 times, 50 ms apart (about 10 s), until no photos
		// remain.
		for (int i = 0; i < 200 && TestHost.post("/api/guide_photo/getPhotos", "uId=" + guide + "&page=1&prePage=20")
				.getJSONObject("data").getInt("count") > 0; i++) {
			Thread.sleep(50);
		}
		// The condition never holds, so queued main-thread work runs for the full 1000 ms. The
		// late reply lands on the destroyed reader, and the test passes only if that raises
		// nothing.
		TestHost.idleUntil(() -> false, 1000);
	}

	@Test
	public void aGuideUploadsAPhotoByCameraAndItShowsAmongTheirPhotos() throws Exception {
		String me = TestHost.loginAs("苍山向导", "cangshan" + System.nanoTime() + "@example.org", "secret12").getU_id();
		GuideJobsTest.guide(me, "1", "1987-7-7", "53", "5329", "1", "苍山徒步");
		// One photo is seeded first, so the camera upload must raise the tab from one item to two.
		assertEquals(0, TestHost.post("/api/guide_photo/uploadPhoto20", "uId=" + me + "&gupMessage=photo&gu_photo_path_qn="
				+ image("guide_photos/cangshan1.jpg", 400, 300)).getInt("code"));
		GuiderSingleActivity mine = profile(me);
		waitFor(() -> "苍山向导".equals(((TextView) mine.findViewById(R.id.title)).getText().toString()));
		View body = photos(mine);
		waitFor(() -> texts(body, R.id.guider_photos_like_tv).size() == 1);

		// The right-hand title button opens a popup whose camera item starts ACTION_IMAGE_CAPTURE
		// for a result.
		mine.findViewById(R.id.guider_single_right_ll).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.common_single_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// No camera runs, so the result is supplied by hand as a 320x240 bitmap in the data extra,
		// as a capture thumbnail arrives.
		shadowOf(mine).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888)));
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> texts(body, R.id.guider_photos_like_tv).size() == 2);
		// After a further idle the count is checked again, so a second reload that added another
		// item would fail the test.
		TestHost.idle(500);
		assertEquals(2, texts(body, R.id.guider_photos_like_tv).size());
		Store shared = TestHost.backend().store;
		// The store must hold at least two files under guide_photos/: the seeded one and the
		// camera upload.
		assertTrue(TestHost.test(() -> shared.files.keySet().stream().filter(k -> k.startsWith("guide_photos/")).count() >= 2));
	}
}
