package com.ixvavo;

import static com.ixvavo.GroupJobsTest.WAIT;
import static com.ixvavo.GroupJobsTest.latestPopup;
import static com.ixvavo.GroupJobsTest.pickPhoto;
import static com.ixvavo.GroupJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavo.model.UserModel;
import com.ixvavo.stub.BackendServer;
import com.ixvavo.ui.common.CommonPublishPhotos;
import com.ixvavo.ui.common.CommonSingle;

/** The user page, publishing a photo, comments and praises on a feed photo, reports. */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {

	@Test
	public void onOwnPageOneChangesTheCoverAndPublishesAPhotoWithTheLocationOnlyWhenSwitchedOn() throws Exception {
		BackendServer backend = TestHost.backend();
		TestHost.mountStorage();
		String tag = "c" + System.nanoTime();
		UserModel me = TestHost.loginAs("旅人", tag + "@example.org", "secret12");

		// one's own page, as the mine tab opens it
		ActivityController<CommonSingle> controller = Robolectric.buildActivity(CommonSingle.class,
				new Intent().putExtra(CommonSingle.EXTRA_U_ID, me.getU_id())).setup();
		controller.windowFocusChanged(true);
		CommonSingle page = controller.get();
		ListView lv = (ListView) page.findViewById(R.id.common_single_list);
		assertTrue(TestHost.idleUntil(() -> texts(lv, R.id.ommon_single_title_name).equals(List.of("旅人")), WAIT));
		assertEquals(View.GONE, page.findViewById(R.id.common_single_bottom).getVisibility());

		// the cover: tap it, choose a photo from the gallery
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.common_single_title_iv).performClick();
		latestPopup().getContentView().findViewById(R.id.common_single_images).performClick();
		pickPhoto(page, 120, 60);
		assertTrue(TestHost.idleUntil(() -> String.valueOf(user(backend, me).get("u_profile_image_qn"))
				.startsWith("profile_image/"), WAIT));

		// publish: the menu, a new photo from the gallery, a network fix
		page.findViewById(R.id.btn_next).performClick();
		latestPopup().getContentView().findViewById(R.id.common_single_images).performClick();
		latestPopup().getContentView().findViewById(R.id.common_single_images).performClick();
		pickPhoto(page, 90, 60);
		CommonPublishPhotos publish = TestHost.follow(page, CommonPublishPhotos.class);
		fix(publish, 30.66, 104.06);
		TextView place = (TextView) publish.findViewById(R.id.common_publish_local_tv);
		assertTrue(TestHost.idleUntil(() -> "中国四川省成都市".equals(place.getText().toString()), WAIT));
		TestHost.type(publish, R.id.common_publish_photo_et, tag + " 宽窄巷子");
		publish.findViewById(R.id.common_publish_to_publish).performClick();
		assertTrue(TestHost.idleUntil(publish::isFinishing, WAIT));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> feed = feed(backend, tag + " 宽窄巷子");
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
		TestHost.idle(100);
		assertEquals("位置服务已经关闭", ((TextView) another.findViewById(R.id.common_publish_local_tv)).getText().toString());
		TestHost.type(another, R.id.common_publish_photo_et, tag + " 无名小巷");
		another.findViewById(R.id.common_publish_to_publish).performClick();
		assertTrue(TestHost.idleUntil(another::isFinishing, WAIT));
		assertEquals(List.of("", "", ""), List.of(feed(backend, tag + " 无名小巷").get("f_latitude"),
				feed(backend, tag + " 无名小巷").get("f_longitude"), feed(backend, tag + " 无名小巷").get("f_location_name")));
	}

	/** A network fix with its place names, as the device's location service gives it. */
	static void fix(Context c, double lat, double lng) {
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
