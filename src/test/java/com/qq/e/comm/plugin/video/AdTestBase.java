package com.qq.e.comm.plugin.video;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import adserver.AdServer;
import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.managers.GDTADManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the host: the ad-server stand-in, the plugin's settings, an activity and the ad's listener. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
  /**
   * Each test gets a fresh folder, and the server serves its files under /files.
   */
  @Rule
  public TemporaryFolder files = new TemporaryFolder();
  AdServer server;
  Activity activity;
  final List<ADEvent> events = new ArrayList<ADEvent>();

  @Before
  public void startHost() throws Exception {
    server = new AdServer(files.getRoot());
    // Starts every test from empty settings. Tests call settings again to set placement options.
    settings("{}");
    activity = Robolectric.setupActivity(Activity.class);
  }

  @After
  public void stopServer() {
    server.stop();
  }

  void settings(String json) throws Exception {
    GDTADManager.getInstance().initWith(RuntimeEnvironment.getApplication(), "app1", new JSONObject(json));
  }

  NativeMediaADDataImpl ad(int browserType, String json) throws Exception {
    // events::add records every ADEvent the ad sends, in order.
    return new NativeMediaADDataImpl(new AdContext("app1", "pos1", browserType, events::add), new JSONObject(json));
  }

  /** The activity's content view, which the host hands to onExposured and onClicked. */
  View root() {
    return activity.findViewById(android.R.id.content);
  }

  /** The ad's event codes so far. */
  List<Integer> codes() {
    List<Integer> codes = new ArrayList<Integer>();
    for (ADEvent event : events) {
      codes.add(event.getType());
    }
    return codes;
  }

  /** The server's requests whose path starts with the prefix. */
  List<String> requests(String prefix) {
    List<String> found = new ArrayList<String>();
    for (String request : server.requests()) {
      if (request.startsWith(prefix)) {
        found.add(request);
      }
    }
    return found;
  }

  /** Runs the main looper until the condition holds, for up to five seconds. */
  static void await(Callable<Boolean> condition) throws Exception {
    // 500 rounds of 10 ms give about five seconds. Idling the main looper each round runs the
    // callbacks background work posted.
    for (int i = 0; i < 500 && !condition.call(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Fails without a message if the condition never held.
    assertTrue(condition.call());
  }

  /** Lets background requests arrive and their answers run. */
  static void settle() throws Exception {
    // A fixed wait for checks that something did not happen, which no condition can await.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
