package com.qq.e.comm.plugin.video.view;

/** Playback settings that a new control view starts from. */
public final class VideoPlaybackConfig {
  /**
   * One value for the whole process, false until set. Each VideoControlView constructor reads it
   * once.
   */
  private static boolean showDetail;

  public static void setShowDetail(boolean show) {
    showDetail = show;
  }

  public static boolean isShowDetail() {
    return showDetail;
  }
}
