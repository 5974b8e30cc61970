/*
 * Drives device screens end to end against the test server. Each test logs in by device number,
 * taps a Home tile by its label, checks that Home asked for the expected activity and starts it
 * from that intent. The checks cover the fence screen and its save validation, commands sent
 * through a confirmation dialog, and the order of the alarm message list. They also check whether
 * AlertService posts a notification, depending on the alert, sound and vibration flags that
 * AlarmSet stores.
 */
package com.fw.gps.yiwenyy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.fw.gps.util.AlertService;
import com.fw.gps.util.AppData;
import com.yw.gps.bbl.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J12, J13, J15 and J20: the device screens opened from Home's tiles and the alert service. */
public class DeviceJobsTest extends AppTestBase {
	/** Taps Home's tile with this title and starts the screen that Home asked for. */
	private static <T extends Activity> T open(Home home, int title, Class<T> type) {
		ArrayList<View> tiles = new ArrayList<View>();
		home.getWindow().getDecorView().findViewsWithText(tiles, home.getString(title), View.FIND_VIEWS_WITH_TEXT);
		// Takes the first view whose text matches; if two views share the title, the other is
		// never tapped.
		tiles.get(0).performClick();
		Intent intent = nextStarted(home);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	private static void toast(Context context, int text) {
		// Polls until the latest toast's text equals the string, failing once waitFor's timeout
		// passes.
		waitFor(() -> context.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void fenceIsShownAndSavedAroundTheDevicesPosition() {
		DeviceZone zone = open(loginToHome("888", "123456"), R.string.Electronic, DeviceZone.class);
		TextView text = zone.findViewById(R.id.textView_zone);
		waitFor(() -> text.getText().toString().equals("围栏圆心：30.27415,120.15515 半径：500米"));
		MapView map = zone.findViewById(R.id.bmapsView);
		assertEquals(1, ((GraphicsOverlay) map.getOverlays().get(0)).getAllGraphics().size());

		zone.findViewById(R.id.button_save).performClick();
		toast(zone, R.string.zone_radius_empty);

		((EditText) zone.findViewById(R.id.editText_radius)).setText("800");
		zone.findViewById(R.id.button_save).performClick();
		// After saving 800, the text shows a new centre as well as the new radius. The overlay
		// must still hold one circle rather than gaining a second.
		waitFor(() -> text.getText().toString().equals("围栏圆心：30.295,120.175 半径：800米"));
		assertEquals(1, ((GraphicsOverlay) map.getOverlays().get(0)).getAllGraphics().size());
	}

	private static void send(Command command, int position) {
		((ListView) command.findViewById(R.id.lv_province)).performItemClick(null, position, position);
		// Tapping a row only opens a confirm dialog; the command is sent when its positive button
		// is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void listedCommandIsSentAfterConfirming() {
		Command command = open(loginToHome("888", "123456"), R.string.Command, Command.class);
		ListView list = command.findViewById(R.id.lv_province);
		assertEquals(4, list.getCount());
		assertEquals("断油电", list.getItemAtPosition(0));
		send(command, 0);
		toast(command, R.string.command_sent);
	}

	@Test
	public void commandTheDeviceDoesNotListFails() {
		Home home = loginToHome("103103", "123456");
		// as Login stores it had the list named one more command than the device takes
		AppData.GetInstance(home).setCommand("断油电,恢复油电,设防");
		Command command = open(home, R.string.Command, Command.class);
		// Position 2 is the third name in the overriding list, which the device does not take, so
		// the failure toast is expected.
		send(command, 2);
		toast(command, R.string.command_failed);
	}

	@Test
	public void messagesListTheAlarmsNewestFirst() {
		DeviceMessage message = open(loginToHome("888", "123456"), R.string.DeviceMessage, DeviceMessage.class);
		ListView list = message.findViewById(R.id.lv_province);
		// The list fills asynchronously, so the count is awaited before rows are read. Index 0
		// must hold the newest alarm and index 3 the oldest.
		waitFor(() -> list.getCount() == 4);
		assertEquals("2026-12-02 08:50:00\n震动报警", list.getItemAtPosition(0));
		assertEquals("2026-12-01 08:05:00\n震动报警", list.getItemAtPosition(3));
	}

	/** Taps the boxes in AlarmSet, opened from Home, saves and waits until the sound setting is as given. */
	private static void setAlarms(Home home, boolean sound, int... boxes) {
		AlarmSet set = open(home, R.string.AlarmSetting, AlarmSet.class);
		// Each click toggles a box, so a box passed twice ends as it started.
		for (int box : boxes) {
			set.findViewById(box).performClick();
		}
		set.findViewById(R.id.button_save).performClick();
		// Waiting on AppData's sound flag confirms that the save reply has been applied locally.
		waitFor(() -> AppData.GetInstance(home).getAlertSound() == sound);
	}

	@Test
	public void alertServiceNotifiesANewAlarmOnlyWhenTheAlertIsOn() {
		Home home = loginToHome("888", "123456");
		// Home starts AlertService after login; this same intent is reused to start fresh service
		// instances below.
		Intent service = shadowOf(home).getNextStartedService();
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		AppData.GetInstance(home).setAlarmAlert(false);
		ServiceController<AlertService> off = Robolectric.buildService(AlertService.class, service).create().startCommand(0, 1);
		// With the alert off, the service runs for two seconds and must post nothing in that time.
		long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end);
		off.destroy();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		// 888 (as Login stored): vibration alarms filtered out; AlarmSet turns alert, sound and vibration on
		setAlarms(home, true, R.id.checkBox_alarmAlert, R.id.checkBox_alertSound, R.id.checkBox_alertVibration);
		ServiceController<AlertService> on = Robolectric.buildService(AlertService.class, service).create().startCommand(0, 1);
		// Exactly one notification is expected, because 888's settings filter out the vibration
		// alarms.
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("2026-12-02 07:00:00 低电报警", shadowOf(n).getContentText());
		// Sound and vibration are requested both through the notification's defaults and through
		// its channel.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		NotificationChannel channel = nm.getNotificationChannel(n.getChannelId());
		assertTrue(channel.getSound() != null && channel.shouldVibrate());
		assertEquals(DeviceMessage.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		on.destroy();

		// sound off, then a new login (the flags come back from the server): the channel is silent and vibrates
		setAlarms(home, false, R.id.checkBox_alertSound);
		Home again = loginToHome("888", "123456");
		assertFalse(AppData.GetInstance(again).getAlertSound());
		Robolectric.buildService(AlertService.class, shadowOf(again).getNextStartedService()).create().startCommand(0, 1);
		// A changed sound flag must produce a notification on a different channel, since an app
		// cannot change a channel's sound after creating it.
		waitFor(() -> !shadowOf(nm).getAllNotifications().get(0).getChannelId().equals(n.getChannelId()));
		channel = nm.getNotificationChannel(shadowOf(nm).getAllNotifications().get(0).getChannelId());
		assertTrue(channel.getSound() == null && channel.shouldVibrate());
	}
}
