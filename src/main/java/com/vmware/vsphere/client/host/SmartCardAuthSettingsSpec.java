package com.vmware.vsphere.client.host;

import com.vmware.vise.vim.security.certificates.X509Spec;

/**
 * Smart card related information needed to reconfigure the feature. This object is meant to be used
 * as an input spec for a reconfigure related operation.
 */
public class SmartCardAuthSettingsSpec {
   // <code>true</code> to enable the feature or <code>false</code> otherwise. <code>null</code>
   // to indicate that is shouldn't be changed
   public Boolean enable;

   // Certificates that should be added to the 'certificateStore' of the related
   // host certificate manager
   public String[] addCertificates;

   // Certificates that should be removed from the 'certificateStore' of the
   // related host certificate manager
   public X509Spec[] removeCertificates;
}
