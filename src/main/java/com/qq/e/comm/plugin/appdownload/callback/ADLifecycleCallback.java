package com.qq.e.comm.plugin.appdownload.callback;

/** Hears the download status of an app ad's package. */
public interface ADLifecycleCallback {
  /**
   * status is one of DownloadManager's codes; progress is a percent.
   */
  void onStatusChanged(String packageName, int status, int progress, long totalSize);
}
