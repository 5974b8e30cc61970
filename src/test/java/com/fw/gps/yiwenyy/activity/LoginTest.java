/*
 * Checks that Login builds its two tabs and restores a remembered device login, and that a device
 * login reaches Home with a title naming the device and its motion status.
 */
package com.fw.gps.yiwenyy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.fw.gps.util.AppData;
import com.yw.gps.bbl.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {
	@Test
	public void startsOnLoginWithTwoTabsAndTheRememberedLogin() {
		// A remembered device login (type 1) is stored before Login is created, so creation must
		// restore it.
		AppData data = AppData.GetInstance(RuntimeEnvironment.getApplication());
		data.setLoginRemember(true);
		data.setLoginType(1);
		data.setUserName("888");
		data.setUserPass("123456");

		// setup() takes the activity through create, start and resume, by which point the fields
		// must already be filled.
		Login login = Robolectric.buildActivity(Login.class).setup().get();

		assertNotNull(shadowOf(login.getTabHost()).getSpecByTag("tab_username"));
		assertNotNull(shadowOf(login.getTabHost()).getSpecByTag("tab_plate"));
		// Tab 1 is the device tab, matching the stored login type 1.
		assertEquals(1, login.getTabHost().getCurrentTab());
		assertEquals("888", ((EditText) login.findViewById(R.id.editText_UserName)).getText().toString());
		assertEquals("123456", ((EditText) login.findViewById(R.id.editText_Password)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.checkBox_Remember)).isChecked());
	}

	@Test
	public void deviceLoginOpensHomeTitledWithTheDeviceAndItsStatus() {
		Home home = loginToHome("888", "123456");

		// The demo device may be moving or stopped, so the title may start with either word; what
		// follows it is not checked.
		String moving = home.getString(R.string.movement);
		String stopped = home.getString(R.string.stationary);
		waitFor(() -> home.textView_Title.getText().toString().startsWith("演示车 " + moving)
				|| home.textView_Title.getText().toString().startsWith("演示车 " + stopped));
	}
}
