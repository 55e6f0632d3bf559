/*
 * Stand-in for the host platform's GzipUtils: text to Base64 of its gzip bytes, and back.
 */
package kd.bos.service.metadata.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
  public static String compress(String text, String charset) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
      gzip.write(text.getBytes(charset));
    }
    return Base64.getEncoder().encodeToString(out.toByteArray());
  }

  public static String uncompress(String base64, String charset) throws IOException {
    try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
      return new String(gzip.readAllBytes(), charset);
    }
  }
}
