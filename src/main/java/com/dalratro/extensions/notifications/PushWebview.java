/*
 * An activity whose only view is a WebView that loads the "url" extra of its starting intent once,
 * when it is created.
 */
package com.dalratro.extensions.notifications;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page of a pushed message, whose address NotificationService hands in as "url".
 */
public class PushWebview extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

}
