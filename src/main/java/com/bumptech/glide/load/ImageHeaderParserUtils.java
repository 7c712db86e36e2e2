/*
 * Asks a list of header parsers, in order, for an image's type or orientation, reusing one stream.
 * The stream is marked once and reset after every parser, so each one reads from the first byte.
 * The first answer other than UNKNOWN or -1 wins, and that is also what comes back when no parser
 * knows the format.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class ImageHeaderParserUtils {
  public static ImageHeaderParser.ImageType getType(
      List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool)
      throws IOException {
    // A null stream gives UNKNOWN without asking any parser.
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    // The wrapper adds mark/reset support backed by the shared array pool, so streams without it
    // can be reread.
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // Lets each parser read up to 5 MiB before the stream is reset.
    is.mark(5242880);
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      try {
        ImageHeaderParser.ImageType type = parser.getType(is);
        if (type != ImageHeaderParser.ImageType.UNKNOWN) {
          return type;
        }
      } finally {
        // reset runs in finally: before the next parser, before returning a found type, and before
        // an exception from a parser propagates.
        is.reset();
      }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  public static int getOrientation(
      List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      // -1 stands for no orientation found, the same value returned when no parser recognises the
      // stream.
      return -1;
    }

    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // Lets each parser read up to 5 MiB before the stream is reset.
    is.mark(5242880);
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      try {
        int orientation = parser.getOrientation(is, byteArrayPool);
        if (orientation != -1) {
          return orientation;
        }
      } finally {
        // Each parser starts from the marked position, whatever the previous one read.
        is.reset();
      }
    }
    return -1;
  }
}
