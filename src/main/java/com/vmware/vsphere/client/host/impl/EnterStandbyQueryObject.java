/*
 * Declares the host and cluster data read before a host enters standby. Most fields follow the
 * parent relationship and read cluster values such as DRS and HA state and failover levels, while
 * the rest describe the host itself and its VMs.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vise.data.query.commands.DataModel;
import com.vmware.vise.data.query.commands.Property;
import com.vmware.vise.data.query.commands.Relationship;
import com.vmware.vise.data.query.type;

@type("HostSystem")
public final class EnterStandbyQueryObject extends DataModel {

   @Property(name="name")
   public String hostName;

   /**
    * Reads name through the parent relationship, so this holds the parent's name, not the host's.
    */
   @Property(name="name")
   @Relationship(name="parent")
   public String clusterName;

   @Relationship(name="parent")
   public Object clusterEntity;

   @Relationship(name="vm")
   public Object[] vms;

   @Property(name="summary[@type='ClusterComputeResourceSummary'].numEffectiveHosts")
   @Relationship(name="parent")
   public Integer clusterNumberOfEffectiveHosts;

   @Property(name="configurationEx[@type='ClusterConfigInfoEx'].drsConfig.enabled")
   @Relationship(name="parent")
   public Boolean clusterDrsEnabled;

   @Property(name="configurationEx[@type='ClusterConfigInfoEx'].dasConfig.enabled")
   @Relationship(name="parent")
   public Boolean clusterHaEnabled;

   @Property(name="configurationEx[@type='ClusterConfigInfoEx'].dasConfig.admissionControlPolicy[@type='ClusterFailoverLevelAdmissionControlPolicy'].failoverLevel")
   @Relationship(name="parent")
   public Integer clusterConfiguredFailoverLevel;

   @Property(name="summary[@type='ClusterComputeResourceSummary'].admissionControlInfo[@type='ClusterFailoverLevelAdmissionControlInfo'].currentFailoverLevel")
   @Relationship(name="parent")
   public Integer clusterCurrentFailoverLevel;

   /**
    * The count of powered-on VMs, read as the length of the poweredOnVMs property.
    */
   @Property(name="poweredOnVMs._length")
   public Integer hostVmsPoweredOn;

   /**
    * Has no Property or Relationship annotation, so it is not among the values this model asks the
    * query to fill.
    */
   public Integer clusterHostsEnteringStandby;
}
