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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavo.stub.BackendServer;
import com.ixvavo.ui.common.CommonSingle;
import com.ixvavo.ui.partner.PartnerAgeSelectActivity;
import com.ixvavo.ui.partner.PartnerMainBody;
import com.ixvavo.ui.partner.PartnerUploadPhotoActivity;
import com.yj.widget.wheel.WheelView;
import com.yj.main.MainActivity;

/** The partner tab's jobs against the backend stand-in: the daily card, registration, likes, my partners. */
@RunWith(RobolectricTestRunner.class)
public class PartnerJobsTest {

	static int seq;
	BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = TestHost.backend();
		TestHost.mountStorage();
	}

	/** Another user, registered on the stand-in only. */
	static String user(String name, String sex) throws Exception {
		return TestHost.post("/api/user/register20", "name=" + java.net.URLEncoder.encode(name, "UTF-8") + "&email=p"
				+ System.nanoTime() + "_" + (seq++) + "@example.org&password=secret12&gender=" + sex)
				.getJSONObject("data").getString("u_id");
	}

	/** A user with a partner profile, as their app's registration leaves it. */
	static String partner(String uid, String sex) throws Exception {
		assertEquals(0, TestHost.post("/api/partner_new/register21", "uId=" + uid + "&pBirthday=1995-05-01&pSex=" + sex
				+ "&u_avatar_path_qn=avatar/a" + uid + ".jpg").getInt("code"));
		return uid;
	}

	static PartnerMainBody partnerTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
		return (PartnerMainBody) main.getLocalActivityManager().getCurrentActivity();
	}

	static String text(android.app.Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		return v == null ? "" : v.getText().toString();
	}

	@Test
	public void dailyCardShowsDemoThenRandomCardsLikesAndReplaysTheDay() throws Exception {
		PartnerMainBody tab = partnerTab();
		assertEquals("小阿瑞", text(tab, R.id.parter_show_name));

		String me = partner(TestHost.loginAs("阿明", "ming" + System.nanoTime() + "@example.org", "secret12").getU_id(), "1");
		String[] others = { partner(user("小红", "2"), "2"), partner(user("小兰", "2"), "2") };
		tab = partnerTab();
		final PartnerMainBody t = tab;
		assertTrue(TestHost.idleUntil(() -> text(t, R.id.parter_show_left_number).equals("9"), 10000));
		String first = text(tab, R.id.parter_show_name);
		assertTrue(first.equals("小红") || first.equals("小兰"));
		String firstId = first.equals("小红") ? others[0] : others[1];

		tab.findViewById(R.id.parter_show_like).performClick();
		assertTrue(TestHost.idleUntil(() -> text(t, R.id.parter_show_left_number).equals("8"), 10000));
		assertFalse(first.equals(text(tab, R.id.parter_show_name)));
		assertEquals("1", backend.store.partners.get(firstId).get("laidian_count"));
		Map<String, Object> notice = backend.store.notices.get(backend.store.notices.size() - 1);
		assertEquals(firstId, notice.get("to_uid"));
		assertEquals(me, notice.get("u_id"));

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
		assertTrue(TestHost.idleUntil(() -> tab.findViewById(R.id.btn_age) != null, 10000));
		fling(tab);
		assertEquals("请先上传头像", ShadowToast.getTextOfLatestToast());

		tab.findViewById(R.id.img_avatar).performClick();
		Intent pick = shadowOf(tab).getNextStartedActivity();
		PartnerUploadPhotoActivity photo = Robolectric.buildActivity(PartnerUploadPhotoActivity.class, pick).setup().get();
		photo.findViewById(R.id.img_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		photo.findViewById(R.id.btn_next).performClick();
		shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, shadowOf(photo).getResultIntent());

		tab.findViewById(R.id.btn_sex).performClick();
		assertEquals("女", text(tab, R.id.btn_sex));
		Intent age = pickBirthday(tab, 96, 2, 14);
		assertEquals("1996-03-15", age.getStringExtra("birthday"));
		assertEquals("双鱼座", age.getStringExtra("constellation"));
		// opened again with that date, the wheels stand on it
		assertEquals(3, pickBirthday(tab, -1, -1, -1).getIntExtra("month", 0));
		assertTrue(text(tab, R.id.btn_age).startsWith("1996-03-15"));

		fling(tab);
		assertTrue(TestHost.idleUntil(() -> tab.findViewById(R.id.parter_show_name) != null, 10000));
		Map<String, Object> p = backend.store.partners.get(me);
		assertEquals("1996-03-15", p.get("p_birthday"));
		assertEquals("2", p.get("p_sex"));
		assertEquals("12", p.get("p_constellation"));
		assertTrue(backend.store.files.containsKey(p.get("p_avatar_path_qn")));
	}

	/** Opens the birthday picker from the form, turns its wheels (-1: leaves one) and saves; the form gets the result. */
	static Intent pickBirthday(PartnerMainBody tab, int year, int month, int day) {
		tab.findViewById(R.id.btn_age).performClick();
		Intent open = shadowOf(tab).getNextStartedActivity();
		PartnerAgeSelectActivity picker = Robolectric.buildActivity(PartnerAgeSelectActivity.class, open).setup().get();
		int[] wheels = { R.id.wv_year, R.id.wv_month, R.id.wv_day }, to = { year, month, day };
		for (int i = 0; i < 3; i++) {
			if (to[i] >= 0) {
				((WheelView) picker.findViewById(wheels[i])).setCurrentItem(to[i]);
			}
		}
		TestHost.idle(100);
		picker.findViewById(R.id.btn_next).performClick();
		Intent result = shadowOf(picker).getResultIntent();
		shadowOf(tab).receiveResult(open, Activity.RESULT_OK, result);
		return result;
	}

	/** An upward fling over the screen. */
	static void fling(Activity a) {
		long t = android.os.SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 900, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 600, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 300, 0));
	}
}
