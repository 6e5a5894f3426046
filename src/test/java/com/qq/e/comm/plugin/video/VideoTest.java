/*
 * Plays video ads inside a MediaView under Robolectric, which never prepares a real player. The
 * test therefore sets the duration on the shadow VideoView and fires onPrepared by hand with its
 * own MediaPlayer. The MediaView's first child is the VideoPlayerView and its second is the
 * VideoControlView, which press() searches for a button by its text. The tests cover the video
 * cache, playback events and reports, pausing by visibility while scrolling, the control buttons,
 * moving to full screen and back, and resizing on rotation.
 */
package com.qq.e.comm.plugin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.comm.plugin.ad.ADUtil;
import com.qq.e.comm.plugin.video.view.VideoControlView;
import com.qq.e.comm.plugin.video.view.VideoPlayerView;
import com.qq.e.comm.util.FileUtil;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

public class VideoTest extends AdTestBase {
  /**
   * Each MediaListener call is recorded as its method name followed by its arguments, for example
   * "onVideoReady[5000]" or "onVideoError[700]".
   */
  final List<String> media = new ArrayList<String>();
  final MediaListener recorder = (MediaListener) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class<?>[] {MediaListener.class}, (proxy, method, args) -> {
        media.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
        return null;
      });
  /**
   * A real MediaPlayer under its Robolectric shadow, so the volume the player set on it can be
   * read back.
   */
  final MediaPlayer mediaPlayer = new MediaPlayer();
  MediaView mediaView;

  @Before
  public void writeVideo() throws Exception {
    Files.write(new File(files.getRoot(), "v.mp4").toPath(), new byte[50000]);
    mediaView = new MediaView(activity);
    // 200 by 200 pixels, so a quarter of its height is 50 pixels, which the scrolling test depends
    // on.
    mediaView.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
  }

  NativeMediaADDataImpl videoAd(String video) throws Exception {
    NativeMediaADDataImpl ad = ad(0, "{txt:'Clip',apurl:'" + server.url("/exp") + "',clickurl:'"
        + server.url("/click") + "',landingurl:'" + server.url("/landing") + "',video:'" + server.url(video) + "'}");
    ad.setMediaListener(recorder);
    return ad;
  }

  static void layout() {
    // Runs the main looper's tasks due in the next 100 ms, letting layout and posted work finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  /** Shows the content, binds a loaded video ad to the MediaView in it, and lets the player prepare. */
  NativeMediaADDataImpl playing(View content) throws Exception {
    // The content is shown and laid out first, so the MediaView is attached and measured before
    // the ad is bound to it.
    activity.setContentView(content);
    layout();
    NativeMediaADDataImpl ad = videoAd("/files/v.mp4");
    ad.preLoadVideo();
    await(ad::isVideoLoaded);
    // Binding happens only after the video is cached; the test below shows that an unloaded ad
    // adds no children.
    ad.bindView(mediaView, true);
    layout();
    video().setDuration(5000);
    // The duration must be set before this call, as it is the value passed to onVideoReady.
    video().getOnPreparedListener().onPrepared(mediaPlayer);
    return ad;
  }

  ShadowVideoView video() {
    return shadowOf((VideoPlayerView) mediaView.getChildAt(0));
  }

  void press(String text) {
    ArrayList<View> found = new ArrayList<View>();
    // Searches only the control view, so text in the player cannot match.
    mediaView.getChildAt(1).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
    found.get(0).performClick();
  }

  @Test
  public void preloadFetchesTheVideoOnceIntoTheCache() throws Exception {
    NativeMediaADDataImpl ad = videoAd("/files/v.mp4");
    ad.preLoadVideo();
    // Event code 5 marks the video as loaded.
    await(() -> codes().contains(5));
    assertTrue(ad.isVideoLoaded());
    // The cached file is named by the MD5 hex of its URL and holds the full 50000 bytes.
    assertEquals(50000, new File(ADUtil.getVideoFilePath(FileUtil.getFileName(server.url("/files/v.mp4")))).length());
    NativeMediaADDataImpl again = videoAd("/files/v.mp4");
    again.preLoadVideo();
    assertTrue(again.isVideoLoaded());
    // The second ad with the same URL is loaded at once from the cache, so the server sees only
    // one request.
    assertEquals(1, requests("/files/v.mp4").size());

    NativeMediaADDataImpl missing = videoAd("/files/missing.mp4");
    missing.preLoadVideo();
    await(() -> media.contains("onVideoError[700]"));
    assertFalse(missing.isVideoLoaded());
    assertNull(ADUtil.getVideoFilePath(FileUtil.getFileName(server.url("/files/missing.mp4"))));
    // The failed download leaves no file behind: the cache holds only the one good video.
    assertEquals(1, ADUtil.getVideoCacheDir().list().length);
  }

  @Test
  public void boundVideoPlaysPausesAndCompletes() throws Exception {
    NativeMediaADDataImpl early = videoAd("/files/v.mp4");
    early.bindView(mediaView, true);
    // Before preLoadVideo finishes, bindView adds neither player nor controls.
    assertEquals(0, mediaView.getChildCount());

    NativeMediaADDataImpl ad = playing(mediaView);
    assertTrue(ad.isPlaying());
    // The bound video starts muted, at volume 0, until setVolumeOn(true) raises it to 1.
    assertEquals(0, shadowOf(mediaPlayer).getLeftVolume(), 0);
    ad.setVolumeOn(true);
    assertEquals(1, shadowOf(mediaPlayer).getLeftVolume(), 0);
    press("Pause");
    press("Play");
    video().getOnCompletionListener().onCompletion(mediaPlayer);
    // The resume after pressing Play reaches the MediaListener as a second onVideoStart.
    assertEquals(Arrays.asList("onVideoReady[5000]", "onVideoStart", "onVideoPause", "onVideoStart", "onVideoComplete"), media);
    // The "/exp?" prefix matches only exposure reports that carry a query; the one sent after
    // completion carries report type 1, replay count 1 and report state 0.
    await(() -> requests("/exp?").stream().anyMatch(r -> r.contains("reporttype=1&replaycount=1&reportstate=0")));

    ad.play();
    layout();
    assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
    ad.stop();
    assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());
    ad.destroy();
    layout();
    // destroy removes the player and the controls from the MediaView once the looper has run.
    assertEquals(0, mediaView.getChildCount());
  }

  @Test
  public void scrollingPlaysOnlyWhileAQuarterShows() throws Exception {
    LinearLayout column = new LinearLayout(activity);
    column.setOrientation(LinearLayout.VERTICAL);
    column.addView(mediaView);
    column.addView(new View(activity), 200, 1000);
    final ScrollView scrollView = new ScrollView(activity);
    scrollView.addView(column);
    checkScroll(scrollView, () -> scrollView.scrollTo(0, 151), () -> scrollView.scrollTo(0, 150));

    // Each container gets a fresh MediaView, since the previous one still belongs to the last
    // container.
    mediaView = new MediaView(activity);
    final ListView listView = new ListView(activity);
    listView.setAdapter(new BaseAdapter() {
      public int getCount() {
        return 10;
      }

      public Object getItem(int position) {
        return position;
      }

      public long getItemId(int position) {
        return position;
      }

      public View getView(int position, View convertView, ViewGroup parent) {
        // The adapter ignores convertView and returns the MediaView only for position 0.
        View item = (position == 0) ? mediaView : new View(activity);
        item.setLayoutParams(new AbsListView.LayoutParams(200, 200));
        return item;
      }
    });
    checkScroll(listView, () -> listView.setSelectionFromTop(0, -151), () -> listView.setSelectionFromTop(0, 0));

    for (int orientation : new int[] {LinearLayoutManager.VERTICAL, LinearLayoutManager.HORIZONTAL}) {
      mediaView = new MediaView(activity);
      final RecyclerView recyclerView = new RecyclerView(activity);
      final LinearLayoutManager manager = new LinearLayoutManager(activity, orientation, false);
      recyclerView.setLayoutManager(manager);
      recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        public int getItemCount() {
          return 10;
        }

        public int getItemViewType(int position) {
          // Each position has its own view type, so only position 0's holder is built around the
          // MediaView.
          return position;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
          View item = (type == 0) ? mediaView : new View(activity);
          item.setLayoutParams(new RecyclerView.LayoutParams(200, 200));
          return new RecyclerView.ViewHolder(item) {
          };
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
      });
      // The same 150 and 151 pixel offsets apply along the width when the list is horizontal,
      // because the item is also 200 pixels wide.
      checkScroll(recyclerView, () -> manager.scrollToPositionWithOffset(0, -151),
          () -> manager.scrollToPositionWithOffset(0, -150));
    }
  }

  /** Playing, then moved so that less than a quarter shows, then back to a quarter. */
  void checkScroll(ViewGroup container, Runnable hide, Runnable show) throws Exception {
    NativeMediaADDataImpl ad = playing(container);
    assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
    hide.run();
    layout();
    ad.onScroll(0, container);
    // The container's description is the assertion message, so a failure names the container type
    // that broke.
    assertNotEquals(container.toString(), ShadowVideoView.START, video().getCurrentVideoState());
    show.run();
    layout();
    ad.onScroll(0, container);
    assertEquals(container.toString(), ShadowVideoView.START, video().getCurrentVideoState());
    // Unbinding here frees the player before the next container binds a new MediaView.
    ad.destroy();
    layout();
  }

  @Test
  public void controlsReplayClickAndGoFullScreen() throws Exception {
    NativeMediaADDataImpl ad = playing(mediaView);
    VideoPlayerView player = (VideoPlayerView) mediaView.getChildAt(0);
    VideoControlView controls = (VideoControlView) mediaView.getChildAt(1);
    // Completing the video brings up the Replay button that press() finds next.
    video().getOnCompletionListener().onCompletion(mediaPlayer);
    press("Replay");
    assertTrue(ad.isPlaying());
    press("Details");
    assertEquals(server.url("/landing"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    // Two /click requests arrive, and code 6 appears only once, so replaying does not count as a
    // new exposure.
    await(() -> requests("/click").size() == 2 && codes().contains(7));
    assertEquals(1, Collections.frequency(codes(), 6));
    assertTrue(requests("/click").get(0).contains("acttype=45"));
    // Entries 0 to 2 are the ready, start and complete events; the replay is heard before its
    // restart.
    assertEquals(Arrays.asList("onReplayButtonClicked", "onVideoStart", "onADButtonClicked"), media.subList(3, 6));

    press("Full screen");
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // Building the full-screen activity from the recorded intent moves the same player into its
    // window and empties the MediaView.
    NativeVideoADActivity fullScreen = Robolectric.buildActivity(NativeVideoADActivity.class, intent).setup().get();
    assertSame(fullScreen.getWindow().getDecorView(), player.getRootView());
    assertEquals(0, mediaView.getChildCount());
    ad.resume();
    // resume() puts the same player and controls back in their first two slots and restarts
    // playback.
    assertSame(player, mediaView.getChildAt(0));
    assertSame(controls, mediaView.getChildAt(1));
    assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
    assertTrue(ad.isPlaying());
  }

  @Test
  public void orientationResizesTheMediaView() throws Exception {
    FrameLayout frame = new FrameLayout(activity);
    frame.addView(mediaView, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
    NativeMediaADDataImpl ad = playing(frame);
    Configuration config = new Configuration();
    config.orientation = Configuration.ORIENTATION_LANDSCAPE;
    // In landscape the MediaView fills its parent in both directions.
    ad.onConfigurationChanged(config);
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mediaView.getLayoutParams().width);
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mediaView.getLayoutParams().height);
    layout();
    int height = mediaView.getHeight();
    config.orientation = Configuration.ORIENTATION_PORTRAIT;
    ad.onConfigurationChanged(config);
    // Back in portrait the width still fills the parent, and the height becomes 9/16 of the
    // landscape height; for example, a height of 480 gives 270.
    assertEquals((int) (height * 9.0F / 16.0F), mediaView.getLayoutParams().height);
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mediaView.getLayoutParams().width);
  }
}
