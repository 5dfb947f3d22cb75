// Stand-in for the platform's API: the identifying figures of an X.509 certificate.
package com.vmware.vise.vim.security.certificates;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;

public class X509Spec {
   public String thumbprint;
   public String algorithm;

   // For the platform decoding a spec that lists certificates.
   X509Spec() {
   }

   // thumbprint: SHA-1 of the DER encoding as colon-separated upper-case hex; algorithm: its digest.
   public X509Spec(X509Certificate certificate) {
      try {
         byte[] digest = MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
         StringBuilder hex = new StringBuilder();
         for (byte b : digest) {
            hex.append(hex.length() == 0 ? "" : ":").append(String.format("%02X", b));
         }
         thumbprint = hex.toString();
         algorithm = "SHA-1";
      } catch (Exception e) {
         throw new IllegalArgumentException("Cannot read the certificate: " + e.getMessage(), e);
      }
   }
}
