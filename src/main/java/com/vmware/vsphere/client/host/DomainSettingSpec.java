/*
 * Holds four optional string fields, each marked with the optional annotation, for a domain
 * setting request.
 */
package com.vmware.vsphere.client.host;

import com.vmware.vise.core.model.annotation.optional;

public class DomainSettingSpec {
   @optional
   public String domain;
   @optional
   public String camServer;
   @optional
   public String username;
   @optional
   public String password;
}
