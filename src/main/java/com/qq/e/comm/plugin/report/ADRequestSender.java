/*
 * Builds report URLs from an ADExposureRequest and sends each as a GET on a new thread through
 * UrlReporter.get, then calls the callback on the main thread. reportExposure sends only appid,
 * adtype and posid. reportVideoInfo appends reporttype, replaycount, reportstate, current and
 * total after them.
 */
package com.qq.e.comm.plugin.report;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.plugin.net.UrlReporter;
import com.qq.e.comm.util.GDTLogger;

import java.io.IOException;

/** Sends reports off the main thread and answers on it. */
public final class ADRequestSender {
  public interface ADRequestCallback {
    void onSuccess();

    void onFailed();
  }

  public static void reportExposure(String url, ADExposureRequest request, ADRequestCallback callback) {
    send(request.buildUrl(url), callback);
  }

  public static void reportVideoInfo(int reportType, int replayCount, int reportState, int current, int total,
      String url, ADExposureRequest request, ADRequestCallback callback) {
    send(request.buildUrl(url).appendQueryParameter("reporttype", String.valueOf(reportType))
        .appendQueryParameter("replaycount", String.valueOf(replayCount))
        .appendQueryParameter("reportstate", String.valueOf(reportState))
        .appendQueryParameter("current", String.valueOf(current))
        .appendQueryParameter("total", String.valueOf(total)), callback);
  }

  private static void send(final Uri.Builder url, final ADRequestCallback callback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        boolean success = false;
        try {
          // Only a 2xx status counts as success: 204 passes, while 302 and 404 fail. An
          // IOException also leaves success false.
          success = UrlReporter.get(url.toString()) / 100 == 2;
        }
        catch (IOException e) {
          GDTLogger.w("report " + url + " failed", e);
        }
        final boolean succeeded = success;
        // Posted to the main looper so the callback may touch views; onFailed covers both non-2xx
        // replies and I/O errors.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            if (succeeded) {
              callback.onSuccess();
            }
            else {
              callback.onFailed();
            }
          }
        });
      }
    }).start();
  }
}
