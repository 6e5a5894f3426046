package com.qq.e.comm.plugin.video.download;

/** Hears a download, on the main thread. */
public interface VideoDownloadListener {
  void onStarted();

  void onConnecting();

  void onConnected(long total, boolean isRangeSupport);

  /**
   * progress is a percent from 0 to 100, sent only when it changes.
   */
  void onProgress(int progress);

  void onCompleted();

  void onFailed(VideoDownloadError e);

  void onPaused();

  void onCanceled();
}
