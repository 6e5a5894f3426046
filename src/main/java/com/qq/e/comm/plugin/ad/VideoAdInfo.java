/*
 * Immutable record of an app ad's score, price, package name, install status and download count.
 * ADUtil.parseAppInfo builds it from the ad's JSON.
 */
package com.qq.e.comm.plugin.ad;

/** The app that an app ad offers. */
public class VideoAdInfo {
  private final int score;
  private final double price;
  private final String packageName;
  /**
   * One of DownloadManager's status codes; parseAppInfo sets only INSTALLED or NOT_INSTALLED.
   */
  private final int status;
  private final long downloadCount;

  public VideoAdInfo(int score, double price, String packageName, int status, long downloadCount) {
    this.score = score;
    this.price = price;
    this.packageName = packageName;
    this.status = status;
    this.downloadCount = downloadCount;
  }

  public int getScore() {
    return score;
  }

  public double getPrice() {
    return price;
  }

  public String getPackageName() {
    return packageName;
  }

  public int getStatus() {
    return status;
  }

  public long getDownloadCount() {
    return downloadCount;
  }
}
