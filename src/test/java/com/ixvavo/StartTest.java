package com.ixvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.LinearLayout;

import com.ixvavo.ui.guider.GuiderMainActivity;
import com.ixvavo.ui.mine.MineMainActivity;

import com.yj.chat.GlobalData;
import com.yj.main.GuideManagerActivity;
import com.yj.main.MainActivity;
import com.yj.main.SplashActivity;
import com.yj.sharedpreferences.SharedPreferenesManager;

/** The start: ChatApplication, the splash on a device with storage, the intro on a first start, the five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartGoesThroughTheIntroToTheFiveTabs() throws Exception {
		TestHost.backend();
		TestHost.mountStorage();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs 3.1 s of main-looper time so the splash's timed work can finish it before the
		// assertion.
		TestHost.idle(3100);
		assertTrue(splash.isFinishing());
		GuideManagerActivity intro = TestHost.follow(splash, GuideManagerActivity.class);
		MainActivity main = TestHost.passIntro(intro);
		// This stored value is all that differs between the two splash runs below.
		assertEquals(GlobalData.APP_VERSION, SharedPreferenesManager.getVlaueByKey("isfirstopen"));
		LinearLayout tabBar = (LinearLayout) main.findViewById(R.id.main_tab_bar);
		assertEquals(5, tabBar.getChildCount());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof GuiderMainActivity);
		// Index 4 is the fifth tab; tapping it swaps the activity hosted by the
		// LocalActivityManager.
		tabBar.getChildAt(4).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MineMainActivity);

		// a later start skips the intro
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The preferences written by the first pass carry over, so follow fails unless
		// MainActivity is the next start.
		TestHost.idle(3100);
		TestHost.follow(again, MainActivity.class);
	}
}
