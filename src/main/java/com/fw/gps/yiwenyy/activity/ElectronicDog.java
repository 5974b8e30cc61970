/*
 * Displays a web page full-screen without the window title. The address comes from the "url"
 * extra, the optional "search" extra replaces the header text, and the back button closes the
 * screen. Script is enabled, and a plain WebViewClient keeps followed links inside this view
 * instead of handing them to a browser.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yw.gps.bbl.R;

/**
 * Shows the web page in the "url" extra, titled with the "search" extra when there is one.
 */
public class ElectronicDog extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_view);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (getIntent().getStringExtra("search") != null) {
			((TextView) findViewById(R.id.textView_Title)).setText(getIntent().getStringExtra("search"));
		}
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
