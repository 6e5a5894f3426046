package com.qq.e.comm.plugin.net;

import com.qq.e.comm.util.GDTLogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UrlReporter {
  /** Sends a GET to the URL off the main thread; a failure is logged. */
  public static void ping(final String url) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          int code = get(url);
          // Any status outside 200 to 299 is logged and not retried.
          if (code / 100 != 2) {
            GDTLogger.e("ping " + url + " answered " + code);
          }
        }
        catch (IOException e) {
          GDTLogger.w("ping " + url + " failed", e);
        }
      }
    }).start();
  }

  /** Sends a GET to the URL and gives back the HTTP status. */
  public static int get(String url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    try {
      return connection.getResponseCode();
    }
    finally {
      // Disconnects even when reading the status throws.
      connection.disconnect();
    }
  }
}
