/*
 * Runs each download on its own thread. It checks the HTTP status, streams the body into name.tmp
 * in the request's folder, renames that file to the final name, deletes any leftover temp file and
 * releases the key. Events go through tell, which posts to the main looper, so the listener sees
 * them in order. First come onStarted and onConnecting; for a 2xx reply, onConnected and percent
 * updates follow; then comes onCompleted or onFailed. A set of running keys, guarded by its own
 * lock, blocks a second download with the same key until the first ends.
 */
package com.qq.e.comm.plugin.video.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.GDTLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/** Downloads a file off the main thread, through a temporary file, and tells its listener on the main thread. */
public final class VideoDownloader {
  private static final VideoDownloader instance = new VideoDownloader();
  private final Set<String> running = new HashSet<String>();

  public static VideoDownloader getInstance(Context context) {
    return instance;
  }

  /** Starts the download unless one with the same key is still running. */
  public void download(final VideoDownloadRequest request, final String key, final VideoDownloadListener listener) {
    synchronized (running) {
      // add returns false for a key already present, so a duplicate returns without telling its
      // listener anything.
      if (!running.add(key)) {
        GDTLogger.d("Already downloading " + key);
        return;
      }
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        tell(listener, 0, 0, false, null);
        File temp = new File(request.getFolder(), request.getName() + ".tmp");
        VideoDownloadError error = null;
        try {
          HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
          int code = connection.getResponseCode();
          if (code / 100 != 2) {
            error = new VideoDownloadError(code, "HTTP " + code);
          }
          else {
            // This is -1 when the server sends no Content-Length, and then every percent is 0.
            long total = connection.getContentLength();
            tell(listener, 1, total, "bytes".equals(connection.getHeaderField("Accept-Ranges")), null);
            request.getFolder().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
              byte[] buffer = new byte[8192];
              long done = 0;
              int lastPercent = -1;
              for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
                done += n;
                // With total 20000 and reads that fill the 8192-byte buffer, done runs 8192,
                // 16384, 20000, giving 40, 81 and 100.
                int percent = (total > 0) ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                  lastPercent = percent;
                  tell(listener, 2, percent, false, null);
                }
              }
            }
            // The final name appears only after the whole body is written; a failed rename is
            // reported as error -1.
            if (!temp.renameTo(new File(request.getFolder(), request.getName()))) {
              error = new VideoDownloadError(-1, "Cannot move " + temp);
            }
          }
          connection.disconnect();
        }
        catch (IOException e) {
          error = new VideoDownloadError(-1, e.toString());
        }
        // Removes the temp file whether the copy failed or the rename already moved it.
        temp.delete();
        // The key is released before the final event, so the listener may restart the same
        // download from onCompleted or onFailed.
        synchronized (running) {
          running.remove(key);
        }
        tell(listener, 3, 0, false, error);
      }
    }).start();
  }

  /** Event 0 connecting, 1 connected, 2 progress, 3 completed or, with an error, failed. */
  private static void tell(final VideoDownloadListener listener, final int event, final long value,
      final boolean rangeSupport, final VideoDownloadError error) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (event == 0) {
          listener.onStarted();
          listener.onConnecting();
        }
        else if (event == 1) {
          listener.onConnected(value, rangeSupport);
        }
        else if (event == 2) {
          listener.onProgress((int) value);
        }
        else if (error == null) {
          listener.onCompleted();
        }
        else {
          listener.onFailed(error);
        }
      }
    });
  }
}
