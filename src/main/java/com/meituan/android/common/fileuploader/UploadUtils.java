/*
 * Holds the blocking I/O helpers that UploadClient calls. zipFile writes a single-entry zip,
 * postJson sends a string map as a JSON object and returns the response text, and putFile streams
 * a file as an HTTP PUT body. Each helper catches its exceptions, prints them and reports failure
 * by returning false or null.
 */
package com.meituan.android.common.fileuploader;

import android.text.TextUtils;

import com.meituan.metrics.traffic.hurl.ConnectionWrapper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

class UploadUtils {

  static boolean zipFile(String sourceFile, String targetFile) {
    if (TextUtils.isEmpty(sourceFile) || TextUtils.isEmpty(targetFile)) {
      return false;
    }

    File srcFile = new File(sourceFile);
    if (!srcFile.exists()) {
      return false;
    }

    File tfile = new File(targetFile);
    if (tfile.exists()) {
      tfile.delete();
    }

    ZipOutputStream zipOut = null;
    FileInputStream fin = null;
    try {
      zipOut = new ZipOutputStream(new FileOutputStream(targetFile));
      zipOut.putNextEntry(new ZipEntry(srcFile.getName()));
      fin = new FileInputStream(srcFile);
      byte[] buff = new byte[8 * 1024];
      int len = -1;
      while ((len = fin.read(buff)) != -1) {
        zipOut.write(buff, 0, len);
      }
      // The finally block runs after this return, closing the entry and then the stream, which
      // finishes the archive on disk.
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (zipOut != null) {
        try {
          zipOut.closeEntry();
          zipOut.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (fin != null) {
        try {
          fin.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return false;
  }

  static String postJson(String requestUrl, Map<String, String> map) {

    HttpURLConnection conn = null;
    DataOutputStream outputStream = null;
    InputStream is = null;

    try {
      URL url = new URL(requestUrl);
      conn = (HttpURLConnection) ConnectionWrapper.wrap(url.openConnection());
      // Both the connect and read timeouts are 10000 ms, that is 10 seconds.
      conn.setReadTimeout(10000);

      conn.setConnectTimeout(10000);
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Connection", "Keep-Alive");
      conn.setRequestProperty("Charset", "UTF-8");

      conn.setRequestProperty("Content-Type", "application/json");

      outputStream = new DataOutputStream(conn.getOutputStream());
      if (null != map) {
        JSONObject jb = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {

          // Entries with a null or empty key or value are dropped, so a missing prefix or UUID
          // does not appear in the JSON at all.
          if (entry != null && !TextUtils.isEmpty(entry.getKey())
              && !TextUtils.isEmpty(entry.getValue())) {
            jb.put(entry.getKey(), entry.getValue());
          }

        }

        // An empty map still serializes as {}, so a body is written whenever map is non-null.
        if (!TextUtils.isEmpty(jb.toString())) {
          outputStream.write(jb.toString().getBytes());
        }
      }

      // getResponseCode sends the request. Any status other than 200 reads the error stream
      // instead, so the caller also receives the error body text, and a null error stream makes
      // readStream return null.
      int response = conn.getResponseCode();
      if (response == 200) { //正常
        is = conn.getInputStream();
      } else { //错误
        is = conn.getErrorStream();
      }

      String result = readStream(is);

      return result;
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (conn != null) {
        conn.disconnect();
      }
    }

    return null;
  }

  /**
   * Returns true only when the server answers 200. An empty path or a missing file returns false
   * before any connection is opened.
   */
  static boolean putFile(String url, String path) {

    if (TextUtils.isEmpty(path)) {
      return false;
    }

    File file = new File(path);
    if (!file.exists()) {
      return false;
    }
    DataOutputStream out = null;
    HttpURLConnection conn = null;
    try {
      URL url1 = new URL(url);
      conn = (HttpURLConnection) ConnectionWrapper.wrap(url1.openConnection());
      conn.setReadTimeout(10000);
      conn.setConnectTimeout(10000);
      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      conn.setRequestMethod("PUT");
      conn.setRequestProperty("Connection", "Keep-Alive");
      conn.setRequestProperty("Charset", "UTF-8");
      conn.setRequestProperty("content-type", "application/zip");

      out = new DataOutputStream(conn.getOutputStream());
      FileInputStream fis = new FileInputStream(file);
      int bytes = 0;
      // 每次读4K
      byte[] bufferOut = new byte[4096];

      // Copies the file in 4096-byte chunks into the request body before the response code is
      // read.
      while ((bytes = fis.read(bufferOut)) != -1) {
        out.write(bufferOut, 0, bytes);
      }

      fis.close();
      out.flush();

      int responseCode = conn.getResponseCode();
      return responseCode == 200;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (conn != null) {
        conn.disconnect();
      }
    }

    return false;
  }


  /**
   * Reads to the end of the stream and decodes the bytes with the platform default charset. Any
   * failure, including a null stream, returns null. It also closes the stream, which postJson
   * closes again in its finally block.
   */
  private static String readStream(InputStream is) {
    String result = null;
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int len = 0;
      while ((len = is.read(buffer)) != -1) {
        baos.write(buffer, 0, len);
      }

      baos.close();
      is.close();

      result = new String(baos.toByteArray());
    } catch (Exception e) {
    }

    return result;
  }
}
