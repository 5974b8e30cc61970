/*
 * Opens the map screens from Home's tiles after a demo login and checks what they show: the
 * tracking popup and marker, history playback with mileage and fuel, the empty-history case,
 * navigation that waits for a location fix, and offline-map download progress. With the default
 * locale the Baidu screens open; with an en-rUS locale and the Google Maps package installed, the
 * screens ending in G open instead. The helpers chain: tap finds and clicks a tile, open checks
 * the started class and starts it, and query goes through DeviceHistory to the playback screen.
 */
package com.fw.gps.yiwenyy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.yw.gps.bbl.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J10 tracking, J11 history, J16 navigation and J19 offline map, each opened from Home's tile. */
public class MapScreensTest extends AppTestBase {
	/**
	 * The expected popup text; %s is the speed unit, written km/h on the Baidu screen and Km/h on
	 * the Google one.
	 */
	private static final String POPUP = "演示车 北斗\n2026-12-02 09:00:00\n速度:0.0%s  方向:正南";

	/** Taps the Home tile titled so and returns the intent it starts. */
	private static Intent tap(Home home, int title) {
		ArrayList<View> tiles = new ArrayList<>();
		// Searches the whole window for views whose text is the tile's title; the first match is
		// clicked, so a title shown twice clicks whichever comes first.
		home.getWindow().getDecorView().findViewsWithText(tiles, home.getString(title), View.FIND_VIEWS_WITH_TEXT);
		tiles.get(0).performClick();
		return nextStarted(home);
	}

	private static <T extends Activity> T open(Intent intent, Class<T> type) {
		// Fails with both class names if the intent targets another screen, before anything is
		// started.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	private static String text(Activity a, int id) {
		TextView view = a.findViewById(id);
		// An absent view reads as empty text, so the waits below can poll before the screen has
		// built it.
		return view == null ? "" : view.getText().toString();
	}

	private static Home loginWithGoogleMaps() {
		// Registers a package named like Google Maps with the shadow package manager, so the app
		// sees it as installed before the login.
		PackageInfo p = new PackageInfo();
		p.packageName = "com.google.android.apps.maps";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
		return loginToHome("888", "123456");
	}

	/** Queries the range on DeviceHistory and returns the intent of the map it opens. */
	private static Intent query(Home home, String start, String end) {
		DeviceHistory h = open(tap(home, R.string.History), DeviceHistory.class);
		// The start field must default to midnight of the current day before it is overwritten.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00", text(h, R.id.editText_start));
		((EditText) h.findViewById(R.id.editText_start)).setText(start);
		((EditText) h.findViewById(R.id.editText_end)).setText(end);
		h.findViewById(R.id.button_query).performClick();
		Intent intent = nextStarted(h);
		// The typed range must reach the map screen unchanged in the start and end extras.
		assertEquals(start, intent.getStringExtra("start"));
		assertEquals(end, intent.getStringExtra("end"));
		return intent;
	}

	/** Plays device 101's 6 points of 12-01..12-02 at full speed, at 7.5 L/100 km, to the stop at the end. */
	private static void playsToTheEnd(Activity v) {
		SeekBar bar = v.findViewById(R.id.seekBar_play);
		// A maximum of 5 means 6 positions, 0 to 5, have loaded.
		waitFor(() -> bar.getMax() == 5);
		((EditText) v.findViewById(R.id.et_oil_wear)).setText("7.5");
		((SeekBar) v.findViewById(R.id.seekBar_Speed)).setProgress(100);
		CheckBox play = v.findViewById(R.id.checkBox_play);
		// Play unchecks itself when the track ends, which is what the wait below relies on.
		play.performClick();
		waitFor(() -> !play.isChecked());
		assertEquals(5, bar.getProgress());
		String pop = text(v, R.id.textcache);
		// Mileage and total fuel are each printed with three decimals.
		Matcher m = Pattern.compile("里程:(\\d+\\.\\d{3})km\n总油耗:(\\d+\\.\\d{3})L").matcher(pop);
		assertTrue(pop, pop.contains("停留时间:45分钟") && m.find());
		// 7.5 litres per 100 km is 0.075 L per km, so a mileage of 10.000 km must show 0.750 L,
		// within 0.001.
		assertEquals(Double.parseDouble(m.group(1)) * 0.075, Double.parseDouble(m.group(2)), 0.001);
	}

