package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import adserver.AdServer;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.adevent.ADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.bridge.JSBridge;
import com.qq.e.comm.plugin.browser.InnerBrowserActivity;
import com.qq.e.comm.plugin.video.AdContext;
import com.qq.e.comm.plugin.video.NativeMediaADDataImpl;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** Does the host app's part, under Robolectric, and prints what happens: mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {
  @Test
  public void run() throws Exception {
    File folder = Files.createTempDirectory("adserver").toFile();
    // The files are named as the ads request them, under /files/.
    Files.write(new File(folder, "video.mp4").toPath(), new byte[200000]);
    Files.write(new File(folder, "app.apk").toPath(), new byte[16000]);
    AdServer server = new AdServer(folder);
    System.out.println("ad server stand-in at " + server.url("/"));

    GDTADManager.getInstance().initWith(RuntimeEnvironment.getApplication(), "demo-app",
        new JSONObject("{'demo-pos': {'force_exp': 1}}"));
    Activity activity = Robolectric.setupActivity(Activity.class);
    MediaView mediaView = new MediaView(activity);
    LinearLayout column = new LinearLayout(activity);
    column.setOrientation(LinearLayout.VERTICAL);
    // 180 pixels tall; scrolling by 150 leaves 30 pixels in view, under a quarter (45), which
    // stops the video.
    column.addView(mediaView, ViewGroup.LayoutParams.MATCH_PARENT, 180);
    column.addView(new View(activity), ViewGroup.LayoutParams.MATCH_PARENT, 1000);
    ScrollView scrollView = new ScrollView(activity);
    scrollView.addView(column);
    activity.setContentView(scrollView);

    AdContext adContext = new AdContext("demo-app", "demo-pos", 0, new ADListener() {
      @Override
      public void onADEvent(ADEvent event) {
        // The legend after the code is fixed text and does not come from the event.
        System.out.println("  ad event " + event.getType() + " (3 app status, 4 error, 5 video loaded, 6 exposed, 7 clicked)");
      }
    });
    NativeMediaADDataImpl videoAd = new NativeMediaADDataImpl(adContext, new JSONObject("{txt: 'A short film', "
        + "apurl: '" + server.url("/exposure") + "', clickurl: '" + server.url("/click") + "', video: '" + server.url("/files/video.mp4") + "'}"));
    // The pkgname makes this an app ad, so clicking it downloads the package from pkgurl.
    NativeMediaADDataImpl appAd = new NativeMediaADDataImpl(adContext, new JSONObject("{txt: 'A game', pkgname: 'com.example.game', "
        + "appscore: 4, apurl: '" + server.url("/exposure") + "', customizedpingurl: '" + server.url("/ping")
        + "', clickurl: '" + server.url("/click") + "', pkgurl: '" + server.url("/files/app.apk") + "'}"));
    videoAd.setMediaListener((MediaListener) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {MediaListener.class}, (proxy, method, args) -> {
          System.out.println("  media " + method.getName() + (args == null ? "" : Arrays.toString(args)));
          return null;
        }));

    System.out.println("preLoadVideo");
    videoAd.preLoadVideo();
    waitFor(videoAd::isVideoLoaded);
    System.out.println("bindView");
    videoAd.bindView(mediaView, true);
    // Waits until binding has added the player and the controls.
    waitFor(() -> mediaView.getChildCount() == 2);
    ShadowVideoView player = shadowOf((android.widget.VideoView) mediaView.getChildAt(0));
    // This duration is the value that onVideoReady reports.
    player.setDuration(15000);
    System.out.println("the device's player is prepared");
    player.getOnPreparedListener().onPrepared(new MediaPlayer());
    waitFor(videoAd::isPlaying);
    System.out.println("scroll the video mostly out of view: it stops");
    scrollView.scrollTo(0, 150);
    videoAd.onScroll(0, scrollView);
    System.out.println("scroll it back: it starts again once the device's player is prepared");
    scrollView.scrollTo(0, 0);
    videoAd.onScroll(0, scrollView);
    // The start after scrolling back waits for another prepared callback.
    player.getOnPreparedListener().onPrepared(new MediaPlayer());
    waitFor(videoAd::isPlaying);
    System.out.println("the video completes");
    // VideoPlayerView's onCompletion does not use its MediaPlayer argument, so null is enough
    // here.
    player.getOnCompletionListener().onCompletion(null);
    waitFor(() -> !videoAd.isPlaying());

    System.out.println("app ad: onClicked before onExposured, then onExposured and onClicked");
    // Rejected because of force_exp; after the exposure, the second click downloads the package.
    appAd.onClicked(scrollView);
    appAd.onExposured(scrollView);
    appAd.onClicked(scrollView);
    // Status 8 is DOWNLOADED, as the printed legend says.
    waitFor(() -> appAd.getAPPStatus() == 8);
    System.out.println("  app status " + appAd.getAPPStatus() + " (8 downloaded), progress " + appAd.getProgress());

    System.out.println("a page in the in-app browser reports the download's progress through the bridge");
    Activity browser = Robolectric.buildActivity(InnerBrowserActivity.class,
        new Intent().setData(Uri.parse(server.url("/landing")))).setup().get();
    WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
    ((JSBridge) shadowOf(page).getJavascriptInterface(JSBridge.NAME))
        .postMessage("{command: 'updateDownloadProgress', params: {taskId: 1, progress: 60, totalSize: 16000}}");
    waitFor(() -> appAd.getProgress() == 60);
    System.out.println("  app status " + appAd.getAPPStatus() + " (4 downloading), progress " + appAd.getProgress());

    // Gives the background report requests time to reach the server before the list is printed.
    Thread.sleep(500);
    System.out.println("the ad server stand-in received:");
    for (String request : server.requests()) {
      System.out.println("  GET " + request);
    }
    server.stop();
  }

  /** Runs the app's main looper until the condition holds. */
  static void waitFor(Callable<Boolean> condition) throws Exception {
    // At most 500 tries of 10 ms, so about five seconds.
    for (int i = 0; i < 500 && !condition.call(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Unlike AdTestBase.await, this asserts nothing and returns even when the condition never
    // held; the last idle runs any work that was posted by the final check.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
