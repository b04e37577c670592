package com.telderia.tank;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ggplay.aot.R;

/**
 * Shows the notice page at url in the WebView of its layout, mydialog, which the caller sets
 * before show().
 */
public class MyDialog extends Dialog {
	private final String url;

	public MyDialog(Context context, int theme, String url) {
		super(context, theme);
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
