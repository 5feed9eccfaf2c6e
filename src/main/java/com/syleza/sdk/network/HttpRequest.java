/*
 * Builds an HTTP request with headers, timeouts and an optional JSON body, runs it over
 * HttpURLConnection, and turns every outcome into an HttpResponse rather than throwing. send()
 * gzips the body when that makes it smaller and tries once. execute() sends the raw body and
 * retries while the result is an error. The listener is only stored and returned here.
 */
package com.syleza.sdk.network;

import com.syleza.sdk.LogLevel;
import com.syleza.sdk.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequest {

  final String url;
  final String method;
  final JSONObject body;
  final Map<String, String> headers;

  /**
   * Both timeouts are in milliseconds. retryCount starts at 0, which means no retries.
   */
  int readTimeout;
  int connectTimeout;
  int retryCount;

  public interface ResponseCallback {
    void onResponse(HttpResponse response);
  }

  private ResponseCallback listener;

  HttpRequest(String url, String method, JSONObject body) {
    this.url = url;
    this.method = method;
    this.body = body;
    this.headers = new HashMap<>();
    readTimeout = 5000;
    connectTimeout = 5000;
  }

  /**
   * Only the read timeout changes; the connect timeout stays at 5000 ms. For example, 10 becomes
   * 10000 ms.
   */
  public HttpRequest setTimeoutSeconds(int timeoutSeconds) {
    this.readTimeout = timeoutSeconds * 1000;
    return this;
  }

  /**
   * How often execute() repeats a request that failed; 0, the default, sends it once.
   */
  public HttpRequest setRetryCount(int retryCount) {
    this.retryCount = retryCount;
    return this;
  }

  public ResponseCallback getListener() {
    return listener;
  }

  /**
   * This needs a non-null body, so requests built with get() must go through execute().
   */
  public HttpResponse send() {
    String bodyString = body.toString();
    byte[] data = bodyString.getBytes();

    try {
      byte[] gzippedData = Utility.gzip(bodyString);
      // The compressed form is used only if it is strictly smaller. A very short body, where
      // gzip's fixed header outweighs the savings, is sent uncompressed.
      if (data.length > gzippedData.length) {
        data = gzippedData;
        addHeader("Content-Encoding", "gzip");
        Utility.logInfo(LogLevel.DEBUG, "Request", "sending in gzipped format");
      }
    } catch (IOException ignore) {
      // fall back to sending the uncompressed body
    }

    return executeRequest(data);
  }

  public HttpRequest addHeader(String key, String value) {
    headers.put(key, value);
    return this;
  }

  public static HttpRequest get(String url) {
    return new HttpRequest(url, "GET", null);
  }

  public static HttpRequest post(String url, JSONObject body) {
    return new HttpRequest(url, "POST", body);
  }

  public final HttpRequest setListener(ResponseCallback listener) {
    this.listener = listener;
    return this;
  }

  private HttpResponse executeRequest(byte[] data) {
    HttpURLConnection urlConnection = null;
    InputStream inputStream = null;
    InputStreamReader reader = null;
    BufferedReader bufferedReader = null;
    OutputStream outputStream = null;
    // This stays -1 when the failure happens before a status line is read.
    int statusCode = -1;

    try {
      URL urlpath = new URL(url);
      urlConnection = (HttpURLConnection) urlpath.openConnection();

      // Request properties and doOutput must be set before connect(), because HttpURLConnection
      // rejects them once connected.
      for (String key : headers.keySet()) {
        urlConnection.setRequestProperty(key, headers.get(key));
      }

      if (data != null) {
        urlConnection.setDoOutput(true);
      }

      urlConnection.setRequestMethod(method);
      urlConnection.setConnectTimeout(connectTimeout);
      urlConnection.setReadTimeout(readTimeout);
      urlConnection.connect();

      if (data != null) {
        outputStream = urlConnection.getOutputStream();
        outputStream.write(data);
      }

      // For status 400 and above, getInputStream throws IOException. Such responses come back
      // flagged as errors with the body "IOException" but with the real status code.
      statusCode = urlConnection.getResponseCode();

      inputStream = urlConnection.getInputStream();
      reader = new InputStreamReader(inputStream);
      bufferedReader = new BufferedReader(reader);
      StringBuilder stringBuffer = new StringBuilder();

      String line;
      Utility.logInfo(LogLevel.DEBUG, "Request", "before reading line");
      // readLine strips line terminators, so multi-line bodies are joined without newlines.
      while ((line = bufferedReader.readLine()) != null) {
        stringBuffer.append(line);
      }
      bufferedReader.close();

      return HttpResponse.create(this, stringBuffer.toString(), statusCode, false);
    } catch (MalformedURLException e) {
      // On failure, the body holds an exception label instead of server content.
      return HttpResponse.create(this, "MalformedURLException", statusCode, true);
    } catch (IOException e) {
      return HttpResponse.create(this, "IOException", statusCode, true);
    } catch (OutOfMemoryError e) {
      return HttpResponse.create(this, "OutOfMemoryError", statusCode, true);
    } catch (Exception e) {
      return HttpResponse.create(this, e.toString(), statusCode, true);
    } catch (Error e) {
      return HttpResponse.create(this, e.toString(), statusCode, true);
    } finally {
      Utility.closeQuietly(bufferedReader);
      Utility.closeQuietly(reader);
      Utility.closeQuietly(inputStream);
      Utility.closeQuietly(outputStream);
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }

  public HttpResponse execute() {
    // The body is sent uncompressed, and a GET sends no body.
    byte[] data = body != null ? body.toString().getBytes() : null;
    HttpResponse response = executeRequest(data);
    // Stops at the first attempt that is not an error. With retryCount 2, there are at most 3
    // attempts.
    for (int i = 0; i < retryCount && response.isError(); i++) {
      response = executeRequest(data);
    }
    return response;
  }
}
