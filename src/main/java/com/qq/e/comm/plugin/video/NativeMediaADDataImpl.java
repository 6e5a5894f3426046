/*
 * Turns one ad's JSON record into a native media ad that a host app can render, play as video and
 * report on. The constructor reads the text, image, video and app fields. For app ads it also
 * registers with the download manager, so install status arrives through onStatusChanged.
 * preLoadVideo caches the video file and sets videoLoaded, which bindView requires before it
 * installs a player view and a control view in the MediaView and posts a first play. After that,
 * onScroll measures how much of the MediaView is on screen and starts, pauses or stops the video
 * through handleVisibilityChange, driven by playState, which the player callbacks (onVideoStart,
 * onVideoPause, onVideoComplete and the rest) keep up to date. Ad-level events are posted to the
 * ad listener on the main thread, while media events call the MediaListenerAdapter directly, and
 * full-screen play lends the views to FullScreenVideoHolder until resume takes them back.
 */
package com.qq.e.comm.plugin.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaListenerAdapter;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.ad.ADType;
import com.qq.e.comm.plugin.ad.ADUtil;
import com.qq.e.comm.plugin.ad.ClickTrackInfo;
import com.qq.e.comm.plugin.ad.VideoAdInfo;
import com.qq.e.comm.plugin.appdownload.DownloadManager;
import com.qq.e.comm.plugin.appdownload.callback.ADLifecycleCallback;
import com.qq.e.comm.plugin.net.UrlReporter;
import com.qq.e.comm.plugin.report.ADExposureRequest;
import com.qq.e.comm.plugin.report.ADRequestSender;
import com.qq.e.comm.plugin.report.ADRequestSender.ADRequestCallback;
import com.qq.e.comm.plugin.report.click.ADClickHelper;
import com.qq.e.comm.plugin.report.click.ADClickHelper.ClickBrowserType;
import com.qq.e.comm.plugin.report.click.ADClickHelper.ClickContext;
import com.qq.e.comm.plugin.report.click.ADClickHelper.ClickParams;
import com.qq.e.comm.plugin.report.click.ADClickHelper.ClickRequest;
import com.qq.e.comm.plugin.video.download.VideoDownloadError;
import com.qq.e.comm.plugin.video.download.VideoDownloadListener;
import com.qq.e.comm.plugin.video.download.VideoDownloadRequest;
import com.qq.e.comm.plugin.video.download.VideoDownloader;
import com.qq.e.comm.plugin.video.view.VideoControlView;
import com.qq.e.comm.plugin.video.view.VideoControlView.VideoControlListener;
import com.qq.e.comm.plugin.video.view.VideoPlaybackConfig;
import com.qq.e.comm.plugin.video.view.VideoPlayerView;
import com.qq.e.comm.util.FileUtil;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.comm.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves three roles at once: the developer-facing ad data, the download lifecycle callback for
 * its package, and the listener for its own control view. Equality and hashing depend only on the
 * app package name.
 */
public final class NativeMediaADDataImpl implements NativeMediaADData, ADLifecycleCallback, VideoControlListener {
  /**
   * Stays -1 for non-app ads unless onStatusChanged is called. For app ads the constructor
   * overwrites it from the parsed app info.
   */
  private int appStatus = -1; // APP广告状态
  /**
   * Remains -1 until the first onStatusChanged call delivers a download progress value.
   */
  private int progress = -1; // 下载进度
  /**
   * Like downloadCount, keeps -1 for non-app ads, since only the isApp branch of the constructor
   * fills it.
   */
  private int appScore = -1;
  private long downloadCount = -1;
  private double appPrice = 0; // 价格使用浮点表示
  private AdContext adContext;
  private String title; // 广告标题描述
  private String desc; // 广告描述
  private String imgUrl; // 广告图片地址
  private String iconUrl; // Icon图片地址
  private String apUrl; // 广告曝光地址
  private String appPackageName; // APP包名
  /**
   * Kept whole so that each click builds a ClickRequest from the full record rather than from the
   * parsed fields.
   */
  private JSONObject adJson; // 广告JSON
  /**
   * Set by onVideoStart for video ads and by onExposured for the others, so reportExposure runs at
   * most once per object. onClicked also reads it for the force_exp gate.
   */
  private boolean exposured = false; // 是否已曝光
  private boolean isApp = false; // 该广告是否是App广告
  private String customizedPingUrl;
  /**
   * Checked before the instanceof test in onScroll, so the RecyclerView branch is entered only
   * when the class was found at construction.
   */
  private boolean supportsRecyclerView = false;
  private String videoUrl; // 视频地址
  /**
   * Bound to the main looper. dispatchAdEvent and destroy post onto it, so they can be called from
   * any thread.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Stays false for ScrollView and ListView containers, which are always measured by height.
   */
  private boolean isHorizontalLayout; // 为true时按宽度计算MediaView的可见比例（RecyclerView为横向布局）
  private boolean videoLoaded = false; // 视频文件是否下载成功
  /**
   * Null until bindView passes all its checks, and reset to null by destroy. Most playback methods
   * silently do nothing while it is null.
   */
  MediaView mediaView = null;
  private VideoPlayerView videoView; // 视频播放组件
  private VideoControlView controlView; // 视频控制组件
  /**
   * onVideoComplete also sets it to 3 after sending its report, so every report after the first
   * completion carries 3.
   */
  private int replayCount = 1; // 用于上报视频播放信息，点击过重播按钮后置为3
  /**
   * Read from the player in onVideoReady. Until then it is 0, and it is sent as the total in
   * reportVideoInfo when reportState is 0.
   */
  private int duration; // 视频时长
  /**
   * Written only by onVideoPause. play and handleVisibilityChange seek back to it when the player
   * position has moved.
   */
  private int savedPosition; // 暂停时的进度
  /**
   * Changed by setReportType and reset to 1 by resume on the way back from full screen.
   */
  private int reportType = 1; // 用于上报视频播放信息，表示用户的操作类型
  /**
   * Any value other than 0 makes reportVideoInfo send 0 for both the position and the total.
   */
  private int reportState = 1; // 用于上报视频播放信息，表示上次的视频播放状态，1表示未开始，0表示成功，2表示失败
  /**
   * Starts at the int default 0 and is reset to 0 by every successful bindView.
   */
  private int playState; // 视频播放状态，0表示播放准备就绪，1表示正在播放，2表示异常暂停，3表示外来需要暂停的异常，4表示用户手动暂停，5表示结束
  /**
   * Null until setMediaListener receives a non-null listener. Every media callback checks it
   * before calling.
   */
  private MediaListenerAdapter mediaListener = null;
  /**
   * Filled by the download's onConnected and used only in the download speed log.
   */
  private long totalBytes; // 保存视频大小
  
