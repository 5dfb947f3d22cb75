/*
 * Checked exception thrown by HostDataRetriever getters; adds nothing beyond Exception.
 */
package com.vmware.vsphere.client.host;

public class HostDataRetrieverException extends Exception {
   private static final long serialVersionUID = 1L;

}
