package com.bumptech.glide.load;

import d1.b_2;

import j1.q_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class a_2 {
  public static ImageHeaderParser.ImageType b(
      List<ImageHeaderParser> parsers, InputStream is, b_2 byteArrayPool)
      throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    if (!is.markSupported()) {
      is = new q_2(is, byteArrayPool);
    }
    // Lets each parser read up to 5 MiB before the stream is reset.
    is.mark(5242880);
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      try {
        ImageHeaderParser.ImageType type = parser.c(is);
        if (type != ImageHeaderParser.ImageType.UNKNOWN) {
          return type;
        }
      } finally {
        is.reset();
      }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  public static int a(
      List<ImageHeaderParser> parsers, InputStream is, b_2 byteArrayPool)
      throws IOException {
    if (is == null) {
      return -1;
    }

    if (!is.markSupported()) {
      is = new q_2(is, byteArrayPool);
    }
    // Lets each parser read up to 5 MiB before the stream is reset.
    is.mark(5242880);
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      try {
        int orientation = parser.b(is, byteArrayPool);
        if (orientation != -1) {
          return orientation;
        }
      } finally {
        is.reset();
      }
    }
    return -1;
  }
}
