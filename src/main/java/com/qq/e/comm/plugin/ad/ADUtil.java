/*
 * Helpers over an ad's JSON and the host app. They tell app ads apart, read an app ad's details
 * and install state, locate cached videos, and check whether the full-screen video activity is
 * declared. Every helper except isAppAd reads the context stored by GDTADManager.initWith, so
 * initWith must run first.
 */
package com.qq.e.comm.plugin.ad;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.appdownload.DownloadManager;
import com.qq.e.comm.plugin.video.NativeVideoADActivity;
import com.qq.e.comm.util.StringUtil;

import java.io.File;

import org.json.JSONObject;

public final class ADUtil {
  /** An app ad names the package of its app. */
  public static boolean isAppAd(JSONObject adJson) {
    return !StringUtil.isEmpty(adJson.optString("pkgname"));
  }

  public static VideoAdInfo parseAppInfo(JSONObject adJson) {
    String packageName = adJson.optString("pkgname");
    // Assume the package is installed; getPackageInfo throws when the package is absent, which
    // switches the status to NOT_INSTALLED.
    int status = DownloadManager.INSTALLED;
    try {
      GDTADManager.getInstance().getAppContext().getPackageManager().getPackageInfo(packageName, 0);
    }
    catch (PackageManager.NameNotFoundException e) {
      status = DownloadManager.NOT_INSTALLED;
    }
    // A missing appscore or downloadcount reads as 0, and a missing appprice as 0.0.
    return new VideoAdInfo(adJson.optInt("appscore"), adJson.optDouble("appprice", 0), packageName, status,
        adJson.optLong("downloadcount"));
  }

  public static File getVideoCacheDir() {
    File dir = new File(GDTADManager.getInstance().getAppContext().getCacheDir(), "gdt_video");
    // Creates the folder on first use, so callers can build file paths under it.
    dir.mkdirs();
    return dir;
  }

  /** The cached video's absolute path, or null when it isn't cached. */
  public static String getVideoFilePath(String fileName) {
    File file = new File(getVideoCacheDir(), fileName);
    return file.exists() ? file.getAbsolutePath() : null;
  }

  /** The full-screen activity's class name when the app's manifest declares it, else null. */
  public static String getNativeVideoActivityName() {
    Context context = GDTADManager.getInstance().getAppContext();
    String name = NativeVideoADActivity.class.getName();
    try {
      context.getPackageManager().getActivityInfo(new ComponentName(context, name), 0);
      return name;
    }
    catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }
}
