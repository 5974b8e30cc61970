/*
 * Exercises Login end to end: an account login that lists the account's devices, opens the tapped
 * one on Home and is remembered afterwards; the demo shortcut; and refused logins, which must
 * toast and open nothing. The first argument of login is the tab, 0 for account names and 1 for
 * devices.
 */
package com.fw.gps.yiwenyy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class LoginJobsTest extends AppTestBase {
	@Test
	public void accountLoginListsTheDevicesAndOpensTheTappedOneAndIsRemembered() {
		AppData data = AppData.GetInstance(RuntimeEnvironment.getApplication());
		// Remembering is switched on before logging in, so the later return to Login can find the
		// user name and password filled in.
		data.setLoginRemember(true);
		// Threads alive before the login are recorded, so the wait below looks only at threads the
		// login started.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		Main main = start(Main.class, nextStarted(login(0, "zhangsan", "123456")));
		// The two calls' worker threads end once a toast shown on them has had its time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Waits until no thread started since the snapshot still has a WebService frame on its
		// stack, that is, until the web calls have returned.
		waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> !before.contains(e.getKey())
				&& Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(WebService.class.getName()))));
		ListView list = main.findViewById(R.id.listView_device);
		// Joining the count, both labels and the checked row into one string makes a failure show
		// all four at once; row 0 is checked after loading.
		assertEquals("2 张三的货车 张三的轿车 0", list.getCount() + " " + list.getItemAtPosition(0) + " "
				+ list.getItemAtPosition(1) + " " + list.getCheckedItemPosition());
		// Tapping row 1 picks the second device, which must leave Main for Home.
		shadowOf(list).performItemClick(1);
		Home home = start(Home.class, nextStarted(main));
		// Device 103 is now the selected one, with its command names stored as one comma-separated
		// string.
		assertEquals("103 断油电,恢复油电", data.getSelectedDevice() + " " + data.getCommand());
		waitFor(() -> HomeJobsTest.text(home, R.id.textView_Title).equals("张三的轿车 运动 60km/h"));
		HomeJobsTest.tile(home, R.string.UserInfo);
		// After the UserInfo tile is tapped, a fresh Login shows the account tab with the
		// remembered name and password.
		Login again = startLogin();
		assertEquals("0 zhangsan 123456", again.getTabHost().getCurrentTab() + " "
				+ HomeJobsTest.text(again, R.id.editText_UserName, R.id.editText_Password));
	}

	@Test
	public void demoIconAndLabelLogInAs888() {
		// Runs once for the icon and once for the label; the selected device is reset to 0 each
		// time, so 101 can only come from the click.
		for (int id : new int[] {R.id.iv_bdty, R.id.tv_bdty}) {
			AppData.GetInstance(RuntimeEnvironment.getApplication()).setSelectedDevice(0);
			Login login = startLogin();
			login.findViewById(id).performClick();
			assertEquals(Home.class.getName(), nextStarted(login).getComponent().getClassName());
			assertEquals(101, AppData.GetInstance(login).getSelectedDevice());
		}
	}

	@Test
	public void loginErrorsToastAndStay() {
		// Empty name, empty password, wrong password, wrong device password and an account with no
		// devices each give their own message.
		assertToast(login(0, "", "123456"), R.string.username_device_cannot_be_null);
		assertToast(login(0, "zhangsan", ""), R.string.password_cannot_be_null);
		assertToast(login(0, "zhangsan", "bad"), R.string.username_or_password_error);
		assertToast(login(1, "888", "bad"), R.string.device_or_password_error);
		assertToast(login(0, "lisi", "123456"), R.string.nodevice);
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void outsideChinaWithoutGoogleMapsCannotLogIn() {
		// With a US locale and no Google Maps package installed, a device login is refused rather
		// than opening a map.
		assertToast(login(1, "888", "123456"), R.string.not_support_google_map);
	}

	/**
	 * Waits for the expected toast, then checks that nothing was started, so the login stayed on
	 * its screen.
	 */
	private static void assertToast(Login login, int text) {
		waitFor(() -> login.getString(text).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
