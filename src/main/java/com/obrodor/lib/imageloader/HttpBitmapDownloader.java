/*
 * Fetches an image over HTTP and decodes it, keeping the downloaded bytes as a disk cache file
 * when external storage is mounted. With storage, the body streams to a fresh temporary file and
 * is decoded with sampling from that file. On success the file is renamed to the cache file for
 * the URL, so later loads can read it locally. Without storage the stream is decoded directly with
 * no sampling. A failure returns null rather than throwing.
 */
package com.obrodor.lib.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obrodor.lib.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpBitmapDownloader {

  static class SkippingInputStream extends FilterInputStream {

    public SkippingInputStream(InputStream in) {
      super(in);
    }
    @Override
    public long skip(long n) throws IOException {
      long totalBytesSkipped = 0L;
      while (totalBytesSkipped < n) {
        long bytesSkipped = in.skip(n - totalBytesSkipped);
        if (bytesSkipped == 0L) {
          int byt = read();
          if (byt < 0) {
            break;  // we reached EOF
          } else {
            bytesSkipped = 1; // we read one byte
          }
        }
        totalBytesSkipped += bytesSkipped;
      }
      return totalBytesSkipped;
    }
  }

  public static Bitmap download(String url, int reqWidth, int reqHeight) {
    Bitmap bitmap;
    bitmap = downloadAndDecode(url, reqWidth, reqHeight);
    return bitmap;
  }


  private static Bitmap downloadAndDecode(String url, int reqWidth, int reqHeight) {
    try {
      URL originUrl = new URL(url);
      HttpURLConnection connection = (HttpURLConnection) originUrl.openConnection();
      // Connecting and each read wait at most 20 seconds before an IOException, which ends in a
      // null result.
      connection.setConnectTimeout(20000);
      connection.setReadTimeout(20000);

      // Any status other than 200 returns null with no retry.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        connection.disconnect();
        return null;
      }
      InputStream in = connection.getInputStream();
      int contentLength = connection.getContentLength();
      Bitmap bitmap = null;
      FileOutputStream fileOutputStream = null;
      try {
        if (ImageFiles.isStorageMounted()) {
          File opFile = ImageFiles.newCacheFile();
          // Returning here still runs the finally block, which closes the stream and disconnects.
          if (opFile == null) {
            return null;
          }
          fileOutputStream = new FileOutputStream(opFile);
          BufferedInputStream bis = new BufferedInputStream(in, 8 * 1024);
          BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream, 8 * 1024);
          byte[] buffer = new byte[8 * 1024];
          int len = 0;
          int totalSize = 0;
          while ((len = bis.read(buffer)) > 0) {
            bos.write(buffer, 0, len);
            totalSize += len;
            // Content length is -1 when the server sends none, so progress is reported only when
            // the length is known. Example: 4096 of 8192 bytes reports 0.5.
            if (contentLength > 0) {
              ProgressNotifier.getInstance().updateProgress(url, totalSize * 1.0f / contentLength);
            }
          }
          bos.flush();
          fileOutputStream.close();
          in.close();
          // Nulling both streams after closing them keeps the finally block from closing them a
          // second time.
          fileOutputStream = null;
          in = null;
          bitmap = SampledBitmapDecoder.decodeSampledBitmap(opFile.getAbsolutePath(),
              reqWidth, reqHeight);
          Logger.debug(url, bitmap);
          if (bitmap != null) {
            File cacheFile = ImageFiles.getFile(url);
            Logger.error(cacheFile.getAbsolutePath());
            // Only a decodable download becomes the URL's cache file, so
            // ImageFiles.cacheFileExists reports a URL as locally loadable only after a good
            // fetch.
            opFile.renameTo(cacheFile);
          }
          // The temporary file remains if decoding failed or the rename did not succeed, and it is
          // removed here.
          if (opFile.exists()) {
            opFile.delete();
          }
        } else {
          bitmap = BitmapFactory.decodeStream(new SkippingInputStream(in));
        }
      } finally {
        if (in != null) {
          in.close();
        }
        if (fileOutputStream != null) {
          fileOutputStream.close();
        }
        connection.disconnect();
      }
      return bitmap;
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

}
