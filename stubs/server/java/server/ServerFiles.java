/* Part of the replacement for the app's own HTTP/XML server (stubs/server, a stand-in; see ReplacementServer).
 * It makes the binary files that server hands out, all in code: placeholder PNG images, the HLS playlist and its
 * MPEG-TS segments (null packets), the APK files (a small zip), the speed-test file, and the DNS-over-HTTPS
 * answers (RFC 8484 wire format) for the server's own host names. */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ServerFiles {
  private ServerFiles() {}

  /** A solid-colour 64x36 RGB PNG; the colour comes from the seed so different paths look different. */
  static byte[] png(String seed) {
    int w = 64, h = 36, c = seed.hashCode();
    byte[] raw = new byte[h * (1 + w * 3)];
    for (int y = 0, i = 0; y < h; y++) {
      raw[i++] = 0; // filter: none
      for (int x = 0; x < w; x++) {
        raw[i++] = (byte) (0x40 | (c >> 16));
        raw[i++] = (byte) (0x40 | (c >> 8));
        raw[i++] = (byte) (0x40 | c);
      }
    }
    Deflater d = new Deflater();
    d.setInput(raw);
    d.finish();
    ByteArrayOutputStream z = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    while (!d.finished()) z.write(buf, 0, d.deflate(buf));
    d.end();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
    chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
    chunk(out, "IDAT", z.toByteArray());
    chunk(out, "IEND", new byte[0]);
    return out.toByteArray();
  }

  private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
    byte[] t = type.getBytes(StandardCharsets.US_ASCII);
    writeInt(out, data.length);
    out.writeBytes(t);
    out.writeBytes(data);
    CRC32 crc = new CRC32();
    crc.update(t);
    crc.update(data);
    writeInt(out, (int) crc.getValue());
  }

  private static void writeInt(ByteArrayOutputStream out, int v) {
    out.write(v >>> 24);
    out.write(v >>> 16);
    out.write(v >>> 8);
    out.write(v);
  }

  /** A VOD media playlist of two 30-minute segments (a movie's length), relative to the playlist URL. */
  static String playlist() {
    return "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1800\n#EXT-X-MEDIA-SEQUENCE:0\n"
        + "#EXTINF:1800.0,\nseg0.ts\n#EXTINF:1800.0,\nseg1.ts\n#EXT-X-ENDLIST\n";
  }

  /** An MPEG-TS segment of null packets (PID 0x1FFF): 0x47 0x1F 0xFF 0x10, then 184 bytes of 0xFF. */
  static byte[] tsSegment(int packets) {
    byte[] b = new byte[188 * packets];
    for (int p = 0; p < packets; p++) {
      int o = p * 188;
      b[o] = 0x47;
      b[o + 1] = 0x1F;
      b[o + 2] = (byte) 0xFF;
      b[o + 3] = 0x10;
      for (int i = 4; i < 188; i++) b[o + i] = (byte) 0xFF;
    }
    return b;
  }

  /** A small zip standing in for an APK file. */
  static byte[] apk(String name) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try (ZipOutputStream zip = new ZipOutputStream(out)) {
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(("<!-- placeholder APK " + name + " served by the replacement server -->\n")
            .getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
      }
      return out.toByteArray();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Pseudo-random bytes for the speed-test download. */
  static byte[] speedFile(int size) {
    byte[] b = new byte[size];
    new Random(42).nextBytes(b);
    return b;
  }

  /**
   * Answers one DNS query (wire format). Names ending in ".iptv.test" (and "iptv.test") are
   * known: an A query gets 127.0.0.1 (TTL 60), other types NOERROR with no answer. Unknown names get NXDOMAIN.
   * Returns null when the query cannot be parsed.
   */
  static byte[] dnsAnswer(byte[] q) {
    if (q == null || q.length < 12) return null;
    int qd = ((q[4] & 0xff) << 8) | (q[5] & 0xff);
    if (qd != 1) return null;
    int p = 12;
    StringBuilder name = new StringBuilder();
    while (true) {
      if (p >= q.length) return null;
      int len = q[p] & 0xff;
      if (len == 0) {
        p++;
        break;
      }
      if ((len & 0xC0) != 0 || p + 1 + len > q.length) return null;
      if (name.length() > 0) name.append('.');
      name.append(new String(q, p + 1, len, StandardCharsets.US_ASCII));
      p += 1 + len;
    }
    if (p + 4 > q.length) return null;
    int qtype = ((q[p] & 0xff) << 8) | (q[p + 1] & 0xff);
    int qend = p + 4;
    String n = name.toString().toLowerCase();
    if (n.endsWith(".")) n = n.substring(0, n.length() - 1);
    boolean known = n.equals("iptv.test") || n.endsWith(".iptv.test");
    boolean answer = known && qtype == 1;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(q[0]);
    out.write(q[1]);
    out.write(0x80 | (q[2] & 0x79)); // QR, opcode and RD copied, AA/TC clear
    out.write(0x80 | (known ? 0 : 3)); // RA; rcode NOERROR or NXDOMAIN
    out.writeBytes(new byte[] {0, 1, 0, (byte) (answer ? 1 : 0), 0, 0, 0, 0});
    out.write(q, 12, qend - 12);
    if (answer) {
      out.writeBytes(new byte[] {(byte) 0xC0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 127, 0, 0, 1});
    }
    return out.toByteArray();
  }
}
