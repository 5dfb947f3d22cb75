/*
 * Pairs a certificate path string with a server IP string as public fields.
 */
package com.vmware.vsphere.client.host;

public class ImportCertificateInfo {
   public String certPath;
   public String serverIp;
}
