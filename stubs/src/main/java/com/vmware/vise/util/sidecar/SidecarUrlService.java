// Stand-in for the platform's API: maps a remote URL to one reached through the platform's proxy.
package com.vmware.vise.util.sidecar;

import java.net.URI;

public interface SidecarUrlService {

   enum CertificateAuthority {
      VECS
   }

   URI createSidecarUrl(URI remoteUrl, CertificateAuthority certificateAuthority);
}
