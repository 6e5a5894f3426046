/*
 * Declares what the host can do with a native video ad: read its text, image and app details,
 * report exposure and clicks, and bind its video into a MediaView. It can also control and query
 * playback and volume, and pass in the host's scroll and configuration changes.
 */
package com.qq.e.ads.nativ;

import android.content.res.Configuration;
import android.view.View;

/** A native video ad, as the host uses it. */
public interface NativeMediaADData {
  String getTitle();

  String getDesc();

  String getImgUrl();

  String getIconUrl();

  boolean isAPP();

  int getAPPStatus();

  int getProgress();

  int getAPPScore();

  double getAPPPrice();

  long getDownloadCount();

  void onExposured(View rootView);

  void onClicked(View rootView);

  void preLoadVideo();

  void bindView(MediaView mediaView, boolean enableDetail);

  void play();

  void stop();

  void resume();

  void destroy();

  void setVolumeOn(boolean on);

  void setMediaListener(MediaListener listener);

  void onScroll(int firstVisibleItem, View view);

  void onConfigurationChanged(Configuration newConfig);

  boolean isVideoAD();

  boolean isVideoLoaded();

  boolean isPlaying();

  int getDuration();

  int getCurrentPosition();
}
