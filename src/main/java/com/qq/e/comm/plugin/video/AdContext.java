package com.qq.e.comm.plugin.video;

import com.qq.e.comm.adevent.ADListener;

/** What the host tells an ad about where it is shown. */
public class AdContext {
  private final String appId;
  private final String posId;
  private final int browserType; // 2 opens landing pages in the system browser, else in the in-app one
  /**
   * Receives the ad's events, coded as ADListener lists them.
   */
  private final ADListener listener;

  public AdContext(String appId, String posId, int browserType, ADListener listener) {
    this.appId = appId;
    this.posId = posId;
    this.browserType = browserType;
    this.listener = listener;
  }

  public String getAppId() {
    return appId;
  }

  public String getPosId() {
    return posId;
  }

  public int getBrowserType() {
    return browserType;
  }

  public ADListener getADListener() {
    return listener;
  }
}
