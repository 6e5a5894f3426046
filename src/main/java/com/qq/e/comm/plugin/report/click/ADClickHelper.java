/*
 * Handles an ad click in three steps. It optionally pings the ad's clickurl with the placement and
 * action type, optionally pings each third-party click URL, then acts on the action type. Type 1
 * starts DownloadManager on the ad's pkgname and pkgurl, optionally after a confirm dialog. Type 0
 * opens landingurl in the system browser or InnerBrowserActivity. Any other type is only reported.
 * The ad JSON comes through ClickRequest and the report parameters through ClickContext.
 */
package com.qq.e.comm.plugin.report.click;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.qq.e.comm.plugin.ad.ADType;
import com.qq.e.comm.plugin.ad.ClickTrackInfo;
import com.qq.e.comm.plugin.appdownload.DownloadManager;
import com.qq.e.comm.plugin.browser.InnerBrowserActivity;
import com.qq.e.comm.plugin.net.UrlReporter;
import com.qq.e.comm.plugin.report.ADExposureRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reports a click and does what the ad asks for: an app download or its landing page. */
public final class ADClickHelper {
  public enum ClickBrowserType {
    SysBrowser, InnerBrowser
  }

  public static class ClickContext extends ADExposureRequest {
    public ClickContext(String appId, ADType adType, String posId) {
      super(appId, adType, posId);
    }
  }

  public static class ClickRequest {
    private final JSONObject adJson;

    public ClickRequest(JSONObject adJson, Object unused) {
      this.adJson = adJson;
    }
  }

  public static class ClickParams {
    private final int actionType; // 1 app download, 0 landing page, other types are only reported
    private final ClickBrowserType browserType;
    private final boolean thirdClick; // also ping the ad's third-party click URLs
    private final boolean enableDownloadConfirm; // ask before an app download
    private final boolean pingClickUrl; // send the click report
    private final ClickTrackInfo trackInfo;

    public ClickParams(int actionType, ClickBrowserType browserType, Object unused, boolean thirdClick,
        boolean enableDownloadConfirm, boolean pingClickUrl) {
      // The short form passes no track info, so the click report carries no view-size parameters.
      this(actionType, browserType, unused, thirdClick, enableDownloadConfirm, pingClickUrl, false, null);
    }

    public ClickParams(int actionType, ClickBrowserType browserType, Object unused, boolean thirdClick,
        boolean enableDownloadConfirm, boolean pingClickUrl, boolean unusedFlag, ClickTrackInfo trackInfo) {
      this.actionType = actionType;
      this.browserType = browserType;
      this.thirdClick = thirdClick;
      this.enableDownloadConfirm = enableDownloadConfirm;
      this.pingClickUrl = pingClickUrl;
      this.trackInfo = trackInfo;
    }
  }

  public static void handleClick(View view, ClickRequest request, ClickContext context, ClickParams params) {
    JSONObject adJson = request.adJson;
    if (params.pingClickUrl) {
      // Query order is appid, adtype, posid and acttype, then the ClickTrackInfo parameters when
      // given. Each ping runs on its own thread, and nothing waits for its result.
      Uri.Builder url = context.buildUrl(adJson.optString("clickurl"))
          .appendQueryParameter("acttype", String.valueOf(params.actionType));
      UrlReporter.ping((params.trackInfo == null ? url : params.trackInfo.appendTo(url)).toString());
    }
    JSONArray thirdClickUrls = adJson.optJSONArray("thirdclickurls");
    // Runs only when asked and when the ad has a thirdclickurls array; each entry is pinged
    // separately.
    if (params.thirdClick && thirdClickUrls != null) {
      for (int i = 0; i < thirdClickUrls.length(); i++) {
        UrlReporter.ping(thirdClickUrls.optString(i));
      }
    }
    final String packageName = adJson.optString("pkgname");
    final String packageUrl = adJson.optString("pkgurl");
    // The dialog and both intents are built from the clicked view's context.
    Context viewContext = view.getContext();
    // With confirmation on, the download waits for the dialog's Download button and Cancel only
    // dismisses it. The reports above are sent either way.
    if (params.actionType == 1 && params.enableDownloadConfirm) {
      new AlertDialog.Builder(viewContext).setMessage("Download " + adJson.optString("txt") + "?")
          .setPositiveButton("Download", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              DownloadManager.getInstance().download(packageName, packageUrl);
            }
          }).setNegativeButton("Cancel", null).show();
    }
    else if (params.actionType == 1) {
      DownloadManager.getInstance().download(packageName, packageUrl);
    }
    else if (params.actionType == 0) {
      Uri landingUrl = Uri.parse(adJson.optString("landingurl"));
      // SysBrowser sends ACTION_VIEW to whichever app handles the URL; otherwise the in-app
      // browser loads it from the intent's data.
      Intent intent = (params.browserType == ClickBrowserType.SysBrowser) ? new Intent(Intent.ACTION_VIEW, landingUrl)
          : new Intent(viewContext, InnerBrowserActivity.class).setData(landingUrl);
      // NEW_TASK lets the start succeed when the view's context is not an activity.
      viewContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }
}
