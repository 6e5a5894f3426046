package com.qq.e.comm.plugin.report;

import android.net.Uri;

import com.qq.e.comm.plugin.ad.ADType;

/** The parameters that a report carries: which app, ad type and placement it comes from. */
public class ADExposureRequest {
  private final String appId;
  private final ADType adType;
  private final String posId;

  public ADExposureRequest(String appId, ADType adType, String posId) {
    this.appId = appId;
    this.adType = adType;
    this.posId = posId;
  }

  /** The URL with these parameters in its query. */
  public Uri.Builder buildUrl(String url) {
    // Keeps any query the URL already has and appends appid, adtype as the enum's name, and posid.
    return Uri.parse(url).buildUpon().appendQueryParameter("appid", appId)
        .appendQueryParameter("adtype", adType.name()).appendQueryParameter("posid", posId);
  }
}
