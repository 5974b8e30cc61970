package com.fw.gps.yiwenyy.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.CityData;
import com.yw.gps.bbl.R;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.PlatformServer;

/**
 * Starts the stand-in platform server for each test and points WebService at it; the phone is
 * set to China, so Login picks the Baidu map (map type 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public abstract class AppTestBase {
	protected PlatformServer server;

	@Before
	public void startServer() throws Exception {
		server = PlatformServer.start();
		System.setProperty("webservice.url", server.url());
		clearStatic(AppData.class, "_object");
		clearStatic(CityData.class, "_object");
		clearStatic(Application.class, "_deviceListArray");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper until the condition holds, as replies arrive from the server. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent nextStarted(Activity activity) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens Login and takes the location and notification permission request that it starts. */
	protected static Login startLogin() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		shadowOf(login).getNextStartedActivity();
		return login;
	}

	/** Fills the Login form on the given tab and taps the login button. */
	protected static Login login(int tab, String name, String password) {
		Login login = startLogin();
		login.getTabHost().setCurrentTab(tab);
		((EditText) login.findViewById(R.id.editText_UserName)).setText(name);
		((EditText) login.findViewById(R.id.editText_Password)).setText(password);
		login.findViewById(R.id.button_login).performClick();
		return login;
	}

	/** Logs in by device number and opens the Home screen that Login starts. */
	protected static Home loginToHome(String device, String password) {
		Intent intent = nextStarted(login(1, device, password));
		assertNotNull(intent.getComponent());
		return start(Home.class, intent);
	}
}
