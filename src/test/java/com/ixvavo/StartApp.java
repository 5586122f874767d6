package com.ixvavo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavo.model.UserModel;
import com.yj.main.GuideManagerActivity;
import com.yj.main.MainActivity;
import com.yj.main.SplashActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;

/**
 * The README's start command (start.sh), not a test: runs the app under Robolectric from its launcher as a user
 * starts it, against the backend stand-in (in-process) and the chat server stand-in, and prints each screen reached
 * and what it shows. With -Dstart.loggedIn=true a user registered on the stand-in has logged in before, so the
 * splash checks their access id through user/view. Surefire leaves it out unless -Dtest=StartApp names it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		int port = TestHost.backend().getPort();
		System.out.println("backend stand-in on 127.0.0.1:" + port + ", chat server stand-in on 127.0.0.1:5222");
		TestHost.mountStorage();
		if (Boolean.getBoolean("start.loggedIn")) {
			JSONObject reply = TestHost.post("/api/user/register20", "name=Alice&email=alice@example.org&password=alice123&gender=2");
			UserModel before = new UserModel();
			before.setU_id(reply.getJSONObject("data").getString("u_id"));
			before.setU_password("alice123");
			SharedPreferenesManager.saveLogin(before);
			System.out.println("logged in before as user " + before.getU_id() + " (no access id saved)");
		}
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show(splash);
		TestHost.idleUntil(splash::isFinishing, 10000);
		TestHost.idle(3100);
		if (org.robolectric.shadows.ShadowToast.getLatestToast() != null) {
			System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		Activity next;
		if (SharedPreferenesManager.getVlaueByKey("isfirstopen").isEmpty()) {
			GuideManagerActivity intro = TestHost.follow(splash, GuideManagerActivity.class);
			show(intro);
			next = TestHost.passIntro(intro);
		} else {
			next = TestHost.follow(splash, MainActivity.class);
		}
		MainActivity main = (MainActivity) next;
		TestHost.idle(2000);
		show(main);
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		System.out.println("  current tab: " + tab.getClass().getSimpleName());
		System.out.println("  access id: " + SharedPreferenesManager.getCurrentLogin().getU_access_id());
	}

	private static void show(Activity a) {
		List<String> texts = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), texts);
		System.out.println("screen " + a.getClass().getSimpleName() + ": " + String.join(" | ", texts));
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
