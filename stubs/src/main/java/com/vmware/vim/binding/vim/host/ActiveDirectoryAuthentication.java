// Stand-in for the server's type bindings: a host's directory authentication store (managed object).
package com.vmware.vim.binding.vim.host;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * Declares smart-card trust and domain join and leave calls for a host's directory authentication
 * store, without implementations.
 */
public interface ActiveDirectoryAuthentication {
   public static enum CertificateDigest {
      SHA1
   }

   void enableSmartCardAuthentication();

   void disableSmartCardAuthentication();

   void removeSmartCardTrustAnchorByFingerprint(String fingerprint, String digest);

   void installSmartCardTrustAnchor(String cert);

   String[] listSmartCardTrustAnchors();

   ManagedObjectReference importCertificateForCAM(String certPath, String camServer);

   ManagedObjectReference joinDomainWithCAM(String domainName, String camServer);

   ManagedObjectReference joinDomain(String domainName, String userName, String password);

   ManagedObjectReference leaveCurrentDomain(boolean force);
}
