/*
 * A mutable request filled in through its Builder. build() returns the same instance the builder
 * keeps editing, so setters called after build() change the returned request.
 */
package com.qq.e.comm.plugin.video.download;

import java.io.File;

/** What to download and where to: folder/name. */
public class VideoDownloadRequest {
  private String url;
  private String name;
  private File folder;

  public String getUrl() {
    return url;
  }

  public String getName() {
    return name;
  }

  public File getFolder() {
    return folder;
  }

  public static class Builder {
    private final VideoDownloadRequest request = new VideoDownloadRequest();

    public Builder setUrl(String url) {
      request.url = url;
      return this;
    }

    public Builder setName(String name) {
      request.name = name;
      return this;
    }

    public Builder setFolder(File folder) {
      request.folder = folder;
      return this;
    }

    /**
     * Nothing is checked, and an unset url, name or folder stays null.
     */
    public VideoDownloadRequest build() {
      return request;
    }
  }
}
