package com.ixvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavo.model.GuideModel;
import com.ixvavo.stub.Store;
import com.ixvavo.ui.guider.GuiderMainActivity;
import com.ixvavo.ui.guider.GuiderSingleActivity;
import com.ixvavo.ui.guider.adapter.GuiderMainContentAdapter;
import com.ixvavo.ui.travel.TravelGoodsActivity;
import com.yj.main.MainActivity;

/** The guide tab's jobs: browse and search guides, a guide's profile, their photos; becoming a guide and editing it. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

	private static int users;

	@Before
	public void host() throws Exception {
		TestHost.backend();
		TestHost.mountStorage();
		// a phone's screen is touched, not driven by keys: lists select nothing and show their tops
		((android.app.Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
				.getMethod("getInstrumentation").invoke(null)).setInTouchMode(true);
	}

	/** A user registered on the stand-in, as another user's app does; their u_id. */
	static String user(String name) throws Exception {
		JSONObject reply = TestHost.post("/api/user/register20", "name=" + URLEncoder.encode(name, "UTF-8")
				+ "&email=guide" + (++users) + "." + System.nanoTime() + "@example.org&password=secret12&gender=1");
		return reply.getJSONObject("data").getString("u_id");
	}

	/** Makes the user a guide through register20, as their app's form sends it. */
	static void guide(String uid, String sex, String birthday, String arPcode, String arScode, String services,
			String intro) throws Exception {
		JSONObject reply = TestHost.post("/api/guide/register20", "uId=" + uid + "&guSex=" + sex + "&guAge=30&guBirthday="
				+ birthday + "&guConstellation=1&guIntroduce=" + URLEncoder.encode(intro, "UTF-8")
				+ "&guIntroDesc=" + URLEncoder.encode("详细介绍", "UTF-8") + "&guMobile=13800000000&arCccode=86&arPcode="
				+ arPcode + "&arScode=" + arScode + "&gu_service_info=" + URLEncoder.encode(services, "UTF-8"));
		assertEquals(reply.toString(), 0, reply.getInt("code"));
	}

	static GuiderMainActivity guideTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (GuiderMainActivity) main.getLocalActivityManager().getCurrentActivity();
	}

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
		tab.findViewById(R.id.btn_pre).performClick();
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text).performClick();
	}

	static void waitFor(java.util.function.BooleanSupplier done) {
		assertTrue(TestHost.idleUntil(done, 20000));
	}

	@Test
	public void browseGuidesByAreaTypeAndOrderPagedTwentyARowOpensTheGuide() throws Exception {
		TestHost.backend().store.bargains.add(Store.record("t_id", "9001", "t_title", "巴黎五日游", "t_thumb_path_qn", ""));
		String[] paris = new String[21];
		for (int i = 0; i < 21; i++) {
			paris[i] = user("巴黎向导" + i);
			guide(paris[i], "2", "1990-3-7", "33", "3301", i % 2 == 0 ? "1|13" : "4", "巴黎" + i);
		}
		TestHost.post("/api/contact/add", "uid1=" + paris[0] + "&uid2=" + paris[4]);
		guide(user("大理向导"), "1", "1988-8-8", "53", "5329", "10", "大理");
		GuiderMainActivity tab = guideTab();
		waitFor(() -> names(tab).size() > 0 && names(tab).get(0).equals("大理向导"));
		assertEquals("我要当向导", ((TextView) tab.findViewById(R.id.btn_next)).getText().toString());
		// the banner: the travel goods, a page opens its page
		ViewPager banner = (ViewPager) tab.findViewById(R.id.guider_main_vp);
		Store store = TestHost.backend().store;
		waitFor(() -> banner.getAdapter().getCount() == store.bargains.size());
		banner.getChildAt(0).performClick();
		Intent goods = shadowOf(tab).getNextStartedActivity();
		assertEquals(TravelGoodsActivity.class.getName(), goods.getComponent().getClassName());
		assertTrue(goods.getStringExtra("url").endsWith("t_id=9001"));

		filter(tab, "法国");
		waitFor(() -> names(tab).size() == 20 && names(tab).get(0).equals("巴黎向导20"));
		tab.findViewById(R.id.xlistview_footer_content).performClick();
		TestHost.idle(2100);
		waitFor(() -> names(tab).size() == 21);
		assertEquals("巴黎向导0", names(tab).get(20));
		assertEquals(View.GONE, tab.findViewById(R.id.xlistview_footer_content).getVisibility());

		filter(tab, "夜店MM");
		waitFor(() -> names(tab).size() == 11);
		String late = user("巴黎新向导");
		guide(late, "2", "1992-5-1", "33", "3301", "14", "新来的");
		pull((ListView) tab.findViewById(R.id.guider_main_body_ptrsw));
		TestHost.idle(2100);
		waitFor(() -> names(tab).size() == 12 && names(tab).get(0).equals("巴黎新向导"));

		filter(tab, "最受欢迎");
		waitFor(() -> names(tab).get(0).equals("巴黎向导4"));
		ListView list = (ListView) tab.findViewById(R.id.guider_main_body_ptrsw);
		list.performItemClick(null, 2, 0);
		Intent single = shadowOf(tab).getNextStartedActivity();
		assertEquals(GuiderSingleActivity.class.getName(), single.getComponent().getClassName());
		assertEquals(paris[4], single.getStringExtra("uId"));
	}

	/** Scrolls the list to its top, pulls it down and lets go, as a finger does. */
	static void pull(ListView list) {
		list.setSelection(0);
		TestHost.idle(100);
		long t = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 900, 0));
	}
}
