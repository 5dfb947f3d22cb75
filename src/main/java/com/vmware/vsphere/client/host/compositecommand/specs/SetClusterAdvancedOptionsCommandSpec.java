/*
 * Command spec holding cluster advanced options as a map from attribute name to value.
 */
package com.vmware.vsphere.client.host.compositecommand.specs;

import com.vmware.vsphere.client.common.compositecommand.api.spec.BaseCommandSpec;

import java.util.Map;

public class SetClusterAdvancedOptionsCommandSpec extends BaseCommandSpec {
   // Attribute name and value
   public Map<String, Object> options;
}
