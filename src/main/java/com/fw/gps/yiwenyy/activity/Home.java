/*
 * Shows the device's main menu as a grid of icon-and-label entries split across two swipeable
 * pages, and keeps the title bar and alarm strip current while the screen is in front. onCreate
 * fills listHome through AddList, pads it to whole rows and lays it out three per row, nine per
 * page, in a ViewFlipper that onFling pages through. While resumed, a background thread wakes
 * gethandler every ten seconds, and gethandler sends a GetDeviceStatus request. Replies come back
 * to onWebServiceReceive, where the request id tells a status reply (0) from a visibility toggle
 * (2). The alert service runs from onCreate until onDestroy or until exit is confirmed.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fw.gps.model.HomeItem;
import com.fw.gps.model.Location;
import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Activity implements WebService.WebServiceListener, GestureDetector.OnGestureListener {

	private Thread getThread = null;
	private TextView button_onoroffline_text;
	private Button button_onoroffline;
	/**
	 * Mirrors the server's "yinshen" flag. It sets which icon the online toggle shows and which
	 * Type that toggle sends next.
	 */
	private boolean isHidden;

	LinearLayout linearlayout_alarm;
	TextView textView_Title, textView_alarm;
	/**
	 * Menu entries in display order. The grid loop turns each position into a page, row and
	 * column.
	 */
	private List<HomeItem> listHome;

	/**
	 * Built on the main thread, so handleMessage runs there even though the polling thread sends
	 * the messages. The request uses id 0 so onWebServiceReceive can treat the reply as a status
	 * update.
	 */
	private Handler gethandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				WebService ws = new WebService(Home.this, 0, null, "GetDeviceStatus");
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("DeviceID", AppData.GetInstance(Home.this).getSelectedDevice());
				property.put("TimeZones", AppData.GetInstance(Home.this).getTimeZone());
				property.put("FilterWarn", AppData.GetInstance(Home.this).getAlarmSet());
				
				property.put("Language", getResources().getConfiguration().locale.getLanguage());
				ws.addWebServiceListener(Home.this);
				ws.SyncGet(property);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 在onCreate方法中绑定手势监听
	private GestureDetector detector;

	private ViewFlipper flipper;

	/**
	 * Horizontal travel in raw pixels, not dp, that a fling needs before it turns the page.
	 */
	private final static int FLING_MIN_DISTANCE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.home);

		detector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		// Both pages are inflated up front because the grid loop switches to the right table part
		// way through. Only the left page is attached here; the right one is attached after the
		// loop if it got any entries.
		LinearLayout left = (LinearLayout) getLayoutInflater().inflate(R.layout.home_left, null);
		LinearLayout right = (LinearLayout) getLayoutInflater().inflate(R.layout.home_right, null);
		flipper.addView(left);

		textView_Title = (TextView) findViewById(R.id.textView_Title);
		
		linearlayout_alarm = (LinearLayout) findViewById(R.id.linearlayout_alarm);
		linearlayout_alarm.setVisibility(View.GONE);
		textView_alarm = (TextView) findViewById(R.id.textView_alarm);
		
		listHome = new LinkedList<HomeItem>();

		findViewById(R.id.linearlayout_alarm).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.setClass(Home.this, DeviceMessage.class);
						startActivity(intent);
					}
				});

		this.AddList(R.drawable.tracking, R.string.Tracking, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(AppData.GetInstance(Home.this).getMapType()==1){
					intent.setClass(Home.this, DeviceTrackingG.class);
				}else{
					intent.setClass(Home.this, DeviceTracking.class);
				}
				startActivity(intent);
			}
		});
		this.AddList(R.drawable.history, R.string.History, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Home.this, DeviceHistory.class);
				startActivity(intent);
			}
		});
		this.AddList(R.drawable.electronic, R.string.Electronic, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Home.this, DeviceZone.class);
				startActivity(intent);
			}
		});
		this.AddList(R.drawable.command, R.string.Command, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Home.this, Command.class);
				startActivity(intent);
			}
		});
		this.AddList(R.drawable.alarm, R.string.AlarmSetting, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Home.this, AlarmSet.class);
				startActivity(intent);
			}
		});
		this.AddList(R.drawable.message, R.string.DeviceMessage, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Home.this, DeviceMessage.class);
				startActivity(intent);
			}
		});

		// This entry alone passes its own button and label. The fields keep them so status replies
		// can later swap the button's background.
		button_onoroffline = new Button(this);
		button_onoroffline_text = new TextView(this);
		this.AddList(R.drawable.online, button_onoroffline, R.string.online_stealth, button_onoroffline_text, new OnClickListener() {
			@Override
			public void onClick(View v) {
				WebService ws = new WebService(Home.this, 2, true, "UpdateDeviceStatus");
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("DeviceID", AppData.GetInstance(Home.this).getSelectedDevice());
				// The requested value is the opposite of the current state: "0" while hidden, "1"
				// while visible.
				property.put("Type", isHidden ? "0" : "1");
				ws.addWebServiceListener(Home.this);
				ws.SyncGet(property);
			}
		});
		this.AddList(R.drawable.obd, R.string.OBDDiagnosis, null);
		
		// Navigation and offline map entries appear only when map type is not 1. Tracking also
		// picks its screen from the same setting.
		if(AppData.GetInstance(this).getMapType()!=1){
			this.AddList(R.drawable.navi, R.string.Navigation, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Home.this, Navigation.class);
					startActivity(intent);
				}
			});
		}
		
		if (AppData.GetInstance(this).getUserId() != 0) {
			this.AddList(R.drawable.user, R.string.UserInfo, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Home.this, UserInfo.class);
					startActivity(intent);
				}
			});
		}
		this.AddList(R.drawable.device, R.string.DeviceInfo, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Home.this, DeviceInfo.class);
				startActivity(intent);
			}
		});
		
		if(AppData.GetInstance(this).getMapType()!=1){
			this.AddList(R.drawable.offlinemap, R.string.offlinemap, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Home.this, OfflineMap.class);
					startActivity(intent);
				}
			});
		}
		
		this.AddList(R.drawable.hb, R.string.lucky_money, new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		this.AddList(R.drawable.logout, R.string.logout, new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
				builder.setMessage(R.string.sure_to_logout);
				builder.setTitle(R.string.notice);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(Home.this, Login.class);
						startActivity(intent);
						Home.this.finish();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		// Pads with blank entries until the count is a multiple of three, so the last row has
		// three equal cells. The list here holds 11 to 14 entries, which pads to 12 or 15.
		while (listHome.size() % 3 != 0) {
			listHome.add(new HomeItem());
		}
		TableLayout tablelayout = (TableLayout) left.findViewById(R.id.home_tableLayout_left);

		// Each new TableRow is created at a multiple of three and kept in tr, so the following
		// cells are added to the same row.
		TableRow tr = null;
		for (int i = 0; i < listHome.size(); i++) {
			// Entries 0 to 8 fill the left page's three rows; from entry 9 the rows go into the
			// right page's table.
			if (i == 9) {
				tablelayout = (TableLayout) right.findViewById(R.id.home_tableLayout_right);
			}
			if (i % 3 == 0) {
				tr = new TableRow(this);
				TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				trParams.weight = 1;
				// Every row but the first on each page gets a 10dp top gap: rows start at i = 3
				// and 6 on the left page and i = 12 on the right, while i = 0 and i = 9 get none.
				if (i / 3 > 0) {
					if (i != 9) {
						trParams.setMargins(0, dip2px(this, 10), 0, 0);
					}
				}
				tr.setLayoutParams(trParams);
				tablelayout.addView(tr);
			}
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			TableRow.LayoutParams llParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llParams.weight = 1;

			ll.setLayoutParams(llParams);
			// An entry with no title resource gets only an empty label of the same size, so its
			// cell keeps the grid's spacing.
			if (listHome.get(i).title != 0) {

				Button icon = null;
				// A button passed to AddList is reused as it is so its reference stays valid;
				// other entries get a fresh button.
				if (listHome.get(i).button == null) {
					icon = new Button(this);
				} else {
					icon = listHome.get(i).button;
				}
				LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dip2px(this, 60), dip2px(this, 60));
				iconParams.gravity = Gravity.CENTER_HORIZONTAL;
				icon.setLayoutParams(iconParams);
				icon.setBackgroundResource(listHome.get(i).icon);

				// Icon and label share one listener, so a tap on either opens the same screen.
				icon.setOnClickListener(listHome.get(i).listener);
				ll.addView(icon);

				TextView title = null;
				if (listHome.get(i).text == null) {
					title = new TextView(this);
				} else {
					title = listHome.get(i).text;
				}
				LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(dip2px(this, 70), dip2px(this, 20));
				titleParams.gravity = Gravity.CENTER_HORIZONTAL;
				titleParams.setMargins(0, dip2px(this, 5), 0, 0);
				title.setLayoutParams(titleParams);
				title.setGravity(Gravity.CENTER_HORIZONTAL);
				title.setTextColor(Color.WHITE);
				title.setBackgroundResource(R.drawable.main_button_bg);

				title.setText(listHome.get(i).title);

				title.setOnClickListener(listHome.get(i).listener);
				ll.addView(title);
			} else {
				TextView title = new TextView(this);
				LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(dip2px(this, 70), dip2px(this, 20));
				titleParams.gravity = Gravity.CENTER_HORIZONTAL;
				titleParams.setMargins(0, dip2px(this, 5), 0, 0);
				title.setLayoutParams(titleParams);
				title.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.addView(title);
			}
			tr.addView(ll);
		}
		// With 11 or more entries this always holds, so the right page is always added.
		if (listHome.size() > 9) {
			flipper.addView(right);
		}

		// The service is started with an explicit package so the action can only resolve inside
		// this app.
		Intent sIntent = new Intent(AppData.Alert_Service);
		sIntent.setPackage(getPackageName());
		startService(sIntent);
	}

	/**
	 * Converts dp to whole pixels by scaling with screen density and rounding half up. For
	 * example, 60dp at density 2.0 gives 120.5 and returns 120; at density 1.5 it gives 90.5 and
	 * returns 90.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	private void AddList(int icon, int title, OnClickListener listener) {
		AddList(icon, null, title, null, listener);
	}

	/**
	 * Only records the entry; views are made in onCreate's grid loop. So every call must happen
	 * before the padding and layout steps.
	 */
	private void AddList(int icon, Button button, int title, TextView button_text, OnClickListener listener) {
		HomeItem item = new HomeItem();
		item.icon = icon;
		item.title = title;
		item.listener = listener;
		item.button = button;
		item.text = button_text;
		listHome.add(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		textView_Title.setText(AppData.GetInstance(this).getSelectedDeviceName());

		// Each resume starts a new poller, and onPause interrupts it. Sleep then throws
		// InterruptedException, which ends the loop. A poll is sent only while a device is
		// selected (ID above 0).
		getThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						if (AppData.GetInstance(Home.this).getSelectedDevice() > 0) {
							gethandler.sendEmptyMessage(0);
						}
						// The 10 second sleep sets the polling interval. It also ends the thread
						// once onPause has interrupted it.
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
	protected void onDestroy() {
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
		Intent sIntent = new Intent(AppData.Alert_Service);
		sIntent.setPackage(getPackageName());
		stopService(sIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (getThread != null) {
			getThread.interrupt();
		}
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			// Ids match the WebService constructors: 0 for GetDeviceStatus from gethandler, 2 for
			// UpdateDeviceStatus from the toggle. Status replies with a nonzero state are ignored.
			if (id == 0) {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if (state == 0) {
					Location location = new Location();
					int intStatus = 0;
					String strStatus = "";
					// "status" can be a bare code or "code-text". For example, "2-abc" gives
					// intStatus 2 and strStatus "abc"; a plain "3" gives intStatus 3 and an empty
					// suffix.
					if (jsonObject.getString("status").indexOf("-") >= 0) {
						String[] status = jsonObject.getString("status").split("-");
						intStatus = Integer.parseInt(status[0]);
						if (status.length > 1) {
							strStatus = status[1];
						}
					} else {
						intStatus = jsonObject.getInt("status");
					}

					// Any "yinshen" value other than "0" counts as hidden, and the toggle icon
					// follows it on every poll.
					isHidden = !jsonObject.getString("yinshen").equals("0");
					if (isHidden) {
						button_onoroffline.setBackgroundResource(R.drawable.hidden);
					} else {
						button_onoroffline.setBackgroundResource(R.drawable.online);
					}

					String status = "";
					// Codes 0 to 4 pick a localized word, followed by the suffix. Any other code
					// leaves status empty, so the title shows only the device name and a trailing
					// space.
					switch (intStatus) {
					case 0:
						status = getResources().getString(R.string.notenabled) + " " + strStatus;
						break;
					case 1:
						status = getResources().getString(R.string.movement) + " " + strStatus;
						break;
					case 2:
						status = getResources().getString(R.string.stationary) + " " + strStatus;
						break;
					case 3:
						status = getResources().getString(R.string.offline) + " " + strStatus;
						break;
					case 4:
						status = getResources().getString(R.string.arrears) + " " + strStatus;
						break;
					}

					textView_Title.setText(AppData.GetInstance(this).getSelectedDeviceName() + " " + status);

					// The alarm strip is shown only while the reply carries non-empty warning
					// text, and it is hidden again on the next reply without any.
					if (jsonObject.getString("warnTxt") != null && jsonObject.getString("warnTxt").length() > 0) {
						linearlayout_alarm.setVisibility(View.VISIBLE);
						textView_alarm.setText(jsonObject.getString("warnTime") + " " + jsonObject.getString("warnTxt"));
					} else {
						linearlayout_alarm.setVisibility(View.GONE);
					}
				}
			} else if (id == 2) {
				// Only a reply of exactly "1" counts as success. The local flag is then flipped
				// rather than re-read, and the next status poll brings it back in line with the
				// server.
				if (result.equals("1")) {
					isHidden = !isHidden;
					if (isHidden) {
						button_onoroffline.setBackgroundResource(R.drawable.hidden);
					} else {
						button_onoroffline.setBackgroundResource(R.drawable.online);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes every back key, so back never reaches the default handling; other keys go on to it.
	 * Back shows the exit dialog only on its first, non-repeated press.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming stops the alert service first, since killing the process right after would skip
	 * onDestroy, where it is otherwise stopped.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent sIntent = new Intent(AppData.Alert_Service);
				sIntent.setPackage(getPackageName());
				stopService(sIntent);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches that reach the activity go to the detector; its result decides whether the
		// event counts as handled.
		return this.detector.onTouchEvent(event);// 加入手势识别。
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture at touch-down, which the detector needs to go on and
		// report the fling.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = true;
		// Start minus end x above 100 is a leftward swipe and shows the next page; below -100 is a
		// rightward swipe and shows the previous one. For example, 400 to 250 gives 150 and pages
		// forward. Shorter swipes return false.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			flipper.showNext();
		} else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			flipper.showPrevious();
		} else {
			result = false;
		}
		return result;
	}
}
