package com.ixvavo;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Proxy;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.ixvavo.stub.BackendServer;

/**
 * What the host gives the app in the tests: a device with its external storage mounted and free space, the
 * backend stand-in on this machine with the proxy setting pointing at it, and the main looper to run.
 */
public class TestHost {

	private static BackendServer backend;

	/** The backend stand-in, started once per test class loader; the app's HTTP goes to it through the proxy setting. */
	public static synchronized BackendServer backend() throws IOException {
		if (backend == null) {
			backend = BackendServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
			System.setProperty("backend.plainHttp", "true");
			System.setProperty("xmpp.host", "127.0.0.1");
			System.setProperty("xmpp.port", "5222");
		}
		return backend;
	}

	/**
	 * The device: external storage mounted with free space. And what LocalActivityManager, which hosts the main
	 * screen's tabs, needs of the host to launch an activity: Robolectric's package manager has no SDK-sandbox
	 * service, so the launch takes the path of a device without SDK-sandbox activities.
	 */
	public static void mountStorage() {
		final FeatureFlagsImpl real = new FeatureFlagsImpl();
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", Proxy.newProxyInstance(
				FeatureFlags.class.getClassLoader(), new Class<?>[] { FeatureFlags.class },
				(proxy, method, args) -> method.getName().equals("sandboxActivitySdkBasedContext") ? false
						: method.invoke(real, args)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String path = Environment.getExternalStorageDirectory().getPath();
		Environment.getExternalStorageDirectory().mkdirs();
		ShadowStatFs.registerStats(path, 1 << 20, 1 << 19, 1 << 19);
	}

	/**
	 * A proxy setting as a device's: a listener of the test's own that takes connections and answers nothing, and
	 * no backend.plainHttp. Closing it points the app back at the stand-in.
	 */
	public static java.net.ServerSocket deviceProxy() throws IOException {
		final int standIn = backend().getPort();
		java.net.ServerSocket proxy = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress()) {
			@Override
			public void close() throws IOException {
				super.close();
				System.setProperty("http.proxyPort", String.valueOf(standIn));
				System.setProperty("backend.plainHttp", "true");
			}
		};
		proxy.setSoTimeout(10000);
		System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
		System.clearProperty("backend.plainHttp");
		return proxy;
	}

	/** Runs the main looper for this long (timers, posted work). */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs the main looper until the condition holds, waiting for replies from other threads; the looper's clock
	 * goes on with the real one. False on timeout.
	 */
	public static boolean idleUntil(java.util.function.BooleanSupplier done, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			idle(20);
			if (test(done)) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Calls the backend stand-in directly, as another user's app or the test's arrangement would. */
	public static org.json.JSONObject post(String path, String form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://127.0.0.1:" + backend().getPort() + path).openConnection(java.net.Proxy.NO_PROXY);
		c.setDoOutput(true);
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
	}

	/**
	 * A user registered on the stand-in (with their chat account) and logged in in this app, as LoginActivity
	 * leaves it. Emails must be unique within a test run: the stand-in lives as long as the JVM.
	 */
	public static com.ixvavo.model.UserModel loginAs(String name, String email, String password) throws Exception {
		org.json.JSONObject data = post("/api/user/register20", "name=" + java.net.URLEncoder.encode(name, "UTF-8")
				+ "&email=" + java.net.URLEncoder.encode(email, "UTF-8") + "&password=" + password + "&gender=1")
				.getJSONObject("data");
		com.ixvavo.model.UserModel user = new com.google.gson.Gson().fromJson(data.toString(),
				com.ixvavo.model.UserModel.class);
		user.setU_password(password);
		com.yj.sharedpreferences.SharedPreferenesManager.saveLogin(user);
		return user;
	}

	/** Types into the EditText with this id. */
	public static void type(Activity a, int id, String text) {
		((android.widget.EditText) a.findViewById(id)).setText(text);
	}

	/** Pages through the intro to its last page and taps its start button, as a user does; the main screen opens. */
	public static com.yj.main.MainActivity passIntro(com.yj.main.GuideManagerActivity intro) {
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) intro.findViewById(R.id.guidePages);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		idle(100);
		for (int i = 0; i < pages.getChildCount(); i++) {
			android.view.View start = pages.getChildAt(i).findViewById(R.id.btn_start);
			if (start.getVisibility() == android.view.View.VISIBLE) {
				start.performClick();
			}
		}
		return follow(intro, com.yj.main.MainActivity.class);
	}

	/** The condition, read while the stand-in serves no request (its store is not changing under the reader). */
	public static boolean test(java.util.function.BooleanSupplier done) {
		if (backend == null) {
			return done.getAsBoolean();
		}
		synchronized (backend.store) {
			return done.getAsBoolean();
		}
	}

	/** Starts the activity that this one asked to start last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
