/*
 * Static slots hold one ad with its MediaView, player view and control view, so that
 * NativeVideoADActivity, started by intent, can take the live objects. The activity reads the
 * player, the control view and the ad in onCreate, so they must be set before it starts. Only one
 * ad fits at a time, and a later set replaces the earlier one.
 */
package com.qq.e.comm.plugin.video;

import com.qq.e.ads.nativ.MediaView;
import com.qq.e.comm.plugin.video.view.VideoControlView;
import com.qq.e.comm.plugin.video.view.VideoPlayerView;

/** Hands an ad's player and controls to the full-screen activity and back. */
public final class FullScreenVideoHolder {
  private static NativeMediaADDataImpl adData;
  private static MediaView mediaView;
  private static VideoPlayerView videoView;
  private static VideoControlView controlView;

  public static NativeMediaADDataImpl getAdData() {
    return adData;
  }

  public static void setAdData(NativeMediaADDataImpl data) {
    adData = data;
  }

  public static void clearAdData() {
    adData = null;
  }

  public static void setMediaView(MediaView view) {
    mediaView = view;
  }

  public static void clearMediaView() {
    mediaView = null;
  }

  public static VideoPlayerView getVideoView() {
    return videoView;
  }

  public static void setVideoView(VideoPlayerView view) {
    videoView = view;
  }

  public static void clearVideoView() {
    videoView = null;
  }

  public static VideoControlView getControlView() {
    return controlView;
  }

  public static void setControlView(VideoControlView view) {
    controlView = view;
  }

  public static void clearControlView() {
    controlView = null;
  }
}
