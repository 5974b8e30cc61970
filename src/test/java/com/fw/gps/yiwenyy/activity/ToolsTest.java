/*
 * Tests the tools reached from Login's shortcuts: location-based pages that need a fix first,
 * links opened in a browser, the vehicle services grid, and the violation query with its city and
 * plate pickers. fix feeds a GPS location through the shadow LocationManager; pickCity and
 * pickHangzhou step through ProvinceList, CityList and LicensePlate, then pause and resume
 * IllegaQuery so it shows the choices. server.calls records the web calls, which the tests use to
 * prove that refused queries and a second city list make none.
 */
package com.fw.gps.yiwenyy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.util.CityData;
import com.yw.gps.bbl.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ToolsTest extends AppTestBase {
	private static final String WAIT_FOR_FIX = "等待定位,请稍候再试";

	private static void fix(double lat, double lng) {
		android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The time is set to now so the fix counts as the newest one when last-known locations are
		// compared by time.
		location.setTime(System.currentTimeMillis());
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(manager).simulateLocation(location);
		// Idling the main looper delivers the fix to listeners registered there before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private static String loadedUrl(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static void tap(AdapterView<?> list, int position) {
		// Clicks with no row view, using the position as the row id too.
		list.performItemClick(null, position, position);
	}

	@Test
	public void loginShortcutsOpenTheirPagesAndScreens() {
		grantLocation();
		Login login = startLogin();
		// Before any fix, the shortcut only toasts and opens nothing.
		login.findViewById(R.id.iv_dhdzg).performClick();
		assertEquals(WAIT_FOR_FIX, ShadowToast.getTextOfLatestToast());

		fix(30.27, 120.15);
		// The label of the same shortcut is used once a fix exists.
		login.findViewById(R.id.tv_dhdzg).performClick();
		Intent dog = nextStarted(login);
		assertEquals(ElectronicDog.class.getName(), dog.getComponent().getClassName());
		// The page URL carries the fix as latitude,longitude.
		assertTrue(loadedUrl(start(ElectronicDog.class, dog)).contains("location=30.27,120.15"));

		login.findViewById(R.id.tv_tqyb).performClick();
		// The remaining shortcuts open a browser URL, a VIEW intent, and the VehicleService and
		// IllegaQuery screens.
		assertEquals("http://weather.news.sina.com.cn/", nextStarted(login).getDataString());
		login.findViewById(R.id.iv_fwzx).performClick();
		assertEquals(Intent.ACTION_VIEW, nextStarted(login).getAction());
		login.findViewById(R.id.iv_clfw).performClick();
		assertEquals(VehicleService.class.getName(), nextStarted(login).getComponent().getClassName());
		login.findViewById(R.id.tv_wzcx).performClick();
		assertEquals(IllegaQuery.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	/** Picks the first city of the province in the given row through ProvinceList and CityList. */
	private void pickCity(IllegaQuery query, int province, String city) {
		query.findViewById(R.id.et_city).performClick();
		ProvinceList provinces = start(ProvinceList.class, nextStarted(query));
		// The province data arrives asynchronously; getFirst turns false once it has.
		waitFor(() -> !CityData.GetInstance(provinces).getFirst());
		tap((ListView) provinces.findViewById(R.id.lv_province), province);
		CityList cities = start(CityList.class, nextStarted(provinces));
		ListView cityList = (ListView) cities.findViewById(R.id.lv_province);
		// Row 0 of the chosen province's city list must be the expected city before it is tapped.
		assertEquals(city, ((TextView) cityList.getAdapter().getView(0, null, cityList).findViewById(R.id.tv_name)).getText());
		tap(cityList, 0);
		assertTrue(cities.isFinishing());
		// The result CityList finished with is not passed back by itself here, so it is handed to
		// ProvinceList, which then finishes as well.
		shadowOf(provinces).receiveResult(new Intent(provinces, CityList.class), Activity.RESULT_OK, null);
		assertTrue(provinces.isFinishing());
	}

	/** Picks 杭州 (engine number last 6, frame number last 4) and the 浙 plate through the pickers. */
	private ActivityController<IllegaQuery> pickHangzhou() {
		// The controller is kept so IllegaQuery can be paused and resumed after each pick.
		ActivityController<IllegaQuery> controller = Robolectric.buildActivity(IllegaQuery.class).setup();
		IllegaQuery query = controller.get();
		// Row 2 of the province list leads to 杭州.
		pickCity(query, 2, "杭州");

		query.findViewById(R.id.tv_abbr).performClick();
		LicensePlate plates = start(LicensePlate.class, nextStarted(query));
		// Row 3 of the plate list is 浙, as the test below reads back.
		tap((ListView) plates.findViewById(R.id.lv_province), 3);
		assertTrue(plates.isFinishing());
		// After the pause and resume, the city, plate and number hints show the picks, as the test
		// below checks.
		controller.pause().resume();
		return controller;
	}

	private static void query(IllegaQuery query, String plate, String engine, String frame) {
		((EditText) query.findViewById(R.id.et_car_num)).setText(plate);
		((EditText) query.findViewById(R.id.et_engine_num)).setText(engine);
		((EditText) query.findViewById(R.id.et_frame_num)).setText(frame);
		// Fills the plate, engine and frame numbers, then submits; it waits for nothing.
		query.findViewById(R.id.button_login).performClick();
	}

	@Test
	public void violationQueryListsTheRecordsOfTheChosenCityAndPlate() {
		IllegaQuery query = pickHangzhou().get();
		assertEquals("杭州", ((EditText) query.findViewById(R.id.et_city)).getText().toString());
		assertEquals("浙", ((TextView) query.findViewById(R.id.tv_abbr)).getText().toString());
		// 杭州 asks for the last 6 digits of the engine number and the last 4 of the frame number.
		assertEquals("请输入发动机号后6位", ((EditText) query.findViewById(R.id.et_engine_num)).getHint().toString());
		assertEquals("请输入车架号后4位", ((EditText) query.findViewById(R.id.et_frame_num)).getHint().toString());

		query(query, "A12345", "123456", "1234");
		Intent records = nextStarted(query);
		IllegaList list = start(IllegaList.class, records);
		// The list's title joins the plate abbreviation and the typed number.
		assertEquals("浙A12345", ((TextView) list.findViewById(R.id.textView_Title)).getText().toString());
		ListView rows = (ListView) list.findViewById(R.id.lv_illega);
		// Two records come back, the first unprocessed with a fine of 200.
		assertEquals(2, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals(list.getString(R.string.untreated), ((TextView) first.findViewById(R.id.tv_handled)).getText());
		assertEquals("200", ((TextView) first.findViewById(R.id.tv_money)).getText().toString());
	}

	@Test
	public void violationQueryRefusesShortNumbersAndReportsNoRecordOrARejectedCar() {
		ActivityController<IllegaQuery> controller = pickHangzhou();
		IllegaQuery query = controller.get();
		// The number of web calls so far, so the refused queries can be shown to add none.
		int calls = server.calls.size();
		// An empty plate, a 5-digit engine number and a 3-digit frame number are each missing or
		// one short, so none may reach the server.
		query(query, "", "123456", "1234");
		query(query, "A12345", "12345", "1234");
		query(query, "A12345", "123456", "123");
		// Idling first lets any call the three clicks might have queued run before the count is
		// compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(calls, server.calls.size());

		// A full query with engine number 999999 is answered with a rejection toast.
		query(query, "A12345", "999999", "1234");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("车辆信息有误"));

		// 广州 asks for neither number: 杭州's counts must not stay and refuse the empty fields.
		pickCity(query, 11, "广州");
		controller.pause().resume();
		// 广州's engine field is now marked optional, so empty numbers are accepted and the list
		// opens.
		assertEquals(query.getString(R.string.optional), ((EditText) query.findViewById(R.id.et_engine_num)).getHint().toString());
		query(query, "A12345", "", "");
		assertEquals(IllegaList.class.getName(), nextStarted(query).getComponent().getClassName());

		// Setting the abbreviation directly and resuming switches the plate to 京 without the
		// picker.
		CityData.GetInstance(query).setSelectedCityAbbr("京");
		controller.pause().resume();
		query(query, "B88888", "888888", "8888");
		String none = query.getString(R.string.no_violation);
		// This car has no records: the no_violation toast shows and no list is opened.
		waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(query).getNextStartedActivity());
	}

	@Test
	public void cityDataIsFetchedOnlyOnce() {
		Robolectric.buildActivity(ProvinceList.class).setup();
		// The first ProvinceList fetches the city list; once the data has arrived, a second
		// ProvinceList must not fetch it again.
		waitFor(() -> server.calls.contains("GetWeizhangCitys"));
		waitFor(() -> !CityData.GetInstance(RuntimeEnvironment.getApplication()).getFirst());
		Robolectric.buildActivity(ProvinceList.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one GetWeizhangCitys call was made across both screens.
		assertEquals(1, server.calls.stream().filter("GetWeizhangCitys"::equals).count());
	}

	@Test
	public void vehicleServicesSearchNearbyAroundTheFixAndOpenWebPages() {
		grantLocation();
		VehicleService services = Robolectric.buildActivity(VehicleService.class).setup().get();
		GridView grid = (GridView) services.findViewById(R.id.gv);
		// The grid offers 8 services; row 0 before any fix toasts and leaves the screen open.
		assertEquals(8, grid.getAdapter().getCount());
		tap(grid, 0);
		assertEquals(WAIT_FOR_FIX, ShadowToast.getTextOfLatestToast());
		assertFalse(services.isFinishing());

		fix(30.27, 120.15);
		// Row 2 searches for 4s around the fix, on a NavigationView titled with the query.
		tap(grid, 2);
		Intent search = nextStarted(services);
		NavigationView page = start(NavigationView.class, search);
		assertEquals("4s", ((TextView) page.findViewById(R.id.textView_Title)).getText().toString());
		assertTrue(loadedUrl(page).contains("query=4s&location=30.27,120.15"));

		tap(grid, 4);
		// Row 4 opens a web address directly.
		assertEquals("http://www.guazi.com", nextStarted(services).getDataString());
	}
}
