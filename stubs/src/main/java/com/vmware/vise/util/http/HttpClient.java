// Stand-in for the platform's API: an HTTP client that trusts the certificates it was given.
package com.vmware.vise.util.http;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class HttpClient {
   private final java.net.http.HttpClient _client;

   public HttpClient(SSLContext sslContext) {
      _client = java.net.http.HttpClient.newBuilder().sslContext(sslContext).build();
   }

   // GET of url with the given headers; params are settings of the client, none of which apply here.
   public byte[] executeMethodResponseAsBytes(String url, Map<String, String> params,
         Map<String, String> headers) throws IOException, InterruptedException {
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).GET();
      if (headers != null) {
         headers.forEach(request::header);
      }
      HttpResponse<byte[]> response =
            _client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
      if (response.statusCode() / 100 != 2) {
         throw new IOException("HTTP " + response.statusCode() + " from " + url);
      }
      return response.body();
   }
}
