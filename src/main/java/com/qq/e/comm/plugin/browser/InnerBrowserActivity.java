package com.qq.e.comm.plugin.browser;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.qq.e.comm.plugin.bridge.JSBridge;

/** The in-app browser: shows the landing page given as the intent's data, with the bridge added. */
public class InnerBrowserActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    // The bridge is added before loadUrl, so the page can call it from its first load.
    webView.addJavascriptInterface(new JSBridge(webView), JSBridge.NAME);
    webView.loadUrl(getIntent().getDataString());
    setContentView(webView);
  }
}