	@Test
	public void trackingOnBaiduShowsTheDeviceMarkerAndPopup() {
		DeviceTracking t = open(tap(loginToHome("888", "123456"), R.string.Tracking), DeviceTracking.class);
		waitFor(() -> text(t, R.id.textcache).length() > 0);
		assertEquals(String.format(POPUP, "km/h"), text(t, R.id.textcache));
		MapView map = t.findViewById(R.id.bmapsView);
		// 30295000 millionths of a degree is latitude 30.295, the same as the navigation
		// destination below.
		assertEquals(30295000, map.getMapCenter().getLatitudeE6());
		// The marker's image must come from car_stop_4.
		assertEquals(R.drawable.car_stop_4, shadowOf(((ImageView) map.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void trackingOnGoogleShowsTheDeviceInTheInfoWindow() {
		DeviceTrackingG t = open(tap(loginWithGoogleMaps(), R.string.Tracking), DeviceTrackingG.class);
		waitFor(() -> text(t, R.id.textcache).length() > 0);
		assertEquals(String.format(POPUP, "Km/h"), text(t, R.id.textcache));
	}

	@Test
	public void historyOnBaiduPlaysTheTrack() {
		playsToTheEnd(open(query(loginToHome("888", "123456"), "2026-12-01 00:00", "2026-12-02 23:59"), DeviceHistoryView.class));
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void historyOnGooglePlaysTheTrack() {
		playsToTheEnd(open(query(loginWithGoogleMaps(), "2026-12-01 00:00", "2026-12-02 23:59"), DeviceHistoryViewG.class));
	}

	@Test
	public void historyWithoutPositionsSaysNoResultAndCloses() {
		DeviceHistoryView v = open(query(loginToHome("888", "123456"), "2025-01-01 00:00", "2025-12-31 23:59"), DeviceHistoryView.class);
		// An empty range makes the playback screen finish by itself, after toasting no_result.
		waitFor(v::isFinishing);
		assertEquals(v.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void navigationWaitsForAFixThenOpensTheRoutePage() {
		Application app = RuntimeEnvironment.getApplication();
		// Granting fine location and enabling GPS lets the screen listen for fixes, yet none
		// exists when the button is first tapped.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Navigation n = open(tap(loginToHome("888", "123456"), R.string.Navigation), Navigation.class);
		n.findViewById(R.id.button_navigation).performClick();
		assertEquals("等待定位,请稍候再试", ShadowToast.getTextOfLatestToast());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.13);
		// The simulated fix is delivered on the main looper, so it is idled before the button is
		// tapped again.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		n.findViewById(R.id.button_navigation).performClick();
		Intent intent = nextStarted(n);
		String url = intent.getStringExtra("url");
		// The origin is the fix from above and the destination is the demo device's position.
		assertEquals("http://api.map.baidu.com/direction?origin=latlng:30.25,120.13|name:我的位置"
				+ "&destination=latlng:30.295,120.175|name:演示车&mode=driving&output=html", url);
		WebView page = open(intent, NavigationView.class).findViewById(R.id.webView);
		// The route page must load exactly that URL in its WebView.
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void offlineMapDownloadsTheTappedCityShowingProgress() {
		Home home = loginToHome("888", "123456");
		// A fling from x=200 to x=0, both as ACTION_DOWN events with zero velocity, is sent to
		// Home before the offline-map tile is looked up.
		home.onFling(MotionEvent.obtain(0, 0, 0, 200, 0, 0), MotionEvent.obtain(0, 0, 0, 0, 0, 0), 0, 0);
		ListView list = open(tap(home, R.string.offlinemap), OfflineMap.class).findViewById(R.id.lv_province);
		// Five rows are listed; row 0 is tapped to start its download.
		assertEquals(5, list.getCount());
		list.performItemClick(null, 0, 0);
		for (String shown : new String[] {"北京市 20%", "北京市 40%", "北京市 60%", "北京市 80%", "北京市 100%"}) {
			// Each 300 ms of main-looper time must add 20 percent, reaching 100 percent after 5
			// steps, 1.5 seconds in all; row 0 is rebuilt from the adapter each time so its
			// current text is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			assertEquals(shown, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText());
		}
	}
}
