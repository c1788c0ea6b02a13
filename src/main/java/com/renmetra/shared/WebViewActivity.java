package com.renmetra.shared;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

/**
 * Shows a web page in a WebView. The title and the URL are set through the static setters before
 * the activity is created.
 */
public class WebViewActivity extends Activity {

	private static String s_title = "";
	private static String s_url = "";

	public static void setTitle(String title) {
		s_title = title;
	}

	public static void setUrl(String url) {
		s_url = url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.w(toString(), "onCreate: " + s_title + " " + s_url);

		super.onCreate(savedInstanceState);

		setTitle((CharSequence) s_title);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(s_url);
	}
}
