/*
 * Moves the held player and control views out of their current parents into a full-screen layout.
 * It then switches the report type of the ad and the controls to 2 and starts playback.
 */
package com.qq.e.comm.plugin.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.plugin.video.view.VideoControlView;
import com.qq.e.comm.plugin.video.view.VideoPlayerView;

/** Plays the held ad's video full screen; back finishes it, and the ad's resume() takes the player back. */
public class NativeVideoADActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both views must already have a parent and the holder's ad must be set, or onCreate throws a
    // NullPointerException.
    VideoPlayerView videoView = FullScreenVideoHolder.getVideoView();
    VideoControlView controlView = FullScreenVideoHolder.getControlView();
    ((ViewGroup) videoView.getParent()).removeView(videoView);
    ((ViewGroup) controlView.getParent()).removeView(controlView);
    // The player is added first and the controls second, so the controls draw on top.
    FrameLayout layout = new FrameLayout(this);
    layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    layout.addView(controlView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    setContentView(layout);
    FullScreenVideoHolder.getAdData().setReportType(2);
    controlView.setReportType(2);
    videoView.start();
  }
}
