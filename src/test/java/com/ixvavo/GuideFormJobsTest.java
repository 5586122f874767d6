/*
 * Drives the guide registration form and its sub-screens under Robolectric, taking setup and
 * teardown from GuideJobsTest. Each form item opens a sub-screen for a result. Sub builds that
 * screen from the recorded request, and after its confirm button finishes it, back passes the
 * result to the form as the system would. System screens such as the gallery and crop are answered
 * at once by answer. Picked photos resolve through the Gallery provider to JPEG files on external
 * storage. The tests then check the guide record in the backend store, and what the guide tab and
 * the profile show.
 */
package com.ixvavo;

import static com.ixvavo.GuideJobsTest.find;
import static com.ixvavo.GuideJobsTest.guideTab;
import static com.ixvavo.GuideJobsTest.names;
import static com.ixvavo.GuideJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Map;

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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavo.stub.Store;
import com.ixvavo.ui.guider.GuiderAboatActivity;
import com.ixvavo.ui.guider.GuiderAgeActivity;
import com.ixvavo.ui.guider.GuiderBeGuiderActivity;
import com.ixvavo.ui.guider.GuiderFeatureActitivity;
import com.ixvavo.ui.guider.GuiderMainActivity;
import com.ixvavo.ui.guider.GuiderPhoneActivity;
import com.ixvavo.ui.guider.GuiderServiceLocalActivity;
import com.ixvavo.ui.guider.GuiderSingleActivity;
import com.ixvavo.ui.guider.GuiderSexActivity;
import com.ixvavo.ui.login.LoginActivity;
import com.yj.main.MainActivity;
import com.yj.widget.wheel.WheelView;

/** Becoming a guide through the form's seven items, and editing the guide's form. */
@RunWith(RobolectricTestRunner.class)
public class GuideFormJobsTest {

	/**
	 * Runs GuideJobsTest's setup, on a fresh instance of that class, before each test.
	 */
	@Before
	public void host() throws Exception {
		new GuideJobsTest().host();
	}

	@After
	public void closeScreens() {
		// Runs GuideJobsTest's teardown after each test, also on a fresh instance.
		new GuideJobsTest().closeScreens();
	}

	/** A screen started for a result, started as the system does; back() hands its result to the parent. */
	static class Sub<T extends Activity> {
		/**
		 * Kept so that back answers the very request the form made.
		 */
		final ShadowActivity.IntentForResult request;
		final T screen;

		Sub(Activity parent, Class<T> type) {
			// This must run right after the click that started the screen, since it takes the next
			// start recorded for a result; the assert confirms that the expected class was
			// started.
			request = shadowOf(parent).getNextStartedActivityForResult();
			assertEquals(type.getName(), request.intent.getComponent().getClassName());
			ActivityController<T> controller = GuideJobsTest.started(Robolectric.buildActivity(type, request.intent).setup());
			// Gives the screen window focus, as a screen started by the system would have.
			controller.windowFocusChanged(true);
			screen = controller.get();
		}

		void back(Activity parent) {
			// The screen must already be finishing, that is, its confirm button was tapped and
			// accepted it. Its result code and intent, whatever they are, then go to the form.
			assertTrue(screen.isFinishing());
			shadowOf(parent).receiveResult(request.intent, shadowOf(screen).getResultCode(),
					shadowOf(screen).getResultIntent());
		}
	}

	/** A system screen (camera, gallery, crop) that the form started answers with this result. */
	static void answer(Activity parent, String action, Intent data) {
		// The action is checked before answering, so calls must follow the form's own order, for
		// example the pick before the crop.
		ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
		assertEquals(action, request.intent.getAction());
		shadowOf(parent).receiveResult(request.intent, Activity.RESULT_OK, data);
	}

