/*
 * Runs a background thread that, every 10 seconds while a device is selected, posts to a Handler
 * which sends GetDeviceStatus for that device; the reply comes back in onWebServiceReceive. A
 * reply with state 0, a non-empty warnTxt and a warnTime different from the last one notified
 * raises a notification, with sound and vibration read from AppData at that moment. lastWarnTime
 * is the only state carried between polls, and it lives only in memory for the life of the
 * service.
 */
package com.fw.gps.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fw.gps.yiwenyy.activity.DeviceMessage;
import com.yw.gps.bbl.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls the selected device's status every 10 seconds while it runs and, when the alarm alert is
 * on, posts a notification for each new alarm that opens DeviceMessage.
 */
public class AlertService extends Service implements WebService.WebServiceListener {
	/**
	 * Prefix of the channel id; the sound and vibration flags are appended to it when the channel
	 * is built.
	 */
	private static final String CHANNEL = "alert";
	private Thread getThread = null;
	/**
	 * Starts empty, so the first alarm with any non-empty warnTime counts as new; it changes only
	 * when a notification is actually posted.
	 */
	private String lastWarnTime = "";

	/**
	 * Created on the service's main thread, so each request is started there rather than on the
	 * polling thread, which only posts empty messages.
	 */
	private Handler gethandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				WebService ws = new WebService(AlertService.this, 0, null, "GetDeviceStatus");
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("DeviceID", AppData.GetInstance(AlertService.this).getSelectedDevice());
				property.put("TimeZones", AppData.GetInstance(AlertService.this).getTimeZone());
				// The alarm filter string is sent as stored, so the server applies the user's
				// alarm set to the status it returns.
				property.put("FilterWarn", AppData.GetInstance(AlertService.this).getAlarmSet());
				property.put("Language", getResources().getConfiguration().locale.getLanguage());
				ws.addWebServiceListener(AlertService.this);
				ws.SyncGet(property);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Polls once at once and then every 10 seconds, as Home does; onDestroy interrupts it.
		getThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						// A selected device of 0 (the AppData default) means none is chosen, so
						// the poll is skipped but the loop keeps sleeping and rechecking.
						if (AppData.GetInstance(AlertService.this).getSelectedDevice() > 0) {
							gethandler.sendEmptyMessage(0);
						}
						Thread.sleep(10000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		getThread.start();
	}

	@Override
	public void onDestroy() {
		// Interrupting wakes the sleep with InterruptedException, which leaves the while loop and
		// ends the thread.
		getThread.interrupt();
		super.onDestroy();
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getString throws JSONException when either key is missing, so such a reply is only
			// logged and posts nothing.
			String warnTime = jsonObject.getString("warnTime"), warnTxt = jsonObject.getString("warnTxt");
			// Only an alarm other than the last one notified, and only while the alert is on.
			if (jsonObject.getInt("state") == 0 && warnTxt.length() > 0 && !warnTime.equals(lastWarnTime)
					&& AppData.GetInstance(this).getAlarmAlert()) {
				lastWarnTime = warnTime;
				boolean sound = AppData.GetInstance(this).getAlertSound(), vibration = AppData.GetInstance(this).getAlertVibration();
				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Intent intent = new Intent(this, DeviceMessage.class);
				Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.alarm)
						.setContentTitle(AppData.GetInstance(this).getSelectedDeviceName())
						.setContentText(warnTime + " " + warnTxt).setAutoCancel(true)
						.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE))
						.setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibration ? Notification.DEFAULT_VIBRATE : 0));
				// From Android 8 the channel decides sound and vibration: one channel per setting.
				if (Build.VERSION.SDK_INT >= 26) {
					// With sound on and vibration off the id becomes "alerttruefalse"; each of the
					// four flag pairs gets its own channel, since a channel's sound and vibration
					// cannot be changed once it exists.
					NotificationChannel channel = new NotificationChannel(CHANNEL + sound + vibration,
							getString(R.string.DeviceMessage), NotificationManager.IMPORTANCE_DEFAULT);
					if (!sound) {
						channel.setSound(null, null);
					}
					channel.enableVibration(vibration);
					manager.createNotificationChannel(channel);
					builder.setChannelId(channel.getId());
				}
				// The fixed id 1 makes each new alarm replace the previous notification instead of
				// stacking.
				manager.notify(1, builder.build());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
