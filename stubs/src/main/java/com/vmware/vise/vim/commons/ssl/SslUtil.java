// Stand-in for the platform's API: HTTP clients set up for TLS.
package com.vmware.vise.vim.commons.ssl;

import com.vmware.vise.util.http.HttpClient;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslUtil {

   public static HttpClient getHttpClient(KeyStore trustStore) throws Exception {
      TrustManagerFactory trustManagers =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trustManagers.init(trustStore);
      SSLContext sslContext = SSLContext.getInstance("TLS");
      sslContext.init(null, trustManagers.getTrustManagers(), null);
      return new HttpClient(sslContext);
   }
}
