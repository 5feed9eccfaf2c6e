/*
 * Immutable result of one HttpRequest attempt: the response text or an error label, the HTTP
 * status (-1 if none was read), and whether the attempt failed.
 */
package com.syleza.sdk.network;

public class HttpResponse {
  final HttpRequest request;
  final int responseCode;
  final boolean error;
  final String body;

  private HttpResponse(HttpRequest request, String body, int responseCode, boolean error) {
    this.request = request;
    this.responseCode = responseCode;
    this.error = error;
    this.body = body;
  }

  public static HttpResponse create(
      HttpRequest request, String body, int responseCode, boolean error) {
    return new HttpResponse(request, body, responseCode, error);
  }

  public HttpRequest getRequest() {
    return request;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public String getBody() {
    return body;
  }

  public boolean isError() {
    return error;
  }
}
