/*
 * Dispatches each ADEvent by its type code to the matching MediaListener method. The duration or
 * error code comes from the event's first parameter. Codes outside 1 to 7 are ignored.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.adevent.ADListener;

/** Turns the ad's media events into the host's MediaListener callbacks. */
public class MediaListenerAdapter implements ADListener {
  private final MediaListener listener;

  public MediaListenerAdapter(MediaListener listener) {
    this.listener = listener;
  }

  @Override
  public void onADEvent(ADEvent event) {
    switch (event.getType()) {
      case 1:
        // Types 1 and 5 read an Integer from params[0]. An event made with ADEvent(int) has an
        // empty array, so one of those types would throw here.
        listener.onVideoReady((Integer) event.getParams()[0]);
        break;
      case 2:
        listener.onVideoStart();
        break;
      case 3:
        listener.onVideoPause();
        break;
      case 4:
        listener.onVideoComplete();
        break;
      case 5:
        listener.onVideoError((Integer) event.getParams()[0]);
        break;
      case 6:
        listener.onReplayButtonClicked();
        break;
      case 7:
        listener.onADButtonClicked();
        break;
      default:
        break;
    }
  }
}
