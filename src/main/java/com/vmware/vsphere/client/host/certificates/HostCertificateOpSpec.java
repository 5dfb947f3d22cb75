/*
 * Selects which certificate operation to run through certOpType, one of three values.
 */
package com.vmware.vsphere.client.host.certificates;

public class HostCertificateOpSpec {

   public CertificateOpType certOpType;

   public static enum CertificateOpType {
      refresh, refreshCACertificates, revoke
   }
}
