/*
 * Holds a single public byte array, file, with no validation.
 */
package com.vmware.vsphere.client.host;

public class DecodePemFileSpec {
   public byte[] file;
}
