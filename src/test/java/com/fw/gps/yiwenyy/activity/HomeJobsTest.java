/*
 * Tests Home and the screens opened from its tile grid against the test server. Helpers collect
 * the labelled non-Button TextViews under the ViewFlipper, so one tile label indexes both the
 * label list and the view list. open taps a tile and returns the intent Home started, which the
 * test launches itself. Checks cover the title and alarm banner, the online/stealth toggle
 * surviving pause and resume, fling paging, and the exit and logout dialogs. They also cover the
 * grid under an English locale with a maps package installed, alarm-flag saving and filtering, and
 * the user and device info screens.
 */
package com.fw.gps.yiwenyy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fw.gps.util.AppData;
import com.yw.gps.bbl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeJobsTest extends AppTestBase {
	@Test
	public void titleShowsStatusAndTheAlarmBannerOpensMessages() {
		Home home = loginToHome("888", "123456");
		// The title is the device name, its status and a trailing space; waiting for it means the
		// first poll has been applied.
		waitFor(() -> text(home, R.id.textView_Title).equals("演示车 静止 "));
		// 888's settings filter vibration alarms, so the newest one left shows
		assertEquals("2026-12-02 07:00:00 低电报警", text(home, R.id.textView_alarm));
		assertEquals(View.VISIBLE, home.linearlayout_alarm.getVisibility());
		home.linearlayout_alarm.performClick();
		assertEquals(DeviceMessage.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void onlineStealthTileFlipsTheIconAndTheServerKeepsIt() {
		// The controller is kept so the activity can be paused and resumed later, which leads to a
		// fresh poll.
		ActivityController<Home> c = Robolectric.buildActivity(Home.class, nextStarted(login(1, "888", "123456"))).setup();
		Home home = c.get();
		waitFor(() -> text(home, R.id.textView_Title).equals("演示车 静止 "));
		// The icon is the first child of the label's parent; it is the view clicked here to flip
		// the state.
		View icon = ((ViewGroup) tile(home, R.string.online_stealth).getParent()).getChildAt(0);
		assertEquals(R.drawable.online, shadowOf(icon.getBackground()).getCreatedFromResId());
		icon.performClick();
		waitFor(() -> shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.hidden);
		// After pause and resume the next poll rewrites the title, so the hidden icon seen
		// afterwards reflects the server's state, not only the local click.
		c.pause().resume();
		waitFor(() -> text(home, R.id.textView_Title).equals("演示车 静止 "));
		assertEquals(R.drawable.hidden, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void gridHasTwoPagesFlingsLogsOutAndAsksBeforeExit() {
		Home home = loginToHome("888", "123456");
		ViewFlipper flipper = home.findViewById(R.id.viewFlipper);
		assertEquals(names(home, R.string.Tracking, R.string.History, R.string.Electronic, R.string.Command,
				R.string.AlarmSetting, R.string.DeviceMessage, R.string.online_stealth, R.string.OBDDiagnosis,
				R.string.Navigation, R.string.DeviceInfo, R.string.offlinemap, R.string.lucky_money, R.string.logout),
				labels(flipper));
		// Nine of the thirteen tiles sit on the first page, leaving four for the second.
		assertEquals(9, labels(flipper.getChildAt(0)).size());
		// A 50 px right-to-left fling stays on page 0, a 150 px one moves to page 1, and a 150 px
		// left-to-right fling returns to page 0.
		int[] pages = {swipe(home, 300, 250), swipe(home, 300, 150), swipe(home, 150, 300)};
		assertEquals("[0, 1, 0]", Arrays.toString(pages));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.sure_to_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tile(home, R.string.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Login.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void googleMapGridHasNoNavigationNorOfflineMap() {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo p = new PackageInfo();
		p.packageName = "com.google.android.apps.maps";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.packageName;
		// With this package installed and the English locale, Home leaves out the Navigation and
		// offline map tiles.
		shadowOf(context.getPackageManager()).installPackage(p);
		Home home = loginToHome("888", "123456");
		assertEquals(names(home, R.string.Tracking, R.string.History, R.string.Electronic, R.string.Command,
				R.string.AlarmSetting, R.string.DeviceMessage, R.string.online_stealth, R.string.OBDDiagnosis,
				R.string.DeviceInfo, R.string.lucky_money, R.string.logout), labels(home.findViewById(R.id.viewFlipper)));
	}

	@Test
	public void alarmSettingsAreSavedShownAgainAndFilterTheBanner() {
		ActivityController<Home> c = Robolectric.buildActivity(Home.class, nextStarted(login(1, "102102", "654321"))).setup();
		Home home = c.get();
		// Device 102's newest alarm is an offline one, and its alert flag starts cleared.
		waitFor(() -> text(home, R.id.textView_alarm).equals("2026-12-01 18:00:00 离线报警"));
		assertEquals("张三的货车 离线 ", text(home, R.id.textView_Title));
		AlarmSet set = start(AlarmSet.class, open(home, R.string.AlarmSetting));
		// Thirteen flags in flags() order: alert, sound and vibration, then the ten alarm types,
		// each 1 when checked.
		assertEquals("0-0-0-1-1-1-1-1-1-1-1-1-1", flags(set));
		set.checkBox_alarmAlert.performClick();
		set.checkBox_alertSound.performClick();
		set.checkBox_alarmAlert.performClick();
		// Unchecking the alert clears and disables sound and disables vibration, even right after
		// sound was checked.
		assertFalse(set.checkBox_alertSound.isChecked() || set.checkBox_alertSound.isEnabled()
				|| set.checkBox_alertVibration.isEnabled());
		for (CheckBox box : new CheckBox[] {set.checkBox_alarmAlert, set.checkBox_alertSound, set.checkBox_alarmOffline,
				set.checkBox_alarmDisplacement}) {
			box.performClick();
		}
		set.findViewById(R.id.button_save).performClick();
		waitFor(() -> set.getString(R.string.saveSucess).equals(ShadowToast.getTextOfLatestToast()));
		// Starting from 0-0-0-1-1-1-1-1-1-1-1-1-1, clicking alert, sound, offline and displacement
		// turns alert and sound on and turns the offline and displacement alarms off.
		String saved = "1-1-0-1-0-1-1-1-1-1-1-0-1";
		assertEquals(saved, flags(start(AlarmSet.class, open(home, R.string.AlarmSetting))));
		c.pause().resume(); // back on Home: the next poll filters both of 102's alarm types
		waitFor(() -> text(home, R.id.textView_Title).equals("张三的货车 离线 "));
		assertEquals(View.GONE, home.linearlayout_alarm.getVisibility());
		home.getSharedPreferences("appdata", 0).edit().clear().commit(); // a new phone: the flags come from the server
		nextStarted(login(1, "102102", "654321"));
		assertEquals(saved, AppData.GetInstance(home).getAlarmSet2());
	}

	@Test
	public void userInfoShowsTheAccount() {
		Main main = start(Main.class, nextStarted(login(0, "zhangsan", "123456")));
		// Account login leads to Main, and choosing its first device stores a selection before
		// Home opens.
		shadowOf((ListView) main.findViewById(R.id.listView_device)).performItemClick(0);
		UserInfo info = start(UserInfo.class, open(start(Home.class, nextStarted(main)), R.string.UserInfo));
		int[] ids = {R.id.textView_customername, R.id.textView_username, R.id.textView_contact,
				R.id.textView_contactphone, R.id.textView_email, R.id.textView_address};
		// text() joins the six fields with single spaces, so the whole profile is checked in one
		// comparison.
		waitFor(() -> text(info, ids).equals("张三 zhangsan 张先生 0571-88880001 zhangsan@example.com 浙江省杭州市西湖区文三路1号"));
	}

	@Test
	public void deviceInfoSavesEditsUnlessTheCarNumberIsTaken() {
		Home home = loginToHome("888", "123456");
		DeviceInfo info = start(DeviceInfo.class, open(home, R.string.DeviceInfo));
		int[] ids = {R.id.textView_devicename, R.id.textView_devicesn, R.id.textView_deviceexpreid,
				R.id.textView_devicecarno, R.id.textView_devicemodel, R.id.textView_devicephone,
				R.id.textView_devicecontact, R.id.textView_devicecontactphone};
		waitFor(() -> text(info, ids).equals("演示车 888 2027-12-31 浙A12345 GT06 13800000101 王五 13900000101"));
		EditText carNo = info.findViewById(R.id.editText_devicecarno);
		// The form is saved once unchanged, then again with another device's car number, which
		// must give the taken-number toast and leave the editor visible.
		info.findViewById(R.id.button_save).performClick();
		carNo.setText("京B88888"); // device 103's
		info.findViewById(R.id.button_save).performClick();
		waitFor(() -> info.getString(R.string.carno_exists).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, carNo.getVisibility());
		carNo.setText("浙A00001");
		((EditText) info.findViewById(R.id.editText_devicename)).setText("新演示车");
		info.findViewById(R.id.button_save).performClick();
		waitFor(() -> info.getString(R.string.saveSucess).equals(ShadowToast.getTextOfLatestToast()));
		// A successful save hides the car number editor and copies the edited values into the
		// read-only text views.
		assertEquals(View.GONE, carNo.getVisibility());
		assertEquals("新演示车 浙A00001", text(info, R.id.textView_devicename, R.id.textView_devicecarno));
		DeviceInfo again = start(DeviceInfo.class, open(home, R.string.DeviceInfo));
		// A reopened screen reads the values afresh, so the new name and number must have been
		// stored, not only shown.
		waitFor(() -> text(again, ids).startsWith("新演示车 888 2027-12-31 浙A00001 "));
	}

	/**
	 * Joins the texts of the given views with single spaces, with no separator before the first;
	 * no ids gives an empty string.
	 */
	static String text(Activity a, int... ids) {
		String out = "";
		for (int id : ids) {
			out += (out.isEmpty() ? "" : " ") + ((TextView) a.findViewById(id)).getText();
		}
		return out;
	}

	static String flags(AlarmSet s) {
		String out = "";
		for (CheckBox b : new CheckBox[] {s.checkBox_alarmAlert, s.checkBox_alertSound, s.checkBox_alertVibration,
				s.checkBox_alarmSOS, s.checkBox_alarmOffline, s.checkBox_alarmLowPower, s.checkBox_alarmZoneIn,
				s.checkBox_alarmZoneOut, s.checkBox_alarmDisPower, s.checkBox_alarmExpire, s.checkBox_alarmVibration,
				s.checkBox_alarmDisplacement, s.checkBox_alarmSpeeding}) {
			// Each box adds 1 or 0, joined with hyphens in a fixed order that matches the string
			// AppData keeps as AlarmSet2.
			out += (out.isEmpty() ? "" : "-") + (b.isChecked() ? 1 : 0);
		}
		return out;
	}

	/** The tile labels (not the icons, which are Buttons) under a view of Home's grid. */
	static List<TextView> tiles(View v, List<TextView> out) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				tiles(((ViewGroup) v).getChildAt(i), out);
			}
		} else if (v instanceof TextView && !(v instanceof Button) && ((TextView) v).length() > 0) {
			out.add((TextView) v);
		}
		return out;
	}

	static List<String> labels(View v) {
		List<String> out = new ArrayList<String>();
		for (TextView t : tiles(v, new ArrayList<TextView>())) {
			out.add(t.getText().toString());
		}
		return out;
	}

	static List<String> names(Activity a, int... titles) {
		List<String> out = new ArrayList<String>();
		for (int t : titles) {
			out.add(a.getString(t));
		}
		return out;
	}

	static TextView tile(Home home, int title) {
		View grid = home.findViewById(R.id.viewFlipper);
		// Looks up the label's index in labels() and takes the view at that index; this relies on
		// both walks visiting the grid in the same order. An unknown title gives -1 and an
		// exception.
		return tiles(grid, new ArrayList<TextView>()).get(labels(grid).indexOf(home.getString(title)));
	}

	static Intent open(Home home, int title) {
		tile(home, title).performClick();
		return nextStarted(home);
	}

	/** A horizontal fling on Home from x to x; returns the page shown after it. */
	private static int swipe(Home home, float from, float to) {
		// The three events span 40 ms with y fixed at 300, so only the horizontal distance differs
		// between calls.
		long t = SystemClock.uptimeMillis();
		home.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
		home.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
		home.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 300, 0));
		return ((ViewFlipper) home.findViewById(R.id.viewFlipper)).getDisplayedChild();
	}
}