	/** The gallery app's provider: a picked photo's row tells its file in the _data column. */
	public static class Gallery extends android.content.ContentProvider {
		/**
		 * Maps a URI's text to a file path. The map is static, so entries stay across tests; a URI
		 * without an entry gives a null _data.
		 */
		static final Map<String, String> FILES = new java.util.HashMap<String, String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { FILES.get(uri.toString()) });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A photo the gallery app hands back: a JPEG on the storage, and its row in the gallery's provider. */
	static Uri galleryPhoto() throws Exception {
		// A new file under DCIM on external storage, named by nanoTime, 640 by 480 pixels; mkdirs
		// creates the folder when it is missing.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + System.nanoTime() + ".jpg");
		file.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"jpg", file);
		// The URI's last segment is the file's name, and the map records the file's absolute path
		// against the URI.
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		Uri uri = Uri.parse("content://gallery.test/photos/" + file.getName());
		Gallery.FILES.put(uri.toString(), file.getAbsolutePath());
		return uri;
	}

	/** The view with this id in the pop-up shown last, or null. */
	static View popup(int id) {
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns null while no popup is showing, so waitFor can poll it until the popup appears.
		return pop == null || !pop.isShowing() ? null : pop.getContentView().findViewById(id);
	}

	static String text(Activity a, int id) {
		// Throws if the view is missing or is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Logged out, the button starts LoginActivity. After login, the form is filled in item by
	 * item, sent, and the new guide is checked in the store and on the tab.
	 */
	@Test
	public void becomeAGuideThroughTheSevenItemsThenTheGuideIsListed() throws Exception {
		// logged out, the button asks for a login first
		GuiderMainActivity tab = guideTab();
		waitFor(() -> "我要当向导".equals(text(tab, R.id.btn_next)));
		tab.findViewById(R.id.btn_next).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		String me = TestHost.loginAs("想当向导的人", "become" + System.nanoTime() + "@example.org", "secret12").getU_id();
		Store store = TestHost.backend().store;
		// view20 answers code 2 for this user before the form is sent, and 0 after, as checked
		// further down.
		assertEquals(2, TestHost.post("/api/guide/view20", "uId=" + me).getInt("code"));
		ActivityController<MainActivity> main = GuideJobsTest.started(Robolectric.buildActivity(MainActivity.class).setup());
		// The guide tab is the current activity of MainActivity's local activity manager.
		GuiderMainActivity logged = (GuiderMainActivity) main.get().getLocalActivityManager().getCurrentActivity();
		waitFor(() -> "我要当向导".equals(text(logged, R.id.btn_next)));
		logged.findViewById(R.id.btn_next).performClick();
		GuiderBeGuiderActivity form = GuideJobsTest.follow(logged, GuiderBeGuiderActivity.class);
		// Sex is prefilled from the user's profile, so the toast after the empty submit lists six
		// missing items, not seven.
		waitFor(() -> "男".equals(text(form, R.id.guider_be_guider_sex))); // from the user's profile
		form.findViewById(R.id.btn_next).performClick();
		assertEquals("相片 年龄 自我介绍 电话 服务地区 服务特色 项目未填写", ShadowToast.getTextOfLatestToast());

		// the avatar from the gallery, cropped, uploaded
		form.findViewById(R.id.guider_be_guider_oval_iv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.common_single_images).performClick();
		// The photo is picked first and then cropped: two requests, answered in this order.
		answer(form, Intent.ACTION_PICK, new Intent().setData(galleryPhoto()));
		answer(form, "com.android.camera.action.CROP",
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		// The avatar upload is asynchronous, so this waits for a stored file key under avatar/.
		waitFor(() -> store.files.keySet().stream().anyMatch(k -> k.startsWith("avatar/")));

		form.findViewById(R.id.guider_be_guider_sex).performClick();
		Sub<GuiderSexActivity> sex = new Sub<GuiderSexActivity>(form, GuiderSexActivity.class);
		sex.screen.findViewById(R.id.guider_sex_feman).performClick();
		sex.screen.findViewById(R.id.btn_next).performClick();
		sex.back(form);
		assertEquals("女", text(form, R.id.guider_be_guider_sex));

		form.findViewById(R.id.guider_be_guider_age).performClick();
		Sub<GuiderAgeActivity> age = new Sub<GuiderAgeActivity>(form, GuiderAgeActivity.class);
		((WheelView) age.screen.findViewById(R.id.guider_age_year)).setCurrentItem(1990 - 1950);
		((WheelView) age.screen.findViewById(R.id.guider_age_month)).setCurrentItem(2);
		((WheelView) age.screen.findViewById(R.id.guider_age_day)).setCurrentItem(6);
		// The year index is written as 1990 minus 1950, that is 40. The short idle comes before
		// the sign label is read.
		TestHost.idle(100);
		assertEquals("双鱼座", text(age.screen, R.id.guider_age_star));
		age.screen.findViewById(R.id.btn_next).performClick();
		age.back(form);
		// The age depends on today's date, so only its suffix is checked.
		assertTrue(text(form, R.id.guider_be_guider_age).endsWith("岁"));

		form.findViewById(R.id.guider_be_guider_table1).performClick();
		Sub<GuiderAboatActivity> about = new Sub<GuiderAboatActivity>(form, GuiderAboatActivity.class);
		TestHost.type(about.screen, R.id.guider_aboat_one_word_tv, "京都的老茶馆");
		TestHost.type(about.screen, R.id.guider_aboat_in_detail_tv, "带你走遍京都的寺庙");
		about.screen.findViewById(R.id.btn_next).performClick();
		about.back(form);

		// the phone, with a calling code from the countries database
		form.findViewById(R.id.guider_be_guider_table2).performClick();
		Sub<GuiderPhoneActivity> phone = new Sub<GuiderPhoneActivity>(form, GuiderPhoneActivity.class);
		// The calling code shown before any choice is made.
		assertEquals("(+86)中国大陆", text(phone.screen, R.id.guider_phone_local_tv));
		phone.screen.findViewById(R.id.guider_phone_local_rl).performClick();
		ListView codes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.guider_phone_pop_lv);
		int japan = -1;
		// The loop scans rows, each built as a TextView, and stops at the first one whose text
		// matches.
		for (int i = 0; i < codes.getAdapter().getCount() && japan < 0; i++) {
			japan = ((TextView) codes.getAdapter().getView(i, null, codes)).getText().toString().equals("(+81)日本") ? i : -1;
		}
		// The click passes the built row view together with its position and id.
		codes.performItemClick(codes.getAdapter().getView(japan, null, codes), japan, japan);
		TestHost.type(phone.screen, R.id.guider_phone_number_et, "9012345678");
		phone.screen.findViewById(R.id.btn_next).performClick();
		phone.back(form);

		// the service area: abroad, Japan, Kyoto
		form.findViewById(R.id.guider_be_guider_table3).performClick();
		Sub<GuiderServiceLocalActivity> area = new Sub<GuiderServiceLocalActivity>(form, GuiderServiceLocalActivity.class);
		WheelView cities = (WheelView) area.screen.findViewById(R.id.guider_service_city_wv);
		// Waits until the city wheel has built its first item, that is, until the cities have
		// loaded.
		waitFor(() -> cities.getItemView(0) != null);
		area.screen.findViewById(R.id.guider_service_out).performClick();
		// After switching to abroad, index 2 of the wheel is the city asserted next.
		cities.setCurrentItem(2);
		assertEquals("日本京都", text(area.screen, R.id.guider_service_city_tv));
		area.screen.findViewById(R.id.btn_next).performClick();
		area.back(form);

		// the features: the butler's tags
		form.findViewById(R.id.guider_be_guider_table4).performClick();
		Sub<GuiderFeatureActitivity> features = new Sub<GuiderFeatureActitivity>(form, GuiderFeatureActitivity.class);
		View tags = features.screen.findViewById(R.id.guider_feature_single_title_area);
		features.screen.findViewById(R.id.guider_feature_manager).performClick();
		// Tapping the manager button loads its tags; find searches the view tree for a view
		// showing the text.
		waitFor(() -> find(tags, "行程规划") != null);
		find(tags, "行程规划").performClick();
		find(tags, "签证咨询").performClick();
		features.screen.findViewById(R.id.btn_next).performClick();
		features.back(form);

		form.findViewById(R.id.btn_next).performClick();
		// The send is asynchronous; the guide appears in the store keyed by the user id.
		waitFor(() -> store.guides.containsKey(me));
		Map<String, Object> guide = store.guides.get(me);
		assertEquals("2", guide.get("gu_sex"));
		assertEquals("京都", guide.get("ar_sname"));
		assertEquals("81", guide.get("ar_cc_code"));
		assertEquals("9012345678", guide.get("gu_mobile"));
		// The two chosen tags are stored as their ids joined with a bar.
		assertEquals("10|11", guide.get("gu_service_info"));
		assertEquals("12", guide.get("gu_constellation"));
		assertTrue(((String) guide.get("gu_avatar_path_qn")).startsWith("avatar/"));
		assertEquals(0, TestHost.post("/api/guide/view20", "uId=" + me).getInt("code"));
		// A confirmation popup follows a successful send, and tapping it finishes the form.
		waitFor(() -> popup(R.id.guider_beguide_sure) != null);
		popup(R.id.guider_beguide_sure).performClick();
		assertTrue(form.isFinishing());

		// back on the guide tab: the member button, and the new guide first in the list
		main.pause().resume();
		waitFor(() -> "".equals(text(logged, R.id.btn_next)));
		// A fresh guide tab must list the new guide first.
		GuiderMainActivity again = guideTab();
		waitFor(() -> names(again).size() > 0 && names(again).get(0).equals("想当向导的人"));
	}

	/**
	 * The guide is registered directly through register20 with URL-encoded fields. The test then
	 * opens the form from the profile, changes one line and checks that the store keeps the other
	 * fields.
	 */
	@Test
	public void editTheGuideFormPrefilledFromTheGuideThenTheProfileShowsTheChange() throws Exception {
		String me = TestHost.loginAs("京都向导", "kyoto" + System.nanoTime() + "@example.org", "secret12").getU_id();
		assertEquals(0, TestHost.post("/api/guide/register20", "uId=" + me + "&guSex=2&guAge=28&guBirthday=1996-10-1"
				+ "&guConstellation=7&guIntroduce=" + java.net.URLEncoder.encode("岚山的竹林", "UTF-8") + "&guIntroDesc="
				+ java.net.URLEncoder.encode("京都住了五年", "UTF-8") + "&guMobile=9011112222&arCccode=81&arPcode=81&arScode=8103"
				+ "&gu_service_info=9").getInt("code"));
		ActivityController<MainActivity> main = GuideJobsTest.started(Robolectric.buildActivity(MainActivity.class).setup());
		GuiderMainActivity tab = (GuiderMainActivity) main.get().getLocalActivityManager().getCurrentActivity();
		// the member button of a guide, shown once view20 has answered
		waitFor(() -> tab.findViewById(R.id.btn_next).getVisibility() == android.view.View.VISIBLE
				&& "".equals(text(tab, R.id.btn_next)));
		tab.findViewById(R.id.btn_next).performClick();
		GuiderSingleActivity mine = GuideJobsTest.follow(tab, GuiderSingleActivity.class);
		waitFor(() -> "京都向导".equals(text(mine, R.id.title)));
		mine.findViewById(R.id.guider_single_left_ll).performClick();
		GuiderBeGuiderActivity form = GuideJobsTest.follow(mine, GuiderBeGuiderActivity.class);
		// Waiting for the age suffix shows that the form has loaded the stored guide.
		waitFor(() -> text(form, R.id.guider_be_guider_age).endsWith("岁"));
		assertEquals("女", text(form, R.id.guider_be_guider_sex));
		// All four items are filled, so each of their check marks is visible.
		for (int done : new int[] { R.id.guider_be_guider_1_table1_iv, R.id.guider_be_guider_1_table2_iv,
				R.id.guider_be_guider_1_table3_iv, R.id.guider_be_guider_1_table4_iv }) {
			assertEquals(View.VISIBLE, form.findViewById(done).getVisibility());
		}

		form.findViewById(R.id.guider_be_guider_table1).performClick();
		Sub<GuiderAboatActivity> about = new Sub<GuiderAboatActivity>(form, GuiderAboatActivity.class);
		assertEquals("京都住了五年", text(about.screen, R.id.guider_aboat_in_detail_tv));
		TestHost.type(about.screen, R.id.guider_aboat_one_word_tv, "岚山的竹林和嵯峨野");
		about.screen.findViewById(R.id.btn_next).performClick();
		about.back(form);
		form.findViewById(R.id.btn_next).performClick();
		waitFor(() -> popup(R.id.guider_beguide_sure) != null);
		popup(R.id.guider_beguide_sure).performClick();
		// The changed introduction is stored, while the area and the mobile number stay as
		// registered.
		Map<String, Object> guide = TestHost.backend().store.guides.get(me);
		assertEquals("岚山的竹林和嵯峨野", guide.get("gu_introduce"));
		assertEquals("京都", guide.get("ar_sname"));
		assertEquals("9011112222", guide.get("gu_mobile"));

		// A freshly opened profile must show the new introduction.
		GuiderSingleActivity again = GuideJobsTest.profile(me);
		waitFor(() -> find(again.findViewById(R.id.guider_single_body), "岚山的竹林和嵯峨野") != null);
	}

	@Test
	public void theFormsScreensRefuseWhatTheyCannotTake() throws Exception {
		String me = TestHost.loginAs("大阪向导", "osaka" + System.nanoTime() + "@example.org", "secret12").getU_id();
		// The guide is seeded through GuideJobsTest.guide, and the form is opened directly with
		// isRegister false and the user's id.
		GuideJobsTest.guide(me, "1", "1989-9-9", "81", "8102", "13", "道顿堀");
		GuiderBeGuiderActivity form = GuideJobsTest.open(GuiderBeGuiderActivity.class,
				new Intent().putExtra("isRegister", false).putExtra(GuiderSingleActivity.EXTRA_U_ID, me));
		waitFor(() -> form.findViewById(R.id.guider_be_guider_1_table2_iv).getVisibility() == View.VISIBLE);

		// the introduction needs both lines
		form.findViewById(R.id.guider_be_guider_table1).performClick();
		Sub<GuiderAboatActivity> about = new Sub<GuiderAboatActivity>(form, GuiderAboatActivity.class);
		// Clearing the detail line is refused with a toast, and the screen stays open, so back is
		// not called.
		TestHost.type(about.screen, R.id.guider_aboat_in_detail_tv, "");
		about.screen.findViewById(R.id.btn_next).performClick();
		assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
		assertTrue(!about.screen.isFinishing());

		// features: a man can't offer the companion's tags, and nothing chosen is no answer
		form.findViewById(R.id.guider_be_guider_table4).performClick();
		Sub<GuiderFeatureActitivity> features = new Sub<GuiderFeatureActitivity>(form, GuiderFeatureActitivity.class);
		View tags = features.screen.findViewById(R.id.guider_feature_single_title_area);
		waitFor(() -> find(tags, "酒吧导览") != null);
		// The tag set asked for here is refused for this guide with a toast, and its tags are not
		// shown.
		features.screen.findViewById(R.id.guider_feature_girl).performClick();
		assertEquals("你不是女生无法提供该服务", ShadowToast.getTextOfLatestToast());
		assertTrue(find(tags, "陪同游览") == null);
		find(tags, "酒吧导览").performClick();
		// After the tap, the screen still reports that no tag is chosen, and it stays open.
		features.screen.findViewById(R.id.btn_next).performClick();
		assertEquals("你还没有选择任何标签", ShadowToast.getTextOfLatestToast());
		assertTrue(!features.screen.isFinishing());

		// a phone number that is no number leaves the phone item open, and the form is not sent
		form.findViewById(R.id.guider_be_guider_table2).performClick();
		Sub<GuiderPhoneActivity> phone = new Sub<GuiderPhoneActivity>(form, GuiderPhoneActivity.class);
		// The seeded mobile number prefills the phone screen.
		assertEquals("13800000000", text(phone.screen, R.id.guider_phone_number_et));
		TestHost.type(phone.screen, R.id.guider_phone_number_et, "090-abc");
		phone.screen.findViewById(R.id.btn_next).performClick();
		// The phone screen finishes and its result goes back, yet the form clears the phone item's
		// check mark.
		phone.back(form);
		assertEquals(View.INVISIBLE, form.findViewById(R.id.guider_be_guider_1_table2_iv).getVisibility());
		// The update stamp is remembered, so that a send could be detected.
		String updated = (String) TestHost.backend().store.guides.get(me).get("gu_updated");
		form.findViewById(R.id.btn_next).performClick();
		assertEquals("你电话信息填写不完整，请进行填写", ShadowToast.getTextOfLatestToast());
		// The idle gives any request time to arrive; the store's mobile number and stamp must be
		// unchanged.
		TestHost.idle(500);
		assertEquals("13800000000", TestHost.backend().store.guides.get(me).get("gu_mobile"));
		assertEquals(updated, TestHost.backend().store.guides.get(me).get("gu_updated"));
	}
}
