package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.managers.setting.SM;
import com.qq.e.comm.managers.status.APPStatus;

import org.json.JSONObject;

/** The plugin's state: the host initialises it once, before it builds an ad. */
public final class GDTADManager {
  private static final GDTADManager instance = new GDTADManager();
  private Context appContext;
  private APPStatus appStatus;
  private SM sm;

  public static GDTADManager getInstance() {
    return instance;
  }

  // settings per placement, keyed by posId: {"posId": {"force_exp": 1, "download_confirm": 2}}
  public void initWith(Context context, String appId, JSONObject settings) {
    // Keeps the application context, not the caller's, so this singleton holds no activity.
    this.appContext = context.getApplicationContext();
    this.appStatus = new APPStatus(appId);
    this.sm = new SM(settings);
  }

  /**
   * Null until initWith runs; ADUtil and DownloadManager use it without a check.
   */
  public Context getAppContext() {
    return appContext;
  }

  public APPStatus getAppStatus() {
    return appStatus;
  }

  public SM getSM() {
    return sm;
  }
}
