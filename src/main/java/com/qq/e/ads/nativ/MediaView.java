package com.qq.e.ads.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The container in the host's layout that an ad's video plays in. */
public class MediaView extends FrameLayout {
  public MediaView(Context context) {
    super(context);
  }

  /**
   * This constructor lets the view be declared in an XML layout.
   */
  public MediaView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
