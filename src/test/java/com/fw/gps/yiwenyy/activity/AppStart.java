/*
 * Finds the launcher activity from the package manager's launch intent and starts it through the
 * full Robolectric lifecycle. It prints the activity's class name, then walks the window's view
 * tree, printing each visible TextView's class, text and hint.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): opens the app's launcher activity against the stand-in server
 * and prints the screen that shows and its texts.
 */
public class AppStart extends AppTestBase {
	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		System.out.println("Screen: " + type.getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view cuts off its whole subtree, because the recursion below is skipped as
		// well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Buttons and EditTexts are TextViews too, so they are printed; the hint is appended
			// in brackets only when one is set.
			System.out.println("  " + text.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
