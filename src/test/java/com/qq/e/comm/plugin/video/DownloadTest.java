package com.qq.e.comm.plugin.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qq.e.comm.plugin.appdownload.DownloadManager;
import com.qq.e.comm.plugin.bridge.JSBridge;
import com.qq.e.comm.plugin.browser.InnerBrowserActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DownloadTest extends AdTestBase {
  @Before
  public void writePackage() throws Exception {
    // A 100000-byte package in the server's folder, which the tests fetch as /files/app.apk;
    // /files/missing.apk has no file and so fails.
    Files.write(new File(files.getRoot(), "app.apk").toPath(), new byte[100000]);
  }

  NativeMediaADDataImpl appAd(String packageName, String packagePath) throws Exception {
    return ad(0, "{txt:'Game',pkgname:'" + packageName + "',pkgurl:'" + server.url(packagePath)
        + "',clickurl:'" + server.url("/click") + "',thirdclickurls:['" + server.url("/third") + "']}");
  }

  @Test
  public void clickingAnAppAdDownloadsItsPackage() throws Exception {
    NativeMediaADDataImpl app = appAd("com.example.download", "/files/app.apk");
    app.onClicked(root());
    await(() -> app.getAPPStatus() == DownloadManager.DOWNLOADED);
    assertEquals(100, app.getProgress());
    assertTrue(codes().contains(3));
    // A direct download reports its click with acttype=1 and sends nothing to the third-party
    // URLs.
    assertTrue(requests("/click").get(0).contains("acttype=1"));
    assertEquals(Collections.emptyList(), requests("/third"));

    NativeMediaADDataImpl missing = appAd("com.example.missing", "/files/missing.apk");
    missing.onClicked(root());
    // A package URL with no file behind it ends in FAILED instead of hanging in a downloading
    // state.
    await(() -> missing.getAPPStatus() == DownloadManager.FAILED);
  }

  @Test
  public void downloadConfirmAsksFirstAndPingsThirdParties() throws Exception {
    // download_confirm 1 makes the click ask before downloading.
    settings("{pos1:{download_confirm:1}}");
    NativeMediaADDataImpl app = appAd("com.example.confirm", "/files/app.apk");
    app.onClicked(root());
    await(() -> requests("/third").size() == 1 && requests("/click").size() == 1);
    // Both pings have gone out, yet nothing is downloaded until the dialog's positive button is
    // pressed.
    assertEquals(DownloadManager.NOT_INSTALLED, app.getAPPStatus());
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    await(() -> app.getAPPStatus() == DownloadManager.DOWNLOADED);
  }

  @Test
  public void bridgeProgressReachesTheTasksAd() throws Exception {
    NativeMediaADDataImpl app = appAd("com.example.bridge", "/files/app.apk");
    // Starts the task straight through the manager, not through the ad; the ad still sees it
    // because both name the same package.
    int taskId = DownloadManager.getInstance().download("com.example.bridge", server.url("/files/app.apk"));
    await(() -> app.getAPPStatus() == DownloadManager.DOWNLOADED);
    // Clears the events from the download itself, so only events caused by the bridge are counted
    // below.
    events.clear();
    Activity browser = Robolectric.buildActivity(InnerBrowserActivity.class,
        new Intent().setData(Uri.parse(server.url("/landing")))).setup().get();
    WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
    JSBridge bridge = (JSBridge) shadowOf(page).getJavascriptInterface(JSBridge.NAME);
    bridge.postMessage("{command:'updateDownloadProgress'}");
    // Adding 1000 gives a task id that matches no task.
    bridge.postMessage("{command:'updateDownloadProgress',params:{taskId:" + (taskId + 1000) + ",progress:10}}");
    bridge.postMessage("{command:'unknown',params:{taskId:" + taskId + ",progress:10}}");
    bridge.postMessage("not json");
    settle();
    // Four malformed or mismatched messages change nothing: no missing params, unknown task,
    // unknown command or non-JSON text raises an event or moves the progress off 100.
    assertEquals(Collections.emptyList(), codes());
    assertEquals(100, app.getProgress());
    // Only a well-formed message for the real task id sets the progress to 42 and moves the status
    // back to DOWNLOADING.
    bridge.postMessage("{command:'updateDownloadProgress',params:{taskId:" + taskId + ",progress:42,totalSize:100000}}");
    await(() -> codes().contains(3));
    assertEquals(42, app.getProgress());
    assertEquals(DownloadManager.DOWNLOADING, app.getAPPStatus());
  }
}