  public NativeMediaADDataImpl(AdContext adContext, JSONObject adJson) {
    this.adContext = adContext;
    this.adJson = adJson;
    this.title = adJson.optString("txt");
    this.desc = adJson.optString("desc");
    this.imgUrl = adJson.optString("img");
    this.iconUrl = adJson.optString("img2");
    this.apUrl = adJson.optString("apurl");
    this.customizedPingUrl = adJson.optString("customizedpingurl");
    this.videoUrl = adJson.optString("video");
    // Only app ads parse app info. For other ads the score, count and status keep -1, the price
    // keeps 0 and the package name stays null.
    this.isApp = ADUtil.isAppAd(adJson);
    if (isApp) {
      VideoAdInfo vinfo = ADUtil.parseAppInfo(adJson);
      this.appScore = vinfo.getScore();
      this.appPrice = vinfo.getPrice();
      this.appPackageName = vinfo.getPackageName();
      this.appStatus = vinfo.getStatus();
      this.downloadCount = vinfo.getDownloadCount();
      // Registers this object under its package name, so download status changes for that package
      // come back through onStatusChanged.
      DownloadManager.getInstance().addListener(this.appPackageName, this);
    }
    try {
      // Probes for the support-library RecyclerView at runtime. If the class is missing, the
      // exception leaves the flag false and RecyclerView containers are rejected in onScroll.
      Class.forName("android.support.v7.widget.RecyclerView");
      this.supportsRecyclerView = true;
    } catch (ClassNotFoundException e) {
      this.supportsRecyclerView = false;
    }
  }
  
