package com.qq.e.comm.plugin.video.download;

/** Why a download failed: the HTTP status, or -1 for an I/O error. */
public class VideoDownloadError extends Exception {
  /**
   * -1 for an I/O or file-move failure; otherwise the non-2xx HTTP status.
   */
  private final int code;

  public VideoDownloadError(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
