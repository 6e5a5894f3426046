/*
 * Checks that an ad's getters return the fields of its JSON. With a pkgname the ad counts as an
 * app ad whose status follows the device's installed packages; without one it is a plain ad.
 */
package com.qq.e.comm.plugin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.qq.e.comm.plugin.appdownload.DownloadManager;

import java.util.Arrays;

import org.junit.Test;

public class AdObjectTest extends AdTestBase {
  @Test
  public void appAndPlainAdsGiveBackWhatTheirJsonSays() throws Exception {
    PackageInfo installed = new PackageInfo();
    installed.packageName = "com.example.installed";
    // Registers the package with Robolectric's package manager, so the app ad that names it
    // reports INSTALLED.
    shadowOf(activity.getPackageManager()).installPackage(installed);
    // org.json accepts the unquoted keys and single-quoted strings used here.
    NativeMediaADDataImpl app = ad(0, "{txt:'Game',desc:'Fun',img:'i.png',img2:'icon.png',"
        + "pkgname:'com.example.installed',appscore:4,appprice:1.5,downloadcount:1200}");
    assertTrue(app.isAPP());
    assertEquals(Arrays.asList("Game", "Fun", "i.png", "icon.png"),
        Arrays.asList(app.getTitle(), app.getDesc(), app.getImgUrl(), app.getIconUrl()));
    assertEquals(4, app.getAPPScore());
    assertEquals(1.5, app.getAPPPrice(), 0);
    assertEquals(1200, app.getDownloadCount());
    assertEquals(DownloadManager.INSTALLED, app.getAPPStatus());
    assertEquals(DownloadManager.NOT_INSTALLED, ad(0, "{pkgname:'com.example.absent'}").getAPPStatus());

    NativeMediaADDataImpl plain = ad(0, "{txt:'News',img:'n.png'}");
    assertFalse(plain.isAPP());
    assertEquals("News", plain.getTitle());
    assertEquals("n.png", plain.getImgUrl());
    // A plain ad has no app status and reports -1.
    assertEquals(-1, plain.getAPPStatus());
  }
}
