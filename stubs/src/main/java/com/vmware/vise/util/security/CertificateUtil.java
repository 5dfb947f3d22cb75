// Stand-in for the platform's API: decodes X.509 certificates.
package com.vmware.vise.util.security;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertificateUtil {

   // Accepts a PEM (Base64 between BEGIN/END lines) or a DER encoding.
   public static X509Certificate decodeCertificate(byte[] encoded) {
      try {
         return (X509Certificate) CertificateFactory.getInstance("X.509")
               .generateCertificate(new ByteArrayInputStream(encoded));
      } catch (CertificateException e) {
         throw new IllegalArgumentException("Invalid X.509 certificate: " + e.getMessage(), e);
      }
   }
}
