/*
 * Keeps a process-wide list of status callbacks per package name and a map of download tasks by
 * id. download registers a task, starts the file through VideoDownloader, and turns its progress,
 * completion and failure into status updates. updateProgress pushes progress for an existing task
 * from outside. Each update goes to every callback registered for the task's package at that
 * moment, so an ad hears only the updates that come after its addListener call.
 */
package com.qq.e.comm.plugin.appdownload;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.appdownload.callback.ADLifecycleCallback;
import com.qq.e.comm.plugin.video.download.VideoDownloadError;
import com.qq.e.comm.plugin.video.download.VideoDownloadListener;
import com.qq.e.comm.plugin.video.download.VideoDownloadRequest;
import com.qq.e.comm.plugin.video.download.VideoDownloader;
import com.qq.e.comm.util.FileUtil;
import com.qq.e.comm.util.GDTLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Downloads the packages of app ads and tells each package's ads how it goes. */
public final class DownloadManager {
  /**
   * Status codes passed to ADLifecycleCallback.onStatusChanged; ADUtil.parseAppInfo also uses the
   * first two.
   */
  public static final int NOT_INSTALLED = 0;
  public static final int INSTALLED = 1;
  public static final int DOWNLOADING = 4;
  public static final int DOWNLOADED = 8;
  public static final int FAILED = 16;
  private static final DownloadManager instance = new DownloadManager();
  /**
   * Duplicates are kept, so a callback added twice hears each update twice.
   */
  private final Map<String, List<ADLifecycleCallback>> listeners = new HashMap<String, List<ADLifecycleCallback>>();
  private final Map<Integer, Task> tasks = new HashMap<Integer, Task>();

  public static DownloadManager getInstance() {
    return instance;
  }

  public void addListener(String packageName, ADLifecycleCallback callback) {
    if (!listeners.containsKey(packageName)) {
      listeners.put(packageName, new ArrayList<ADLifecycleCallback>());
    }
    listeners.get(packageName).add(callback);
  }

  /** Starts downloading the app package at the URL; gives back the download's task id. */
  public int download(String packageName, String url) {
    // Tasks are never removed, so ids run 1, 2, 3 in the order tasks are created.
    final int taskId = tasks.size() + 1;
    final Task task = new Task(packageName);
    tasks.put(taskId, task);
    // Saved in the app's files/gdt_apk folder, named FileUtil.getFileName(url) plus .apk.
    VideoDownloadRequest request = new VideoDownloadRequest.Builder().setUrl(url).setName(FileUtil.getFileName(url) + ".apk")
        .setFolder(new File(GDTADManager.getInstance().getAppContext().getFilesDir(), "gdt_apk")).build();
    // The URL is the downloader's key. A repeat call while that URL is still downloading gets a
    // new id, but this listener never updates its task.
    VideoDownloader.getInstance(GDTADManager.getInstance().getAppContext()).download(request, url, new VideoDownloadListener() {
      @Override
      public void onStarted() {
      }

      @Override
      public void onConnecting() {
      }

      @Override
      public void onConnected(long total, boolean isRangeSupport) {
        // Kept so that later updates can report the size; it is -1 when the server sends no
        // length.
        task.totalSize = total;
      }

      @Override
      public void onProgress(int progress) {
        // A percent, posted only when it changes.
        task.update(DOWNLOADING, progress, task.totalSize);
      }

      @Override
      public void onCompleted() {
        task.update(DOWNLOADED, 100, task.totalSize);
      }

      @Override
      public void onFailed(VideoDownloadError e) {
        GDTLogger.e("App download " + taskId + " failed, code: " + e.getCode() + ", msg: " + e.getMessage());
        // Failure keeps the last progress.
        task.update(FAILED, task.progress, task.totalSize);
      }

      @Override
      public void onPaused() {
      }

      @Override
      public void onCanceled() {
      }
    });
    return taskId;
  }

  /** Sets a known task's progress, as its page reports it, and tells its package's ads. */
  public void updateProgress(int taskId, int progress, long totalSize) {
    Task task = tasks.get(taskId);
    if (task == null) {
      GDTLogger.e("updateProgress: no download task " + taskId);
      return;
    }
    task.update(DOWNLOADING, progress, totalSize);
  }

  private final class Task {
    private final String packageName;
    private int progress;
    private long totalSize;

    Task(String packageName) {
      this.packageName = packageName;
    }

    /**
     * Callbacks run synchronously on the caller's thread; with none registered, the values are
     * still recorded.
     */
    void update(int status, int progress, long totalSize) {
      this.progress = progress;
      this.totalSize = totalSize;
      if (listeners.containsKey(packageName)) {
        for (ADLifecycleCallback callback : listeners.get(packageName)) {
          callback.onStatusChanged(packageName, status, progress, totalSize);
        }
      }
    }
  }
}
