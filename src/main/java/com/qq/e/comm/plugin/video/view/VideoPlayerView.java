/*
 * Wraps a VideoView and turns the device player's callbacks and its own start, pause and stop
 * calls into events on the linked control view. The prepared MediaPlayer is held only between
 * onPrepared and the next setVideoPath, stop or release. A start made while no player is held is
 * remembered and reported from onPrepared. The paused flag decides whether a start is reported as
 * a start or as a resume, and the stored volume is applied again to each newly prepared player.
 * setControlView must be called before any of these events arrive.
 */
package com.qq.e.comm.plugin.video.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/** The video player: a VideoView that tells its control view each player event. */
public class VideoPlayerView extends VideoView
    implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
  private VideoControlView controlView;
  private MediaPlayer mediaPlayer; // the prepared player, null until then
  /**
   * Set by a start that came before preparation and cleared once that start is reported or
   * cancelled.
   */
  private boolean startWhenPrepared;
  private String videoPath;
  private float volume = 1;
  private boolean paused;

  public VideoPlayerView(Context context) {
    super(context);
    setOnPreparedListener(this);
    setOnCompletionListener(this);
    setOnErrorListener(this);
  }

  public void setControlView(VideoControlView controlView) {
    this.controlView = controlView;
    controlView.player = this;
  }

  @Override
  public void setVideoPath(String path) {
    videoPath = path;
    // Dropping the prepared player makes a start on the new source wait for that source's
    // onPrepared.
    mediaPlayer = null;
    paused = false;
    super.setVideoPath(path);
  }

  public String getVideoPath() {
    return videoPath;
  }

  @Override
  public void start() {
    super.start();
    // Before the player is prepared, the start is told when preparation ends.
    startWhenPrepared = (mediaPlayer == null);
    if (!startWhenPrepared) {
      notifyStart();
    }
  }

  private void notifyStart() {
    // A start after pause() is reported as a resume. onCompletion, stop and setVideoPath clear the
    // flag, so the next start counts as a fresh start.
    if (paused) {
      controlView.onResumed();
    }
    else {
      controlView.onStarted();
    }
    paused = false;
  }

  @Override
  public void pause() {
    super.pause();
    // Cancels a start that is still waiting for preparation, so onPrepared will not report it.
    startWhenPrepared = false;
    paused = true;
    controlView.onPaused();
  }

  public void stop() {
    stopPlayback();
    mediaPlayer = null;
    paused = false;
    controlView.onStopped();
  }

  public void release() {
    // Unlike stop, this tells the control view nothing and keeps the paused flag.
    stopPlayback();
    mediaPlayer = null;
  }

  public void volumeOn() {
    setVolume(1);
  }

  public void volumeOff() {
    setVolume(0);
  }

  private void setVolume(float volume) {
    this.volume = volume;
    if (mediaPlayer != null) {
      mediaPlayer.setVolume(volume, volume);
    }
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    mediaPlayer = mp;
    // Applies any volume chosen before preparation. For example, volumeOff called earlier makes
    // this 0.
    mp.setVolume(volume, volume);
    controlView.onPrepared();
    if (startWhenPrepared) {
      startWhenPrepared = false;
      notifyStart();
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    paused = false;
    controlView.onCompleted();
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    controlView.onError();
    // Returning true marks the error as handled, so the device player does not also call the
    // completion listener.
    return true;
  }
}
