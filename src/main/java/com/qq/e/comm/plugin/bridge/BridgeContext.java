package com.qq.e.comm.plugin.bridge;

import android.webkit.WebView;

/** The page that a bridge message comes from. */
public class BridgeContext {
  /**
   * Handlers reach the WebView that sent the message through this.
   */
  private final WebView webView;

  public BridgeContext(WebView webView) {
    this.webView = webView;
  }

  public WebView getWebView() {
    return webView;
  }
}
