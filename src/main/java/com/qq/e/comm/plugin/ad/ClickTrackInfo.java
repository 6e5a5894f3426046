/*
 * Holds a clicked view's visibility, its full and visible sizes, and a view label, and appends
 * them as query parameters to a click report URL.
 */
package com.qq.e.comm.plugin.ad;

import android.net.Uri;

/** Where a click landed: the clicked view's sizes and how much of it was on screen. */
public class ClickTrackInfo {
  private final boolean visible;
  private final int viewWidth;
  private final int viewHeight;
  private final int visibleWidth;
  private final int visibleHeight;
  private final String view;

  public ClickTrackInfo(boolean visible, int viewWidth, int viewHeight, int visibleWidth, int visibleHeight, String view) {
    this.visible = visible;
    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;
    this.visibleWidth = visibleWidth;
    this.visibleHeight = visibleHeight;
    this.view = view;
  }

  /**
   * Adds visible, vw, vh, visw, vish and view to the given builder and returns the same builder.
   * For example, a 300x250 view with half its height off screen gives
   * visible=true&vw=300&vh=250&visw=300&vish=125.
   */
  public Uri.Builder appendTo(Uri.Builder url) {
    return url.appendQueryParameter("visible", String.valueOf(visible))
        .appendQueryParameter("vw", String.valueOf(viewWidth)).appendQueryParameter("vh", String.valueOf(viewHeight))
        .appendQueryParameter("visw", String.valueOf(visibleWidth)).appendQueryParameter("vish", String.valueOf(visibleHeight))
        .appendQueryParameter("view", view);
  }
}
