package com.qq.e.comm.plugin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qq.e.comm.plugin.browser.InnerBrowserActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class ReportTest extends AdTestBase {
  String plainAd(String apurl) {
    return "{txt:'News',apurl:'" + server.url(apurl) + "',customizedpingurl:'" + server.url("/ping")
        + "',clickurl:'" + server.url("/click") + "',landingurl:'" + server.url("/landing") + "'}";
  }

  Intent startedActivity() {
    // Takes the next intent that Robolectric recorded as started, or null when there is none.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  @Test
  public void exposureIsReportedOnceThenPinged() throws Exception {
    NativeMediaADDataImpl ad = ad(0, plainAd("/exp"));
    ad.onExposured(root());
    // A repeated exposure of the same ad sends no second report.
    ad.onExposured(root());
    await(() -> requests("/ping").size() == 1);
    assertEquals(1, requests("/exp").size());
    assertTrue(requests("/exp").get(0).contains("appid=app1&adtype=NATIVEMEDIAAD&posid=pos1"));
    assertEquals(Arrays.asList(6), codes());
  }

  @Test
  public void exposureIsNotSentForVideoAdsNorPingedAfterAFailure() throws Exception {
    // An ad with a video sends no exposure report from onExposured.
    ad(0, "{video:'" + server.url("/files/v.mp4") + "',apurl:'" + server.url("/exp") + "'}").onExposured(root());
    ad(0, plainAd("/files/missing")).onExposured(root());
    // This ad's exposure URL points at a missing file, so its request fails and the custom ping is
    // never sent.
    await(() -> requests("/files/missing").size() == 1);
    settle();
    assertEquals(Collections.emptyList(), requests("/exp"));
    assertEquals(Collections.emptyList(), requests("/ping"));
  }

  @Test
  public void clickIsReportedAndOpensTheLandingPage() throws Exception {
    ad(0, plainAd("/exp")).onClicked(root());
    Intent inner = startedActivity();
    assertEquals(InnerBrowserActivity.class.getName(), inner.getComponent().getClassName());
    assertEquals(server.url("/landing"), inner.getDataString());
    // Browser type 2 opens the landing page with a plain ACTION_VIEW intent instead of the in-app
    // browser.
    ad(2, plainAd("/exp")).onClicked(root());
    Intent system = startedActivity();
    assertEquals(Intent.ACTION_VIEW, system.getAction());
    assertEquals(server.url("/landing"), system.getDataString());
    await(() -> requests("/click").size() == 2 && events.size() == 2);
    String click = requests("/click").get(0);
    // The click report carries acttype 0, whether the view was visible and the width of the view
    // passed to onClicked.
    assertTrue(click, click.contains("posid=pos1&acttype=0&visible=true&vw=" + root().getWidth()));
    assertEquals(Arrays.asList(7, 7), codes());
  }

  @Test
  public void placementSettingsGateTheClick() throws Exception {
    settings("{pos1:{force_exp:1}}");
    NativeMediaADDataImpl ad = ad(0, plainAd("/exp"));
    // With force_exp, the two clicks before any exposure together give only one event, code 4 with
    // 607 as its second parameter, and no report or landing page.
    ad.onClicked(null);
    ad.onClicked(root());
    settle();
    assertEquals(Arrays.asList(4), codes());
    assertEquals(607, events.get(0).getParams()[1]);
    assertNull(startedActivity());
    assertEquals(Collections.emptyList(), requests("/click"));
    ad.onExposured(root());
    ad.onClicked(root());
    // After an exposure, the same ad's click goes through.
    await(() -> requests("/click").size() == 1 && codes().contains(7));

    settings("{pos1:{download_confirm:2}}");
    ad(0, plainAd("/exp")).onClicked(root());
    settle();
    // With download_confirm set to 2, the click still opens the landing page but adds no /click
    // request.
    assertEquals(1, requests("/click").size());
    assertEquals(server.url("/landing"), startedActivity().getDataString());
  }
}
