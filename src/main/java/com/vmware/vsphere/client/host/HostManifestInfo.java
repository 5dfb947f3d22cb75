/*
 * Holds one public string field, manifest, with no behaviour.
 */
package com.vmware.vsphere.client.host;

public class HostManifestInfo {
   public String manifest;
}
