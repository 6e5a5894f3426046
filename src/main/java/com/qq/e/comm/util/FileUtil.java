package com.qq.e.comm.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileUtil {
  /** A file name that is the same for the same URL and safe on disk: the MD5 hex of the URL. */
  public static String getFileName(String url) {
    try {
      // getBytes uses the platform default charset, so URLs with non-ASCII characters hash by that
      // charset.
      byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes());
      // %032x keeps the leading zeros BigInteger drops, so the name is always 32 hex digits.
      return String.format("%032x", new BigInteger(1, md5));
    }
    catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide MD5.
      throw new IllegalStateException(e);
    }
  }
}
