/*
 * Callbacks the host receives as an ad's video readies, plays, pauses, completes, fails or is
 * tapped.
 */
package com.qq.e.ads.nativ;

/** The host's video callbacks. */
public interface MediaListener {
  void onVideoReady(int duration);

  void onVideoStart();

  void onVideoPause();

  void onVideoComplete();

  void onVideoError(int errorCode);

  void onReplayButtonClicked();

  void onADButtonClicked();
}
