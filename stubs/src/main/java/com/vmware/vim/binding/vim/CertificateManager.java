// Stand-in for the server's type bindings: the server's host certificate manager.
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public interface CertificateManager {

   ManagedObjectReference _getRef();

   ManagedObjectReference refreshCertificates(ManagedObjectReference[] hosts);

   ManagedObjectReference refreshCACertificatesAndCRLs(ManagedObjectReference[] hosts);

   ManagedObjectReference revokeCertificates(ManagedObjectReference[] hosts);
}
