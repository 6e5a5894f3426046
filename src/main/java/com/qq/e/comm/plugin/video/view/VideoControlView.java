/*
 * Builds the overlay that sits over a VideoPlayerView. The player calls the package-private on*
 * methods as its state changes; each one updates the buttons and then passes the event to the
 * VideoControlListener. Clicks go the other way: play, pause and replay drive the player directly,
 * and the other buttons are reported to the listener. Both the player field and the listener must
 * be set before the first click or player event, because neither is checked for null.
 */
package com.qq.e.comm.plugin.video.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** The overlay on the player: passes the player's events on and holds the video's buttons. */
public class VideoControlView extends FrameLayout implements View.OnClickListener {
  public interface VideoControlListener {
    void onVideoReady();

    void onVideoStart();

    void onVideoResume();

    void onVideoPause();

    void onVideoComplete();

    void onVideoStop();

    void onVideoError();

    void onReplayButtonClicked();

    void onADButtonClicked();

    void onEnterFullScreen();
  }

  /**
   * Package-private so that VideoPlayerView.setControlView can link itself here; the play, pause
   * and replay clicks act on it.
   */
  VideoPlayerView player;
  private VideoControlListener listener;
  private final Button playButton;
  private final Button replayButton;
  private final Button detailButton;
  private final Button fullScreenButton;

  public VideoControlView(Context context, int mode) {
    super(context);
    LinearLayout bar = new LinearLayout(context);
    playButton = addButton(bar, "Play");
    detailButton = addButton(bar, "Details");
    fullScreenButton = addButton(bar, "Full screen");
    addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    replayButton = new Button(context);
    replayButton.setText("Replay");
    replayButton.setOnClickListener(this);
    replayButton.setVisibility(GONE);
    addView(replayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    // The detail button's visibility is read from the static config once, at construction, so a
    // later config change reaches an existing view only through setShowDetail.
    setShowDetail(VideoPlaybackConfig.isShowDetail());
  }

  private Button addButton(LinearLayout bar, String text) {
    Button button = new Button(getContext());
    button.setText(text);
    button.setOnClickListener(this);
    bar.addView(button);
    return button;
  }

  public void setControlListener(VideoControlListener listener) {
    this.listener = listener;
  }

  public void setAppAd(boolean appAd) {
    detailButton.setText(appAd ? "Download" : "Details");
  }

  public void setShowDetail(boolean show) {
    detailButton.setVisibility(show ? VISIBLE : GONE);
  }

  /** 1 inline, 2 full screen: the full-screen button shows only inline. */
  public void setReportType(int reportType) {
    // Any value other than 1, for example 0 or 2, hides the button.
    fullScreenButton.setVisibility(reportType == 1 ? VISIBLE : GONE);
  }

  @Override
  public void onClick(View view) {
    // Checks the player's real state rather than the button's text to decide between pause and
    // start.
    if (view == playButton && player.isPlaying()) {
      player.pause();
    }
    else if (view == playButton) {
      player.start();
    }
    else if (view == replayButton) {
      // The listener hears of the replay before the restart, so onReplayButtonClicked comes before
      // the onVideoStart that start() triggers through onStarted.
      listener.onReplayButtonClicked();
      player.seekTo(0);
      player.start();
    }
    else if (view == detailButton) {
      listener.onADButtonClicked();
    }
    else {
      // Of the four buttons that register this class as their click listener, only the full-screen
      // button reaches this branch.
      listener.onEnterFullScreen();
    }
  }

  void onPrepared() {
    listener.onVideoReady();
  }

  void onStarted() {
    showPlaying(true);
    listener.onVideoStart();
  }

  void onResumed() {
    showPlaying(true);
    listener.onVideoResume();
  }

  void onPaused() {
    showPlaying(false);
    listener.onVideoPause();
  }

  void onCompleted() {
    showPlaying(false);
    replayButton.setVisibility(VISIBLE);
    listener.onVideoComplete();
  }

  void onStopped() {
    showPlaying(false);
    listener.onVideoStop();
  }

  void onError() {
    showPlaying(false);
    listener.onVideoError();
  }

  private void showPlaying(boolean playing) {
    playButton.setText(playing ? "Pause" : "Play");
    if (playing) {
      // The replay button, shown by onCompleted, hides again once playback starts or resumes;
      // pausing leaves it as it is.
      replayButton.setVisibility(GONE);
    }
  }
}