  /**
   * 页面滚动时根据MediaView的可见性控制视频播放和暂停
   * 
   * @param firstVisibleItem 视频所在条目的位置
   * @param view 视频所在的滚动容器
   */
  public void onScroll(int firstVisibleItem, View view) {
    // Does nothing, without logging, while no MediaView is bound or the bound one is not VISIBLE.
    if ((mediaView != null) && (mediaView.getVisibility() == View.VISIBLE)) {
      if ((view != null) && (this.videoView != null)) {
        // 如果不是全屏播放
        if (!this.equals(FullScreenVideoHolder.getAdData())) {
          if (view instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) view;
            // 初始化可视范围
            Rect hitRect = new Rect();
            // getLocalVisibleRect then overwrites hitRect with the MediaView's own visible area
            // and returns false when none of it shows. In that case nothing changes.
            scrollView.getHitRect(hitRect);
            if (mediaView.getLocalVisibleRect(hitRect)) {
              Rect rect = new Rect();
              boolean containsView = mediaView.getGlobalVisibleRect(rect);
              // A quarter of the view's size is the cut-off. For a 400 px tall view, criticalPoint
              // is 100, so 99 visible pixels take the hide path and 100 take the show path.
              int criticalPoint = (int) (mediaView.getHeight() * 0.25F);
              int visibleSize = rect.height();
              if (!containsView) {
                GDTLogger.d("MediaView在ScrollView中不可见，无法播放视频");
              }
              else if (visibleSize < criticalPoint) {
                handleVisibilityChange(false);
              }
              else {
                handleVisibilityChange(true);
              }
            }
          }
          else if (view instanceof ListView) {
            ListView listView = (ListView) view;
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            // The ad's item position must fall inside the list's visible range before any pixels
            // are measured.
            if ((firstVisibleItem >= firstVisiblePosition) && (firstVisibleItem <= lastVisiblePosition)) {
              Rect rect = new Rect();
              boolean containsView = mediaView.getGlobalVisibleRect(rect);
              int criticalPoint = (int) (mediaView.getHeight() * 0.25F);
              int visibleSize = rect.height();
              if (!containsView) {
                GDTLogger.d("MediaView在ListView中不可见，无法播放视频");
              }
              else if (visibleSize < criticalPoint) {
                handleVisibilityChange(false);
              }
              else {
                handleVisibilityChange(true);
              }
            }
            else {
              GDTLogger.d("广告在ListView列表的位置不在可见范围内，无法播放视频");
            }
          }
          else if (supportsRecyclerView && view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            updateRecyclerVisibility(firstVisibleItem, recyclerView);
          }
          else {
            // Any other container type is rejected with an error log and playback is left
            // unchanged.
            GDTLogger.e("onScroll方法的view参数必须是\"ListView|RecyclerView|ScrollView\"中的一个，" + "否则SDK内部将无法帮助开发者自动管理视频播放和暂停！");
          }
        }
      }
      else {
        GDTLogger.e("onScroll方法必须传入非空的view参数！");
      }
    }
  }
  
  /**
   * handleVisibilityChange的前置条件，确定RecyclerView是否可见
   * 
   * @param firstVisibleItem
   * @param recyclerView
   */
  private void updateRecyclerVisibility(int firstVisibleItem, RecyclerView recyclerView) {
    int firstVisiblePosition = 0;
    int lastVisiblePosition = 0;
    int orientation = -1;
    // With no layout manager, or with an unrecognised one, the positions stay 0 and the
    // orientation stays -1, so only item 0 passes the range check below.
    final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
    if (layoutManager instanceof LinearLayoutManager) {
      firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
      lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
      orientation = ((LinearLayoutManager) layoutManager).getOrientation();
    }
    else if (layoutManager instanceof GridLayoutManager) {
      firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
      lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
      orientation = ((GridLayoutManager) layoutManager).getOrientation();
    }
    else if (layoutManager instanceof StaggeredGridLayoutManager) {
      int[] firstPosition;
      int[] lastPosition;
      // Staggered grids return one position per span. A NullPointerException while reading them
      // aborts the update with no change.
      try {
        firstPosition = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
        lastPosition = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
      }
      catch (NullPointerException e) {
        return;
      }
      orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
      List<Integer> first = new ArrayList<Integer>(firstPosition.length);
      for (int i = 0; i < firstPosition.length; i++) {
        first.add(firstPosition[i]);
      }
      List<Integer> last = new ArrayList<Integer>(lastPosition.length);
      for (int i = 0; i < lastPosition.length; i++) {
        last.add(lastPosition[i]);
      }
      // Taking the smallest first and the largest last gives the widest visible range across
      // spans. For example, firsts [3, 4] and lasts [7, 8] give the range 3 to 8.
      firstVisiblePosition = Collections.min(first);
      lastVisiblePosition = Collections.max(last);
    }
    // The flag is only ever set to true here, so once it is set, width stays the measure on later
    // calls.
    if (orientation == LinearLayoutManager.HORIZONTAL) {
      isHorizontalLayout = true;
    }
    if ((firstVisibleItem >= firstVisiblePosition) && (firstVisibleItem <= lastVisiblePosition)) {
      Rect rect = new Rect();
      boolean containsView = mediaView.getGlobalVisibleRect(rect);
      // Horizontal layouts compare visible width with a quarter of the view's width, while
      // vertical ones use height. The cut-off rule is otherwise the same as in onScroll.
      int criticalPoint = (int) (isHorizontalLayout ? (mediaView.getWidth() * 0.25F) : (mediaView.getHeight() * 0.25F));
      int visibleSize = isHorizontalLayout ? rect.width() : rect.height();
      if (!containsView) {
        GDTLogger.d("MediaView在RecyclerView不可见，无法播放视频");
      }
      else if (visibleSize < criticalPoint) {
        handleVisibilityChange(false);
      }
      else {
        handleVisibilityChange(true);
      }
    }
  }
  
  /**
   * 根据Onscroll的回调决定动作
   * 
   * @param visible 视频组件是否在父组件中可见
   */
  private void handleVisibilityChange(boolean visible) {
    // States 1, 4 and 5 are left alone when the view comes back into sight, so a playing,
    // user-paused or finished video is not restarted by scrolling.
    if (visible) {
      switch (playState) {
        case 0: // 播放准备就绪的视频开始播放
          startVideo();
          break;
        case 2: // 异常暂停的视频可以恢复
          if (this.savedPosition != getCurrentPosition()) {
            seekToPosition(savedPosition);
          }
          startVideo();
          break;
        case 3: // 外部暂停的视频可以播放
          // State 3 comes from a stop, so the file path is set again before starting.
          videoView.setVideoPath(ADUtil.getVideoFilePath(FileUtil.getFileName(videoUrl)));
          startVideo();
          break;
        default:
          break;
      }
    }
    else {
      switch (playState) {
        case 0: // 播放准备就绪的视频先启动再暂停
          // A ready video that is off screen is started and paused at once. The state then becomes
          // 1 if the player still reports playing and 2 otherwise, so the next visible scroll
          // resumes it through case 2.
          startVideo();
          pauseVideo();
          if (videoView != null) {
            if (videoView.isPlaying()) {
              playState = 1;
            }
            else {
              playState = 2;
            }
          }
          break;
        case 1: // 正在播放
        case 4: // 用户手动暂停
          if ((mediaView != null) && (videoView != null)) {
            // Playing or user-paused videos that scroll out of sight are stopped. The state
            // becomes 3 unless the player still reports playing, so the next visible scroll
            // reloads the file.
            videoView.stop();
          }
          if (videoView != null) {
            if (videoView.isPlaying()) {
              playState = 1;
            }
            else {
              playState = 3;
            }
          }
          break;
        default:
          break;
      }
    }
  }
  
  /**
   * 跳转到指定播放进度，进度为0时重新设置视频源
   * 
   * @param position
   */
  private void seekToPosition(int position) {
    // Skipped when nothing is bound or the player is already at the target position.
    if ((mediaView != null) && (videoView != null) && (position != getCurrentPosition())) {
      // Position 0 reloads the file path instead of calling seekTo(0). play uses this to restart
      // stopped or finished videos.
      if (position == 0) {
        GDTLogger.d("seekTo 0: reset data source");
        videoView.setVideoPath(ADUtil.getVideoFilePath(FileUtil.getFileName(videoUrl)));
      }
      else {
        videoView.seekTo(position);
      }
      GDTLogger.d("跳转到进度：" + position);
    }
  }
  
  /**
   * 上报曝光数据
   */
  private void reportExposure() {
    ADExposureRequest request =
        new ADExposureRequest(adContext.getAppId(), ADType.NATIVEMEDIAAD, adContext.getPosId());
    // The extra ping to customizedPingUrl is sent only after the exposure request succeeds, and
    // only when that URL is non-empty.
    ADRequestSender.reportExposure(apUrl, request, new ADRequestCallback() {
      @Override
      public void onSuccess() {
        GDTLogger.d("GDTNativeMediaAD exposure success");
        if (!StringUtil.isEmpty(customizedPingUrl)) {
          UrlReporter.ping(customizedPingUrl);
        }
      }
      
      @Override
      public void onFailed() {
        GDTLogger.e("GDTNativeMediaAD exposure error");
      }
    });
    // Event 6 is dispatched right away and does not wait for the exposure request's result.
    dispatchAdEvent(6, new Object[] {this});
  }
  
  /**
   * 上报预下载成功消息
   */
  private void reportVideoLoaded() {
    // Dispatched both on a cache hit and after a finished download. bindView will not accept a
    // MediaView before either has happened.
    dispatchAdEvent(5, new Object[] {this});
  }
  
  /**
   * 上报视频播放信息
   */
  private void reportVideoInfo() {
    // MediaView未绑定或不可见时不上报
    if (mediaView == null) {
      GDTLogger.d("未绑定MediaView组件，不上报视频播放效果！");
      return;
    }
    final Rect rect = new Rect();
    boolean containsView = mediaView.getGlobalVisibleRect(rect);
    if (!containsView) {
      GDTLogger.e("MediaView不可见，不上报视频播放效果！");
      return;
    }
    GDTLogger.i("onVideoInfoReported");
    ADExposureRequest request =
        new ADExposureRequest(adContext.getAppId(), ADType.NATIVEMEDIAAD, adContext.getPosId());
    // Progress is sent only after a successful ready or download (state 0). After an error, state
    // 2 sends 0 and 0.
    int current = (reportState == 0) ? getCurrentPosition() : 0;
    int total = (reportState == 0) ? getDuration() : 0;
    ADRequestSender.reportVideoInfo(reportType, replayCount, reportState, current, total, apUrl, request,
        new ADRequestCallback() {
          @Override
          public void onSuccess() {
            GDTLogger.d("GDTNativeMediaAD report video info success");
            if (!StringUtil.isEmpty(customizedPingUrl)) {
              UrlReporter.ping(customizedPingUrl);
            }
          }
          
          @Override
          public void onFailed() {
            GDTLogger.e("GDTNativeMediaAD report video info error");
          }
        });
  }
  
  public void startVideo() {
    if ((mediaView != null) && (videoView != null)) {
      // Like pauseVideo, does nothing until bindView has set both the MediaView and the player.
      videoView.start();
    }
  }
  
  public void setReportType(int reportType) {
    // Only stored here. It takes effect in the next reportVideoInfo call.
    this.reportType = reportType;
  }
  
  /**
   * APP广告状态变化时更新状态与进度，并通知开发者
   */
  @Override
  public void onStatusChanged(String packageName, int status, int progress, long totalSize) {
    // The packageName and totalSize arguments are not used. Event 3 hands the updated object to
    // the ad listener on the main thread.
    this.appStatus = status;
    this.progress = progress;
    dispatchAdEvent(3, new Object[] {this});
  }
  
  /**
   * 通知用户音量发生了变化
   * 
   * @param volumeOn true表示开启声音
   */
  protected void notifyVolumeChanged(boolean volumeOn) {
    if (mediaListener != null) {
      // Unlike dispatchAdEvent, this calls the media listener directly on the calling thread.
      mediaListener.onADEvent(new ADEvent(8, new Object[] {volumeOn}));
    }
  }
  
  public int getPlayState() {
    return playState;
  }
  
  /**
   * 绑定MediaView视频容器
   */
  public void bindView(MediaView mediaView, boolean enableDetail) {
    // 检查View类型参数
    if (mediaView == null) {
      GDTLogger.e("View参数不能为null！");
      return;
    }
    // 检查MeidaView可见性
    if (mediaView.getVisibility() != View.VISIBLE) {
      // The checks run in order and each failure logs and returns before any field changes, so a
      // failed bind keeps the earlier MediaView and player.
      GDTLogger.e("请先把MediaView的可见性设置为VISIVLE！");
      return;
    }
    // 检查android版本，小于4.0则不支持绑定MediaView，仍然可以用于原生广告渲染
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      GDTLogger.e("原生视频广告SDK不支持Android4.0以下的机型，但是仍然可以把这条广告当做一条不带视频素材的原生广告来渲染。");
      return;
    }
    // 检查广告类型
    if (!isVideoAD()) {
      GDTLogger.e("这条广告不包含视频素材，无法绑定MediaView，也无法调用视频播放相关的接口！");
      return;
    }
    // The video file must already be cached, through either branch of preLoadVideo.
    if (!this.videoLoaded) {
      GDTLogger.e("这条广告的视频素材没有加载完成，无法绑定MediaView。请先调用NativeMediaADData.preLoadVideo来完成视频素材的预加载，"
          + "并在onADVideoLoaded回调中给广告对象bindView！");
      return;
    }
    this.mediaView = mediaView;
    playState = 0;
    // A MediaView that already holds two children is reused, and those children are cast as the
    // player at index 0 and the control view at index 1. Any other child types there raise
    // ClassCastException.
    if ((this.mediaView.getChildCount() > 1) && (this.mediaView.getChildAt(0) != null)
        && (this.mediaView.getChildAt(1) != null)) {
      videoView = (VideoPlayerView) this.mediaView.getChildAt(0);
      controlView = (VideoControlView) this.mediaView.getChildAt(1);
    }
    else {
      ViewGroup.LayoutParams mediaViewLayoutParams = this.mediaView.getLayoutParams();
      // Both new views copy the MediaView's layout width and height, which may be MATCH_PARENT or
      // WRAP_CONTENT constants rather than pixels.
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mediaViewLayoutParams.width, mediaViewLayoutParams.height);
      videoView = new VideoPlayerView(this.mediaView.getContext());
      videoView.setFitsSystemWindows(true);
      videoView.setKeepScreenOn(true);
      videoView.setLayoutParams(layoutParams);
      this.mediaView.addView(videoView, 0);
      
      controlView = new VideoControlView(this.mediaView.getContext(), 1);
      controlView.setFitsSystemWindows(true);
      controlView.setKeepScreenOn(true);
      controlView.setLayoutParams(layoutParams);
      // Links the control view to the player before both are added, with the player first so it
      // sits beneath the controls.
      videoView.setControlView(controlView);
      this.mediaView.addView(controlView, 1);
    }
    VideoPlaybackConfig.setShowDetail(enableDetail);
    controlView.setAppAd(isApp);
    controlView.setControlListener(this);
    controlView.setShowDetail(enableDetail);
    controlView.setReportType(1);
    // Every bind starts muted, which works here because both views are already set.
    setVolumeOn(false);
    // 设置视频路径
    String videoPath = ADUtil.getVideoFilePath(FileUtil.getFileName(videoUrl));
    // A null path returns after the views are installed, so no play is posted.
    if (videoPath == null) {
      GDTLogger.e("Video path null.");
      return;
    }
    else if (!videoPath.equals(videoView.getVideoPath())) {
      videoView.setVideoPath(videoPath);
    }
    if (this.mediaView != null) {
      // Deferred to the UI thread. play runs only if some part of the MediaView is on screen when
      // the runnable executes.
      this.mediaView.post(new Runnable() {
        public void run() {
          if (mediaView.getGlobalVisibleRect(new Rect())) {
            play();
          }
        }
      });
    }
  }
  
  public void pauseVideo() {
    if ((mediaView != null) && (videoView != null)) {
      videoView.pause();
    }
  }
  
  /**
   * 回调ADEvent
   * 
   * @param eventCode 事件码
   * @param args 回传参数
   */
  private void dispatchAdEvent(final int eventCode, final Object[] args) {
    // Events are skipped when there is no context or listener. Otherwise they are always delivered
    // on the main thread, whatever thread called this method.
    if ((adContext != null) && (adContext.getADListener() != null)) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          adContext.getADListener().onADEvent(new ADEvent(eventCode, args));
        }
      });
    }
  }
  
  @Override
  public void onVideoReady() {
    GDTLogger.d("onVideoReady");
    // From here on, reportVideoInfo sends the real position and duration.
    reportState = 0;
    if ((mediaView != null) && (videoView != null)) {
      duration = videoView.getDuration();
      GDTLogger.d("duration = " + duration);
    }
    // Event 1 with the duration is sent only while the state is still 0, the ready state that
    // bindView sets.
    if ((mediaListener != null) && playState == 0) {
      mediaListener.onADEvent(new ADEvent(1, new Object[] {duration}));
    }
  }
  
  public void destroy() {
    // Runs on the main thread. After it, mediaView is null, so play, startVideo, pauseVideo and
    // the scroll handling all become no-ops.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (mediaView != null) {
          videoView.release();
          mediaView.removeAllViews();
          mediaView  = null;
        }
      }
    });
  }
  
  @Override
  public void onVideoStart() {
    GDTLogger.d("onVideoStart");
    // Marks the video as playing before the exposure check, so isPlaying is true even when no
    // exposure is reported.
    playState = 1;
    // 广告可见时才上报曝光
    if (mediaView == null) {
      GDTLogger.e("未绑定MediaView组件，不上报广告曝光！");
    }
    else {
      final Rect rect = new Rect();
      boolean containsView = mediaView.getGlobalVisibleRect(rect);
      // An off-screen start leaves exposured false, so the next visible start reports it.
      if (!containsView) {
        GDTLogger.e("MediaView不可见，不上报广告曝光！");
      }
      else if (!exposured) {
        GDTLogger.i("onVideoAdExposed");
        reportExposure();
        exposured = true;
      }
    }
    if (mediaListener != null) {
      mediaListener.onADEvent(new ADEvent(2));
    }
  }
  
  public int getCurrentPosition() {
    // Returns 0 before a player exists. seekToPosition and play compare savedPosition against this
    // value.
    return ((videoView != null) ? videoView.getCurrentPosition() : 0);
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof NativeMediaADDataImpl))
      return false;
    NativeMediaADDataImpl other = (NativeMediaADDataImpl) obj;
    if (this.appPackageName == null) {
      if (other.appPackageName != null)
        return false;
    }
    else if (!appPackageName.equals(other.appPackageName))
      return false;
    return true;
  }
  
  @Override
  public void onVideoPause() {
    GDTLogger.d("onVideoPause");
    // Records the position so that play, or a later visible scroll, can seek back to it.
    playState = 4;
    int position = getCurrentPosition();
    GDTLogger.d("保存播放进度：" + position);
    this.savedPosition = position;
    if (mediaListener != null) {
      mediaListener.onADEvent(new ADEvent(3));
    }
  }
  
  @Override
  public void onVideoComplete() {
    GDTLogger.d("onVideoComplete");
    // Completion and stop both end in state 5 and both send event 4.
    playState = 5;
    // The report goes out before replayCount becomes 3, so the first completion reports the value
    // in force at that moment.
    reportVideoInfo();
    replayCount = 3;
    if (mediaListener != null) {
      mediaListener.onADEvent(new ADEvent(4));
    }
  }
  
  public double getAPPPrice() {
    return appPrice;
  }
  
  public int getAPPScore() {
    return appScore;
  }
  
  public int getAPPStatus() {
    return appStatus;
  }
  
  public String getDesc() {
    return desc;
  }
  
  public long getDownloadCount() {
    return downloadCount;
  }
  
  public int getDuration() {
    return duration;
  }
  
  public String getIconUrl() {
    return iconUrl;
  }
  
  public String getImgUrl() {
    return imgUrl;
  }
  
  public int getProgress() {
    return progress;
  }
  
  public String getTitle() {
    return title;
  }
  
  @Override
  public void onVideoError() {
    GDTLogger.d("onVideoError");
    // State 2 makes this report send zeros. Event 5 with 701 goes to the media listener.
    reportState = 2;
    reportVideoInfo();
    if (mediaListener != null) {
      mediaListener.onADEvent(new ADEvent(5, new Object[] {701}));
    }
  }
  
  @Override
  public int hashCode() {
    // Consistent with equals: the hash uses only the package name. A null name always gives 31,
    // that is 31 * 1 + 0.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((appPackageName == null) ? 0 : appPackageName.hashCode());
    return result;
  }
  
  @Override
  public void onVideoStop() {
    GDTLogger.d("onVideoStop");
    // Unlike onVideoComplete, this leaves replayCount unchanged.
    playState = 5;
    reportVideoInfo();
    if (mediaListener != null) {
      mediaListener.onADEvent(new ADEvent(4));
    }
  }
  
  public boolean isAPP() {
    return isApp;
  }
  
  public boolean isPlaying() {
    // Derived from the tracked state rather than from the player, so it reflects the last callback
    // received.
    return playState == 1;
  }
  
  public boolean isVideoAD() {
    // Needs API 14 or later and a non-empty video URL. bindView, onClicked and onExposured all
    // branch on it.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !StringUtil.isEmpty(videoUrl);
  }
  
  public boolean isVideoLoaded() {
    return videoLoaded;
  }
  
  @Override
  public void onVideoResume() {
    GDTLogger.d("onVideoResume");
    // Sends event 2, as onVideoStart does, but never reports an exposure.
    playState = 1;
    if (mediaListener != null) {
      mediaListener.onADEvent(new ADEvent(2));
    }
  }
  
  /**
   * “重播”按钮点击事件的触发函数
   */
  @Override
  public void onReplayButtonClicked() {
    GDTLogger.d("onReplayButtonClicked");
    // Sends event 6 to the media listener and then handles a click on the bound MediaView.
    replayCount = 3;
    if (mediaListener != null) {
      mediaListener.onADEvent(new ADEvent(6));
    }
    ClickRequest clickRequest = new ClickRequest(adJson, null);
    ClickContext context =
        new ClickContext(adContext.getAppId(), ADType.NATIVEMEDIAAD, adContext.getPosId());
    boolean enableDownloadConfirm = false;
    boolean isThirdClick = false;
    boolean isPingClickUrl = true;
    // The placement setting download_confirm chooses the click flags. With 1 all three are true,
    // with 2 all three are false, and any other value (default 0) gives no confirm, no third-party
    // click and a ping of the click URL.
    switch (GDTADManager.getInstance().getSM().getIntegerForPlacement("download_confirm",adContext.getPosId(),0)) {
      case 1:
        enableDownloadConfirm = true;
        isThirdClick = true;
        isPingClickUrl = true;
        break;
      case 2:
        enableDownloadConfirm = false;
        isThirdClick = false;
        isPingClickUrl = false;
        break;
      default:
        break;
    }
    ClickParams clickParams =
        new ClickParams(
            45,
            (adContext.getBrowserType() == 2) ? ClickBrowserType.SysBrowser : ClickBrowserType.InnerBrowser,
                    null, isThirdClick, enableDownloadConfirm, isPingClickUrl);
    ADClickHelper.handleClick(mediaView, clickRequest, context, clickParams);
  }
  
  /**
   * "了解详情"按钮点击事件
   */
  @Override
  public void onADButtonClicked() {
    GDTLogger.d("onADButtonClicked");
    // Event 7 below reaches the media listener even when onClicked returns early, for example when
    // no MediaView is bound.
    onClicked(mediaView);
    if (mediaListener != null) {
      mediaListener.onADEvent(new ADEvent(7));
    }
  }
  
  /**
   * "进入全屏"按钮点击事件
   */
  @Override
  public void onEnterFullScreen() {
    GDTLogger.d("onEnterFSButtonClicked");
    
    // When no activity name is available, only a report is logged and nothing is handed to the
    // holder.
    if (ADUtil.getNativeVideoActivityName() != null) {
      // The ad and its views are published before the activity starts, so the full-screen side can
      // pick them up. onScroll and stop check this holder.
      FullScreenVideoHolder.setAdData(this);
      FullScreenVideoHolder.setMediaView(mediaView);
      FullScreenVideoHolder.setVideoView(videoView);
      FullScreenVideoHolder.setControlView(controlView);
      
      Context appContext = GDTADManager.getInstance().getAppContext();

      Intent intent = new Intent();
      intent.setClassName(appContext, ADUtil.getNativeVideoActivityName());
      intent.putExtra("appid", GDTADManager.getInstance().getAppStatus().getAPPID());
      intent.putExtra("gdt_activity_delegate_name", "nativeVideoAD");
      // NEW_TASK is required because the activity is started from the application context rather
      // than from an activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      appContext.startActivity(intent);
    }
    else {
      GDTLogger.report("NativeVideoADActivity can not be found.");
    }
  }
  
  /**
   * 点击广告时调用该方法
   * @param rootView 被点击的View的根对象，SDK内部会根据该View判断广告是否可见
   */
  public void onClicked(View rootView) {
    if (rootView == null) {
      GDTLogger.e("在调用onClicked方法时不可以传入空View");
      return;
    }
    boolean exposuredOrClosed = true;
    // The force_exp gate applies only to ads without video. For video ads clicks are never
    // blocked, because the SDK reports their exposure itself.
    if (!isVideoAD()
        && GDTADManager.getInstance().getSM().getIntegerForPlacement("force_exp", adContext.getPosId(),0) == 1
        && (!exposured)) { // 开启强制曝光且尚未曝光时，不处理点击事件，并通过onADEvent通知开发者
      // A blocked click sends event 4 with 607 to the ad listener and returns without handling the
      // click.
      dispatchAdEvent(4, new Object[] {this, 607});
      exposuredOrClosed = false;
    }
    if (!exposuredOrClosed) {
      GDTLogger.e("请先调用onExposured接口曝光过该条广告后，再调用onClicked接口");
      return;
    }
    final ClickTrackInfo clickTrackInfo;
    if (rootView == null) {
      clickTrackInfo = null;
    }
    else {
      Rect visibleRect = new Rect();
      // Click tracking records the full and the visible size of the root view. It becomes null
      // when no part of the view is on screen.
      if (rootView.getGlobalVisibleRect(visibleRect)) {
        int viewWidth = rootView.getWidth();
        int viewHeight = rootView.getHeight();
        int visibleWidth = visibleRect.width();
        int visibleHeight = visibleRect.height();
        GDTLogger.d("ViewWidth=" + viewWidth + ", ViewHeight=" + viewHeight);
        GDTLogger.d("VisibleWidth=" + visibleWidth + ", VisibleHeight=" + visibleHeight);
        clickTrackInfo = new ClickTrackInfo(true, viewWidth, viewHeight, visibleWidth, visibleHeight, rootView.toString());
      }
      else {
        GDTLogger.d("Ad is not visible.");
        clickTrackInfo = null;
      }
    }
    ClickRequest clickRequest = new ClickRequest(adJson, null);
    ClickContext context =
        new ClickContext(adContext.getAppId(), ADType.NATIVEMEDIAAD, adContext.getPosId());
    
    boolean enableDownloadConfirm = false;
    boolean isThirdClick = false;
    boolean isPingClickUrl = true;
    switch (GDTADManager.getInstance().getSM().getIntegerForPlacement("download_confirm",adContext.getPosId(),0)) {
      case 1:
        enableDownloadConfirm = true;
        isThirdClick = true;
        isPingClickUrl = true;
        break;
      case 2:
        enableDownloadConfirm = false;
        isThirdClick = false;
        isPingClickUrl = false;
        break;
      default:
        break;
    }
    ClickParams clickParams =
        new ClickParams(
            isApp ? 1 : 0,
            (adContext.getBrowserType() == 2) ? ClickBrowserType.SysBrowser : ClickBrowserType.InnerBrowser,
                    null, isThirdClick, enableDownloadConfirm, isPingClickUrl, false, clickTrackInfo);
    ADClickHelper.handleClick(rootView, clickRequest, context, clickParams);
    // Event 7 is dispatched after the click helper has been handed the click.
    dispatchAdEvent(7, new Object[] {this});
  }
  
  public void onConfigurationChanged(Configuration newConfig) {
    // Ignored until a MediaView and player are bound.
    if ((mediaView == null) || (videoView == null)) {
      return;
    }
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      ViewGroup.LayoutParams mediaViewLayoutParams = mediaView.getLayoutParams();
      // Landscape forces MATCH_PARENT in both directions. setLayoutParams is called only when
      // something changes.
      if ((mediaViewLayoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT)
          || (mediaViewLayoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT)) {
        mediaViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mediaViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mediaView.setLayoutParams(mediaViewLayoutParams);
      }
    }
    else {
      GDTLogger.d("mediaView.getWidth()=" + mediaView.getWidth() + "\t" + "mediaView.getHeight()="
          + mediaView.getHeight());
      ViewGroup.LayoutParams mediaViewLayoutParams = mediaView.getLayoutParams();
      GDTLogger.d("mediaViewLayoutParam.width=" + mediaViewLayoutParams.width + "\t"
          + "mediaViewLayoutParam.height=" + mediaViewLayoutParams.height);
      // Negative heights are the MATCH_PARENT or WRAP_CONTENT constants. They are replaced by 9/16
      // of the current measured height, so a measured 1080 becomes (int) 607.5, which is 607.
      if (mediaViewLayoutParams.height < 0) {
        mediaViewLayoutParams.height = (int) (mediaView.getHeight() * 9.0F / 16.0F);
        mediaViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mediaView.setLayoutParams(mediaViewLayoutParams);
      }
    }
  }
  
  /**
   * 曝光接口开发者自主选择调用地点
   * 
   * 对于带有视频素材的原生广告，SDK在视频真正开始播放时上报曝光数据；
   * 在不带有视频素材的原生广告场景下，请在广告真正展现到界面上时主动调用该接口。
   * 
   * @param rootView 广告所在View的根对象
   */
  public void onExposured(View rootView) {
    // For video ads the exposure is reported by onVideoStart, so this call only logs.
    if (isVideoAD()) {
      GDTLogger.d("曝光接口无效：带有视频素材的原生广告由SDK上报曝光");
      return;
    }
    // Repeated calls after the first report do nothing.
    if (exposured) {
      return;
    }
    reportExposure();
    exposured = true;
  }
  
  /**
   * 控制广告播放
   */
  public void play() {
    if ((mediaView != null) && (videoView != null)) {
      if (mediaView.getVisibility() != View.VISIBLE) {
        GDTLogger.e("请先把MediaView的可见性设置为VISIVLE！");
        return;
      }
      // Deferred to the UI thread. The visibility and the state are read when the runnable
      // executes, not when play is called.
      mediaView.post(new Runnable() {
        public void run() {
          final Rect rect = new Rect();
          boolean containsView = mediaView.getGlobalVisibleRect(rect);
          if (containsView) {
            // User-paused (4) and error-paused (2) videos seek back to the saved position when the
            // player has moved away from it.
            if ((playState == 4) && (savedPosition != getCurrentPosition())) {
              seekToPosition(savedPosition);
            }
            if ((playState == 2) && (savedPosition != getCurrentPosition())) {
              seekToPosition(savedPosition);
            }
            // Stopped (3) and finished (5) videos restart from 0, which reloads the file through
            // seekToPosition. States 0 and 1 simply start.
            if ((playState == 3) || (playState == 5)) {
              seekToPosition(0);
            }
            startVideo();
          }
          else {
            GDTLogger.w("MediaView不可见，无法播放视频", null);
          }
        }
      });
    }
    else {
      GDTLogger.e("请先绑定MediaView，再调用play接口");
    }
  }
  
  /**
   * 开发者自主控制何时开始下载视频。
   */
  public void preLoadVideo() {
    final String fileName = FileUtil.getFileName(videoUrl);
    // 检查该视频文件在本地是否已有下载
    File targetFile = new File(ADUtil.getVideoCacheDir(), fileName);
    boolean exists = targetFile.exists();
    if (exists) {
      // A cache hit refreshes the file's modified time and reports loaded without downloading.
      // reportState is not changed on this path.
      targetFile.setLastModified(System.currentTimeMillis());
    }
    if (exists) {
      GDTLogger.d("视频文件已经存在!");
      videoLoaded = true;
      reportVideoLoaded();
      return;
    }
    final long start = System.currentTimeMillis();
    final VideoDownloadRequest request =
        new VideoDownloadRequest.Builder().setUrl(videoUrl).setName(fileName)
            .setFolder(ADUtil.getVideoCacheDir()).build();
    VideoDownloader.getInstance(GDTADManager.getInstance().getAppContext())
        .download(request, videoUrl, new VideoDownloadListener() {
          // 下载监听
          @Override
          public void onStarted() {
            GDTLogger.d("onStarted");
          }
          
          @Override
          public void onProgress(int progress) {
            GDTLogger.d("downloading[" + title + "] video ---> " + "Progress: " + progress + "%");
          }
          
          @Override
          public void onConnected(long total, boolean isRangeSupport) {
            totalBytes = total;
            GDTLogger.d("onConnected isRangeSupport: " + isRangeSupport + ", total: " + total);
          }
          
          @Override
          public void onFailed(VideoDownloadError e) {
            GDTLogger.e("Download Failed, code: " + e.getCode() + ", msg: " + e.getMessage());
            // A failed download counts as a failed play in the report, and the listener gets event
            // 5 (error) with 700.
            reportState = 2;
            // reportVideoInfo still needs a bound, visible MediaView, so a failure before bindView
            // sends no report. The media event is still sent.
            reportVideoInfo();
            if (mediaListener != null) {
              mediaListener.onADEvent(new ADEvent(5, new Object[] {700}));
            }
          }
          
          @Override
          public void onConnecting() {
            GDTLogger.d("onConnecting");
          }
          
          @Override
          public void onCompleted() {
            GDTLogger.d("onCompleted");
            long time = System.currentTimeMillis() - start;
            GDTLogger.d("download time: " + time + "ms");
            // Bytes divided by milliseconds is roughly kilobytes per second. For example,
            // 2,000,000 bytes in 1000 ms logs 2000.
            GDTLogger.d("download speed: " + totalBytes / time + "kb/s");
            // Clears the failure state before marking the video loaded and dispatching event 5 to
            // the ad listener.
            reportState = 0;
            videoLoaded = true;
            reportVideoLoaded();
          }
          
          @Override
          public void onPaused() {
            GDTLogger.i("onPaused");
          }
          
          @Override
          public void onCanceled() {
            GDTLogger.i("onCanceled");
          }
        });
  }
  
  /**
   * 恢复原生视频播放。
   */
  public void resume() {
    // Returning from full screen takes the player and control view back from the holder and moves
    // them into this MediaView.
    if (this.equals(FullScreenVideoHolder.getAdData())) {
      FullScreenVideoHolder.clearAdData();
      FullScreenVideoHolder.clearMediaView();
      // The views are read from the holder before its references are cleared.
      videoView = FullScreenVideoHolder.getVideoView();
      controlView = FullScreenVideoHolder.getControlView();
      FullScreenVideoHolder.clearVideoView();
      FullScreenVideoHolder.clearControlView();
      // Both views are detached from the full-screen parent before being added here, so they can
      // be added to the MediaView again at indexes 0 and 1.
      ViewGroup videoViewParent = (ViewGroup) videoView.getParent();
      if (videoViewParent != null) {
        videoViewParent.removeView(controlView);
        videoViewParent.removeView(videoView);
      }
      mediaView.addView(videoView, 0);
      mediaView.addView(controlView, 1);
      // Resets the report type to 1, both here and on the control view, for reports made after
      // returning from full screen.
      reportType = 1;
      controlView.setReportType(reportType);
      // A video that finished in full screen gets its path set again before starting.
      if (playState == 5) {
        videoView.setVideoPath(ADUtil.getVideoFilePath(FileUtil.getFileName(videoUrl)));
      }
      startVideo();
    }
    else {
      // Outside full screen only a finished video is restarted, and only while the MediaView is on
      // screen.
      if (playState != 5) {
        GDTLogger.d("该条广告的视频素材没有处于\"结束\"状态，不需要恢复播放。");
        return;
      }
      final Rect rect = new Rect();
      boolean containsView = mediaView.getGlobalVisibleRect(rect);
      if (!containsView) {
        GDTLogger.d("MediaView不可见，无法恢复播放！");
        return;
      }
      videoView.setVideoPath(ADUtil.getVideoFilePath(FileUtil.getFileName(videoUrl)));
      startVideo();
    }
  }
  
  /**
   * 设置视频监听器
   * 
   * @param listener
   */
  public void setMediaListener(MediaListener listener) {
    // A null argument is ignored and keeps any earlier listener.
    if (listener != null) {
      mediaListener = new MediaListenerAdapter(listener);
    }
  }
  
  /**
   * 设置视频播放声音
   * 
   * @param on
   */
  public void setVolumeOn(boolean on) {
    // Does nothing until bound, which is why bindView sets the volume only after installing the
    // views.
    if ((mediaView != null) && (videoView != null)) {
      if (on) {
        videoView.volumeOn();
      }
      else {
        videoView.volumeOff();
      }
    }
  }
  
  /**
   * 停止原生视频播放。
   */
  public void stop() {
    // While full-screen play holds an equal ad, stop is ignored so the full-screen video keeps
    // playing.
    if (this.equals(FullScreenVideoHolder.getAdData())) {
      return;
    }
    if ((mediaView != null) && (videoView != null)) {
      videoView.stop();
    }
  }
}
