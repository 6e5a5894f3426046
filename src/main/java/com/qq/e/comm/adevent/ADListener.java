package com.qq.e.comm.adevent;

/**
 * Hears the ad's events. Codes an ad sends: 3 app status changed, 4 error (607: clicked before
 * exposure), 5 video loaded, 6 exposed, 7 clicked.
 */
public interface ADListener {
  /**
   * MediaListenerAdapter implements this same method with its own media codes 1 to 7.
   */
  void onADEvent(ADEvent event);
}
