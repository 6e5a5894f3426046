package com.qq.e.comm.util;

import android.util.Log;

/** Logs of the ad plugin, under one tag. */
public final class GDTLogger {
  /**
   * One tag, so all plugin logs can be filtered together.
   */
  private static final String TAG = "gdt_ad_mob";

  public static void d(String msg) {
    Log.d(TAG, msg);
  }

  public static void i(String msg) {
    Log.i(TAG, msg);
  }

  public static void w(String msg, Throwable t) {
    Log.w(TAG, msg, t);
  }

  public static void e(String msg) {
    Log.e(TAG, msg);
  }

  /** A problem worth the integrator's attention; logged as an error. */
  public static void report(String msg) {
    // Same level and tag as e. Only the method name tells them apart.
    Log.e(TAG, msg);
  }
}
