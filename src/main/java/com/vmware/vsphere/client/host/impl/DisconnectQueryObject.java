/*
 * Declares the host data read before a disconnect: whether HA is enabled on the host's cluster,
 * reached through the cluster relationship, and whether the host is in maintenance mode.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vise.data.query.commands.DataModel;
import com.vmware.vise.data.query.commands.Property;
import com.vmware.vise.data.query.commands.Relationship;
import com.vmware.vise.data.query.type;

@type("HostSystem")
public class DisconnectQueryObject extends DataModel {

   @Property(name="configurationEx[@type='ClusterConfigInfoEx'].dasConfig.enabled")
   @Relationship(name="cluster")
   public Boolean clusterHaEnabled;

   @Property(name="inMaintenanceMode")
   public Boolean inMaintenanceMode;
}
