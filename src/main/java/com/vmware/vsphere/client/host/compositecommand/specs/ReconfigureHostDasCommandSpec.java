package com.vmware.vsphere.client.host.compositecommand.specs;

import com.vmware.vsphere.client.common.compositecommand.api.spec.BaseCommandSpec;

/**
 * Carries no fields; the factory resolves it with the HostSystem type name.
 */
public class ReconfigureHostDasCommandSpec extends BaseCommandSpec {
   // No additional parameters are required
}
