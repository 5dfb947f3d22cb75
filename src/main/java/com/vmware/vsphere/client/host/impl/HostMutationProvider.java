package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.ClusterComputeResource;
import com.vmware.vim.binding.vim.ComputeResource;
import com.vmware.vim.binding.vim.Datacenter;
import com.vmware.vim.binding.vim.Folder;
import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.ResourceConfigSpec;
import com.vmware.vim.binding.vim.ResourcePool;
import com.vmware.vim.binding.vim.TaskInfo;
import com.vmware.vim.binding.vim.cluster.EVCManager;
import com.vmware.vim.binding.vim.fault.GatewayToHostTrustVerifyFault;
import com.vmware.vim.binding.vim.fault.HostConnectFault;
import com.vmware.vim.binding.vim.fault.InvalidLogin;
import com.vmware.vim.binding.vim.fault.SSLVerifyFault;
import com.vmware.vim.binding.vim.host.ConfigManager;
import com.vmware.vim.binding.vim.host.ConnectInfo;
import com.vmware.vim.binding.vim.host.ConnectSpec;
import com.vmware.vim.binding.vim.host.DatastoreSystem;
import com.vmware.vim.binding.vim.host.FirewallSystem;
import com.vmware.vim.binding.vim.host.GatewaySpec;
import com.vmware.vim.binding.vim.host.GraphicsConfig;
import com.vmware.vim.binding.vim.host.GraphicsManager;
import com.vmware.vim.binding.vim.host.HostAccessManager;
import com.vmware.vim.binding.vim.host.HostAccessManager.LockdownMode;
import com.vmware.vim.binding.vim.host.ImageConfigManager;
import com.vmware.vim.binding.vim.host.IpmiInfo;
import com.vmware.vim.binding.vim.host.Service;
import com.vmware.vim.binding.vim.host.ServiceSystem;
import com.vmware.vim.binding.vim.host.SystemResourceInfo;
import com.vmware.vim.binding.vim.host.SystemSwapConfiguration;
import com.vmware.vim.binding.vim.option.OptionDef;
import com.vmware.vim.binding.vim.option.OptionManager;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vim.binding.vim.vm.ConfigInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vise.core.model.mutation.OperationEffect;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.core.model.mutation.ValidationResult;
import com.vmware.vise.core.model.scheduling.ScheduledTaskSpec;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.data.mutation.MutationService;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.commands.DataFetchCommand;
import com.vmware.vise.data.query.commands.DataFetchCommandFactory;
import com.vmware.vise.data.query.util.QueryExecutor;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vise.vim.tasks.TaskMonitor;
import com.vmware.vsphere.client.advancedsettings.AdvancedSettingsUtil;
import com.vmware.vsphere.client.common.compositecommand.CommandExecutionEngine;
import com.vmware.vsphere.client.common.compositecommand.CommandFactory;
import com.vmware.vsphere.client.common.compositecommand.api.spec.BaseCommandSpec;
import com.vmware.vsphere.client.common.util.RpUtil;
import com.vmware.vsphere.client.common.util.SchedulingUtil;
import com.vmware.vsphere.client.host.HostStandbyValidationResult;
import com.vmware.vsphere.client.host.add.HostAddSpec;
import com.vmware.vsphere.client.host.add.HostConnectionSpec;
import com.vmware.vsphere.client.host.add.HostConnectionValidationResult;
import com.vmware.vsphere.client.host.certificates.HostCertificateOpManager;
import com.vmware.vsphere.client.host.certificates.HostCertificateOpSpec;
import com.vmware.vsphere.client.host.compositecommand.factory.HostCommandFactory;
import com.vmware.vsphere.client.host.compositecommand.specs.ReconfigureHostDasCommandSpec;
import com.vmware.vsphere.client.host.compositecommand.specs.SetClusterAdvancedOptionsCommandSpec;
import com.vmware.vsphere.client.host.config.HostAdvancedSettingsSpec;
import com.vmware.vsphere.client.host.config.HostEncryptionModeSpec;
import com.vmware.vsphere.client.host.config.HostLockdownModeUpdateSpec;
import com.vmware.vsphere.client.host.config.HostSwapFileReconfigureSpec;
import com.vmware.vsphere.client.host.config.ImageProfileAcceptanceLevelSpec;
import com.vmware.vsphere.client.host.config.ReconfigureDasSpec;
import com.vmware.vsphere.client.host.config.RefreshServicesSpec;
import com.vmware.vsphere.client.host.config.RulesetEnableSpec;
import com.vmware.vsphere.client.host.config.RulesetSpec;
import com.vmware.vsphere.client.host.config.ServiceActionSpec;
import com.vmware.vsphere.client.host.config.ServicePolicySpec;
import com.vmware.vsphere.client.host.config.SuppressHostNoRedundantManagementNetworkWarningSpec;
import com.vmware.vsphere.client.host.connection.HostConnectionOpManager;
import com.vmware.vsphere.client.host.connection.api.HostConnectionStateSpec;
import com.vmware.vsphere.client.host.maintenance.HostMaintenanceOpManager;
import com.vmware.vsphere.client.host.maintenance.HostMaintenanceSpec;
import com.vmware.vsphere.client.host.maintenance.HostPartialMaintenanceSpec;
import com.vmware.vsphere.client.host.powerops.HostPowerOpManager;
import com.vmware.vsphere.client.host.powerops.HostPowerSpec;
import com.vmware.vsphere.client.host.standby.HostStandbyOpManager;
import com.vmware.vsphere.client.host.standby.HostStandbySpec;
import com.vmware.vsphere.client.host.standbyinfo.HostStandbyInfo;
import com.vmware.vsphere.client.host.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MutationProvider for Host operations
 */
public class HostMutationProvider implements MutationProvider {

   private static final String DC_PROPERTY_NAME = "dc";

   private static final String HOST_FOLDER_PROPERTY_NAME = "hostFolder";

   private static final String RESOURCE_POOL_PROPERTY_NAME = "resourcePool";

   /**
    * Reads dasConfig.enabled from the configurationEx value of type ClusterConfigInfoEx.
    */
   private static final String CLUSTER_HA_ENABLED_PROP_NAME = "configurationEx[@type='"
         + "ClusterConfigInfoEx'"
            + "].dasConfig.enabled";

   private static final String CLUSTER_IGNORE_REDUNDANT_NET_WARNING_OPTION_NAME = "das.ignoreRedundantNetWarning";

   /**
    * Shared zero-length array used by toArray. It is also the returned array when there are no
    * results.
    */
   private static final ValidationResult[] EMPTY_VALIDATION_RESULTS = new ValidationResult[0];

   /**
    * Compared against the host product version in isEsx60OrHigher.
    */
   private static final String HOST_VERSION_SUPPORTING_VMCA = "6.0";

   private static final Log _logger = LogFactory.getLog(HostMutationProvider.class);

   private final DataService _dataService;

   private final TaskMonitor _taskMonitor;

   private final MutationService _mutationService;

   private final QueryExecutor _queryExecutor;

   /**
    * Constructs a new instance of this class.
    *
    * @param dataService
    *           service to access the server
    * @param taskMonitor
    *           to monitor tasks started by the operations
    * @param mutationService
    *           used to remove entities
    * @param queryExecutor
    *           used to fetch properties
    */
   public HostMutationProvider(DataService dataService, TaskMonitor taskMonitor,
                               MutationService mutationService, QueryExecutor queryExecutor) {
      _dataService = dataService;
      _taskMonitor = taskMonitor;
      _mutationService = mutationService;
      _queryExecutor = queryExecutor;
   }

   public OperationResult apply(ManagedObjectReference hostRef, HostPartialMaintenanceSpec spec) {
      return HostMaintenanceOpManager.applyExitPartialMaintenanceOp(hostRef);
   }

   public OperationResult apply(ManagedObjectReference hostRef, HostMaintenanceSpec spec) {
      return HostMaintenanceOpManager.applyMaintenanceOp(hostRef, spec);
   }

   public OperationResult apply(ManagedObjectReference hostRef, HostStandbySpec spec) {
      return HostStandbyOpManager.applyStandbyOp(hostRef, spec);
   }

   public OperationResult apply(ManagedObjectReference hostRef, HostPowerSpec spec) {
      return HostPowerOpManager.applyPowerOp(hostRef, spec);
   }

   public OperationResult apply(ManagedObjectReference hostRef, HostSwapFileReconfigureSpec hspec) {
      OperationResult opResult = new OperationResult();
      opResult.entity = hostRef;

      try {
         // The compute resource is resolved before anything changes, so a bad reference fails
         // before the datastore update.
         ComputeResource cr = ManagedObjectUtil.getManagedObject(hspec.computeResource);
         // The local swap datastore is set only for hostLocal placement. If that update throws,
         // the reconfigure below is skipped.
         if (hspec.swapFileLocationType.equals(ConfigInfo.SwapPlacementType.hostLocal.name())) {
            DatastoreSystem ds = Util.getHostDatastoreSystem(hostRef);
            ds.updateLocalSwapDatastore(hspec.datastore);
         }
         // Only the reconfigure path sets opResult.task. Without it, the result carries no task.
         if (hspec.reconfigure) {
            applyComputeResourceReconfigure(hspec.swapFileLocationType, cr, opResult);
         }
      } catch (Exception e) {
         _logger.error("Error when applying swap file spec to host", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }

      return opResult;
   }

   public OperationResult apply(ManagedObjectReference hostRef, SystemResourceInfo info) {
      OperationResult opResult = new OperationResult();
      opResult.entity = hostRef;
      try {
         HostSystem hs = ManagedObjectUtil.getManagedObject(hostRef);
         hs.updateSystemResources(info);
         // The delayed effect is set only after the update succeeds.
         opResult.effect = OperationEffect.newDelayedEffect();
      } catch (Exception e) {
         _logger.error("Error Updating System resource info on host.", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }
      return opResult;
   }

   /**
    * Changes the 'Hosts with Redundant Management Network' setting in the cluster advance options
    * for all the hosts in the same cluster as the selected host.
    */
   public OperationResult apply(ManagedObjectReference hostRef,
                                SuppressHostNoRedundantManagementNetworkWarningSpec spec) {

      // first obtain the cluster ref and all cluster's hosts
      ManagedObjectReference clusterRef = null;
      ManagedObjectReference[] hostsRefs = null;
      try {
         clusterRef = (ManagedObjectReference) _queryExecutor.getProperty(hostRef, "cluster");
      } catch (Exception e) {
         _logger.error("Error fetching host's cluster.", e);
         OperationResult opResult = new OperationResult();
         opResult.entity = hostRef;
         opResult.error = MixedUtil.getMethodFault(e);
         return opResult;
      }

      try {
         hostsRefs = (ManagedObjectReference[]) _queryExecutor.getProperty(clusterRef, "host");
      } catch (Exception e) {
         _logger.error("Error fetching cluster child hosts.", e);
         OperationResult opResult = new OperationResult();
         opResult.entity = hostRef;
         opResult.error = MixedUtil.getMethodFault(e);
         return opResult;
      }

      // then create the composite command specs for all
      BaseCommandSpec[] hostsCommandsSpecs = new BaseCommandSpec[hostsRefs.length];
      for (int i = 0; i < hostsRefs.length; i++) {
         ReconfigureHostDasCommandSpec hostCommandSpec = new ReconfigureHostDasCommandSpec();
         hostCommandSpec.mor = hostsRefs[i];
         hostsCommandsSpecs[i] = hostCommandSpec;
      }

      SetClusterAdvancedOptionsCommandSpec clusterCommandSpec = new SetClusterAdvancedOptionsCommandSpec();
      clusterCommandSpec.mor = clusterRef;
      // The host commands are attached as dependents of the cluster option command, which sets the
      // option to "true".
      clusterCommandSpec.dependentSpecs = hostsCommandsSpecs;
      clusterCommandSpec.options = new HashMap<String, Object>();
      clusterCommandSpec.options.put(CLUSTER_IGNORE_REDUNDANT_NET_WARNING_OPTION_NAME,
            Boolean.TRUE.toString());

      // finally execute and obtain result.
      CommandFactory commandFactory = new HostCommandFactory();
      CommandExecutionEngine engine =
            new CommandExecutionEngine(clusterCommandSpec, _dataService, commandFactory);
      engine.execute();
      return engine.getResult();
   }

   public OperationResult apply(ManagedObjectReference hostRef, ReconfigureDasSpec spec) {
      OperationResult opResult = new OperationResult();
      opResult.entity = hostRef;
      try {
         HostSystem hs = ManagedObjectUtil.getManagedObject(hostRef);
         opResult.task = hs.reconfigureDAS();
      } catch (Exception e) {
         _logger.error("Error reconfiguring Das on host.", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }
      return opResult;
   }

   public OperationResult apply(ManagedObjectReference hostRef, HostLockdownModeUpdateSpec hspec) {
      OperationResult opResult = new OperationResult();
      opResult.entity = hostRef;

      try {
         HostAccessManager hostAccessMgr = Util.getHostAccessManager(hostRef);
         // Hosts without a host access manager fall back to enter or exit lockdown. Exception
         // users are not applied on that path.
         if (hostAccessMgr == null) {
            setLegacyHostLockdownMode(hostRef, hspec);
            return opResult;
         }

         // Exception users are updated before the mode changes. A null field leaves that part
         // untouched.
         if (hspec.exceptionUsers != null) {
            hostAccessMgr.updateLockdownExceptions(hspec.exceptionUsers);
         }

         if (hspec.lockdownMode != null) {
            hostAccessMgr.changeLockdownMode(getLockdownModeFor(hspec.lockdownMode));
         }

      } catch (Exception e) {
         _logger.error("Error performing host lock down", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }

      return opResult;
   }

   private void setLegacyHostLockdownMode(ManagedObjectReference hostRef, HostLockdownModeUpdateSpec hspec)
         throws Exception {
      HostSystem hs = ManagedObjectUtil.getManagedObject(hostRef);
      // Matching ignores case. Strict mode and unknown values only log a warning, and the caller
      // still gets a result with no error.
      if (LockdownMode.lockdownNormal.name().equalsIgnoreCase(hspec.lockdownMode)) {
         hs.enterLockdownMode();
      } else if (LockdownMode.lockdownDisabled.name().equalsIgnoreCase(hspec.lockdownMode)) {
         hs.exitLockdownMode();
      } else {
         _logger.warn("Lockdown mode " + hspec.lockdownMode + " is not applicable for host "
               + hs.getName());
      }
   }

   /**
    * Matching ignores case. Null or unrecognized values map to lockdownDisabled.
    */
   private LockdownMode getLockdownModeFor(String mode) {
      if (LockdownMode.lockdownNormal.toString().equalsIgnoreCase(mode)) {
         return LockdownMode.lockdownNormal;
      } else if (LockdownMode.lockdownStrict.toString().equalsIgnoreCase(mode)) {
         return LockdownMode.lockdownStrict;
      } else {
         return LockdownMode.lockdownDisabled;
      }
   }

   public OperationResult apply(ManagedObjectReference hostRef, ServiceActionSpec spec) {
      OperationResult opResult = new OperationResult();
      opResult.entity = hostRef;

      ConfigManager cm = null;
      ServiceSystem ss = null;
      try {
         cm = Util.getHostConfigManager(hostRef);
         ss = ManagedObjectUtil.getManagedObject(cm.serviceSystem);

         // An action other than start, stop or restart does nothing.
         if (spec.action.equals(ServiceActionSpec.Action.start)) {
            ss.start(spec.serviceKey);
         } else if (spec.action.equals(ServiceActionSpec.Action.stop)) {
            ss.stop(spec.serviceKey);
         } else if (spec.action.equals(ServiceActionSpec.Action.restart)) {
            ss.restart(spec.serviceKey);
         }

      } catch (Exception e) {
         _logger.error("Error when performing Service action", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }

      // The running state is read even after a failed action, so the result shows the service's
      // actual state. ss is null only if the lookup failed.
      if (ss != null) {
         // initialize status of running field
         Service[] services = ss.getServiceInfo().service;
         for (Service service : services) {
            // If several services share the key, the last one wins. No match leaves result null.
            if (service.key.equals(spec.serviceKey)) {
               opResult.result = service.running;
            }
         }
      }

      return opResult;
   }

   public OperationResult apply(ManagedObjectReference hostRef, RefreshServicesSpec spec) {
      OperationResult opResult = new OperationResult();
      opResult.entity = hostRef;

      try {
         ManagedObjectReference serviceSystemMor = (ManagedObjectReference) QueryUtil.getProperty(
               _dataService, hostRef, "configManager.serviceSystem");
         ServiceSystem serviceSystem = ManagedObjectUtil.getManagedObject(serviceSystemMor);
         serviceSystem.refresh();
      } catch (Exception e) {
         _logger.error("Error when performing refresh services action", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }

      return opResult;
   }

   public OperationResult apply(ManagedObjectReference hostRef, RulesetEnableSpec spec) {
      OperationResult opResult = new OperationResult();
      opResult.entity = hostRef;

      try {
         ConfigManager cm = Util.getHostConfigManager(hostRef);
         FirewallSystem fs = ManagedObjectUtil.getManagedObject(cm.firewallSystem);
         if (spec.enabled) {
            fs.enableRuleset(spec.rulesetKey);
         } else {
            fs.disableRuleset(spec.rulesetKey);
         }
      } catch (Exception e) {
         _logger.error("Error when enable ruleset", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }

      return opResult;
   }

   public OperationResult apply(ManagedObjectReference hostRef, ServicePolicySpec spec) {
      OperationResult opResult = new OperationResult();
      opResult.entity = hostRef;

      try {
         com.vmware.vim.binding.vim.host.ConfigManager cm = Util.getHostConfigManager(hostRef);
         ServiceSystem ss = ManagedObjectUtil.getManagedObject(cm.serviceSystem);
         ss.updatePolicy(spec.serviceKey, spec.policy.name());
      } catch (Exception e) {
         _logger.error("Error when updating service policy", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }

      return opResult;
   }

   public OperationResult apply(ManagedObjectReference hostRef, RulesetSpec spec) {
      OperationResult opResult = new OperationResult();
      opResult.entity = hostRef;

      try {
         ConfigManager cm = Util.getHostConfigManager(hostRef);
         FirewallSystem fs = ManagedObjectUtil.getManagedObject(cm.firewallSystem);
         fs.updateRuleset(spec.rulesetKey, spec.rulesetSpec);
      } catch (Exception e) {
         _logger.error("Error when updating ruleset spec", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }

      return opResult;
   }

   public OperationResult apply(ManagedObjectReference hostRef, ImageProfileAcceptanceLevelSpec spec) {
      OperationResult opResult = new OperationResult();
      opResult.entity = hostRef;

      try {
         HostSystem hs = ManagedObjectUtil.getManagedObject(hostRef);
         ManagedObjectReference imgConfigMgrRef = hs.getConfigManager().getImageConfigManager();
         ImageConfigManager imgMgr = ManagedObjectUtil.getManagedObject(imgConfigMgrRef);
         imgMgr.updateAcceptanceLevel(spec.acceptanceLevel.name());
      } catch (Exception e) {
         _logger.debug("Error when updating Host image profile acceptance level", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }

      return opResult;
   }

   public OperationResult apply(ManagedObjectReference hostRef, HostEncryptionModeSpec spec) {
      OperationResult opResult = new OperationResult();
      opResult.entity = hostRef;

      try {
         // Only the "safe" mode triggers a call. Any other value returns without error and without
         // change.
         if (HostSystem.CryptoState.safe.name().equals(spec.encryptionMode)) {
            HostSystem hs = ManagedObjectUtil.getManagedObject(hostRef);
            hs.configureCryptoKey(null);
         }
      } catch (Exception e) {
         _logger.debug("Error when updating host encryption mode", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }

      return opResult;
   }

   public OperationResult apply(ManagedObjectReference hostRef, IpmiInfo ipmiInfo) {
      OperationResult opResult = new OperationResult();
      opResult.entity = hostRef;

      try {
         HostSystem host = ManagedObjectUtil.getManagedObject(hostRef);
         host.updateIpmi(ipmiInfo);
      } catch (Exception e) {
         _logger.error("Error when updating a host's ipmi info", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }

      return opResult;
   }

   public OperationResult apply(ManagedObjectReference hostRef, HostConnectionStateSpec spec) {
      return HostConnectionOpManager.applyConnectionOp(hostRef, spec);
   }

   public OperationResult apply(ManagedObjectReference hostRef, HostAdvancedSettingsSpec spec) {
      OperationResult opResult = new OperationResult();
      opResult.entity = hostRef;

      try {

         // A missing spec or changeset is reported through the result error, not thrown to the
         // caller.
         if (spec == null || spec.hostSettingsChangeset == null) {
            throw new IllegalArgumentException("No advanced settings specified for edit.");
         }
         OptionManager optionManager = Util.getHostOptionManager(hostRef);
         OptionValue[] optionValues = spec.hostSettingsChangeset;
         OptionDef[] optionDefs = optionManager.getSupportedOption();

         // transform values from string to proper types by using the supported option definitions.
         optionValues =
               AdvancedSettingsUtil.transformAdvancedSettingsValueTypes(optionValues, optionDefs);
         optionManager.updateValues(optionValues);
      } catch (Exception e) {
         _logger.error("Error when editing a host advanced settings", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }

      return opResult;
   }

   public OperationResult apply(ManagedObjectReference hostRef, SystemSwapConfiguration spec) {
      OperationResult opResult = new OperationResult();
      opResult.entity = hostRef;
      // The delayed effect is set before the call, so it stays even when the update fails.
      opResult.effect = OperationEffect.newDelayedEffect();

      try {
         HostSystem hs = ManagedObjectUtil.getManagedObject(hostRef);

         hs.updateSystemSwapConfiguration(spec);
      } catch (Exception e) {
         _logger.error("Error updating system swap policy.", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }
      return opResult;
   }

   public OperationResult apply(ManagedObjectReference hostRef, GraphicsConfig spec) {
      OperationResult opResult = new OperationResult();
      opResult.entity = hostRef;
      ConfigManager cm = null;
      GraphicsManager gm = null;
      try {
         cm = Util.getHostConfigManager(hostRef);
         gm = ManagedObjectUtil.getManagedObject(cm.graphicsManager);
         gm.updateGraphicsConfig(spec);
         // As with system resources, the delayed effect is set only on success.
         opResult.effect = OperationEffect.newDelayedEffect();
      } catch (Exception e) {
         _logger.error("Error invoking GraphicsManager.updateGraphicsConfig(...)", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }
      return opResult;
   }

   public OperationResult add(HostAddSpec spec) {
      return processAdd(spec, null);
   }

   /**
    * Adds a host to the container of the spec, either right away or as a scheduled task.
    *
    * @param spec
    *           the host to add
    * @param scheduleSpec
    *           the schedule, or null to add the host right away
    */
   private OperationResult processAdd(HostAddSpec spec, ScheduledTaskSpec scheduleSpec) {
      OperationResult opResult = new OperationResult();

      try {
         if (spec == null || spec.container == null) {
            throw new IllegalArgumentException(
                  "No target container specified for the host to add.");
         }

         // The entity is set only after the container check, so an error for a missing container
         // has a null entity.
         opResult.entity = spec.container;

         ManagedObjectReference task = null;

         // depending on who is the parent folder, the method differs
         if (spec.container.getType().equals(Datacenter.class.getSimpleName())) {
            task = addHostToDatacenter(spec, scheduleSpec);
         } else if (spec.container.getType().equals(Folder.class.getSimpleName())) {
            task = addHostToFolder(spec, scheduleSpec);
         } else if (spec.container.getType()
               .equals(ClusterComputeResource.class.getSimpleName())) {
            task = addHostToCluster(spec, scheduleSpec);
         } else {
            throw new IllegalArgumentException("Unexpected container type provided.");
         }

         // depending on whether the add is scheduled, the result is the
         // task managed object reference, or the scheduled task itself.
         if (scheduleSpec == null) {
            opResult.task = task;
         } else {
            // A scheduled add returns the scheduled task as the entity instead of a running task.
            // Callers must read it from the entity field.
            opResult.entity = task;
         }
      } catch (Exception e) {
         _logger.error("Error when adding a host", e);
         opResult.error = MixedUtil.getMethodFault(e);
      }

      return opResult;
   }

   public ValidationResult validate(ManagedObjectReference container, HostConnectionSpec spec) {
      ValidationResult validationResult = new ValidationResult();
      validationResult.entity = container;

      HostConnectionValidationResult hostConnectionValidationResult =
            new HostConnectionValidationResult();
      validationResult.result = hostConnectionValidationResult;

      Datacenter dc = null;

      try {
         dc = retrieveDc(container);
      } catch (Exception e) {
         _logger.error("Error retrieving DC while validating host connection", e);
         validationResult.error = MixedUtil.getMethodFault(e);
         return validationResult;
      }

      try {
         if (container == null) {
            throw new IllegalArgumentException(
                  "No target container specified for the host to validate.");
         }

         if (spec == null) {
            throw new IllegalArgumentException("No host connection details specified.");
         }

         ConnectInfo connectInfo;
         // With a hypervisor type, the gateway type and trust token are passed along. Without one,
         // both are null and no gateway spec is built.
         if (StringUtils.isNotEmpty(spec.hypervisorType)) {
            connectInfo =
                  queryConnectionInfoViaSpec(dc, spec.hostName, spec.hostPort, spec.userName,
                        spec.password, spec.sslThumbprint, spec.hypervisorType,
                        spec.trustVerificationToken);
         } else {
            connectInfo =
                  queryConnectionInfoViaSpec(dc, spec.hostName, spec.hostPort, spec.userName,
                        StringUtils.isEmpty(spec.password) ? "" : spec.password,
                        spec.sslThumbprint, null, null);
         }

         // Connection info is stored before the EVC check, so an EVC error still returns the host
         // details.
         hostConnectionValidationResult.connectInfo = connectInfo;

         String evcValidationError = checkAddHostToCluster(container, spec);
         // An EVC incompatibility is reported as a runtime fault built from the joined check
         // messages.
         if (StringUtils.isNotEmpty(evcValidationError)) {
            validationResult.error = MixedUtil.getRuntimeFault(evcValidationError);
         }

      } catch (SSLVerifyFault e) {
         logConnectionFault(spec, e);

         // This repeats the query with the thumbprint taken from the fault, so the host version
         // can be read before the user accepts the certificate.
         hostConnectionValidationResult.isEsx60OrHigher = isEsx60OrHigher(spec, dc, e.getThumbprint());
         validationResult.error = MixedUtil.getMethodFault(e);
      } catch (GatewayToHostTrustVerifyFault e) {
         logConnectionFault(spec, e);

         validationResult.error = MixedUtil.getMethodFault(e);
      } catch (Exception e) {
         _logger.error("Error when validating host connection", e);
         validationResult.error = MixedUtil.getMethodFault(e);
      }
      return validationResult;
   }

   public ValidationResult[] validateOnMultiEntity(ManagedObjectReference[] hostRefs,
                                                   HostConnectionStateSpec spec) {
      return HostConnectionOpManager.validateOnMultiEntity(_dataService, hostRefs, spec);
   }

   /**
    * Compute, per cluster, how many hosts are declared to satisfy the user request to enter standby
    * mode.
    *
    * @param dataQueryResults
    *           the query results of the hosts entering standby
    */
   private static void countHostsByCluster(Collection<EnterStandbyQueryObject> dataQueryResults) {
      // Two passes are needed because each host's count depends on every host in the request. For
      // example, hosts A and B in cluster C1 and D in C2 leave A and B with 2 and D with 1. Hosts
      // outside a cluster are left untouched.
      assert dataQueryResults != null;

      // First pass, get, per cluster, how many hosts will be placed to standby mode.
      Map<String, Integer> hostCountByClusterId = new HashMap<String, Integer>(dataQueryResults.size());

      for (EnterStandbyQueryObject queryResult : dataQueryResults) {
         Object clusterRef = queryResult.clusterEntity;

         if (clusterRef == null) {
            // This host is not in a cluster.
            continue;
         }

         // Get the id of the object for easy lookup.
         String objUid = QueryUtil.getReferenceUid(clusterRef);

         // Clusters are keyed by reference UID, so results that point to the same cluster share
         // one counter.
         if (hostCountByClusterId.containsKey(objUid)) {
            int hostCount = hostCountByClusterId.get(objUid);
            hostCountByClusterId.put(objUid, hostCount + 1);
         } else {
            hostCountByClusterId.put(objUid, 1);
         }

      }

      // Finished determining number of hosts going to standby, now assign this information
      // to the individual host query objects.

      // For every single query result, update the number of hosts per cluster.
      for (EnterStandbyQueryObject queryResult : dataQueryResults) {
         Object clusterRef = queryResult.clusterEntity;

         if (clusterRef == null) {
            // This host is not in a cluster.
            continue;
         }

         // Get the id of the object for easy lookup.
         String objUid = QueryUtil.getReferenceUid(clusterRef);

         // Assign now the number of hosts to become inactive in this cluster.
         queryResult.clusterHostsEnteringStandby = hostCountByClusterId.get(objUid);
      }
   }

   /**
    * Returns true if the cluster has HA enabled and the number of hosts the user requests to be
    * placed in standby is larger than the number of host failures the cluster can still tolerate.
    * Effectively, cluster will stop being able to maintain availability in this case.
    *
    * @param queryResult
    *           a valid query object cannot be null and is assumed to have been setup prior to
    *           calling this method with all properties already setup.
    */
   private static boolean isHighAvailabilityCompromise(EnterStandbyQueryObject queryResult) {
      assert queryResult != null;

      Boolean clusterHaEnabled = queryResult.clusterHaEnabled;

      // No HA cluster, moving on.
      if (clusterHaEnabled == null || !clusterHaEnabled) {
         return false;
      }

      Integer configuredFailoverLevel = queryResult.clusterConfiguredFailoverLevel;

      // A missing HA field counts as a compromise, so the user is warned rather than silently
      // allowed through.
      if (configuredFailoverLevel == null) {
         // Unable to access field, return conservative answer.
         return true;
      }

      Integer currentFailoverLevel = queryResult.clusterCurrentFailoverLevel;

      if (currentFailoverLevel == null) {
         // Unable to access field, return conservative answer.
         return true;
      }

      Integer hostStandbyCount = queryResult.clusterHostsEnteringStandby;

      if (hostStandbyCount == null) {
         // Though it is really unexpected for this value to be null, better safe than sorry.
         return true;
      }

      // Compute the number of hosts that can leave while the cluster still tolerates
      // its configured number of failures.
      int failoverTolerance = currentFailoverLevel - configuredFailoverLevel;

      // The question that needs answering if to know whether the number of hosts
      // to go into standby mode exceeds the number of allowed node failures.
      return hostStandbyCount > failoverTolerance;
   }

   /**
    * Helper method that checks the values in the query result to determine whether DRS is enabled
    * on the selected host's cluster and whether the cluster will remain usable.
    *
    * @param queryResult
    *           a not null query result with attributes initialized
    * @return True if the drs settings on the cluster allow it to use drs.
    */
   private static boolean isDrsEnabled(EnterStandbyQueryObject queryResult) {
      assert queryResult != null;

      Boolean clusterDrsEnabled = queryResult.clusterDrsEnabled;

      // Not a DRS enabled cluster.
      if (clusterDrsEnabled == null || !clusterDrsEnabled) {
         return false;
      }

      Integer numEffectiveHosts = queryResult.clusterNumberOfEffectiveHosts;

      // Unlike the HA check, missing data here yields false, which reports the cluster as not
      // DRS-usable.
      if (numEffectiveHosts == null) {
         // unable to access field, it's a puzzling answer
         return false;
      }

      Integer hostStandbyCount = queryResult.clusterHostsEnteringStandby;

      if (hostStandbyCount == null) {
         // Similar to unable to access field scenario.
         return false;
      }

      // The cluster stays usable only if more effective hosts exist than are leaving. For example,
      // 4 effective hosts with 3 entering standby gives true, and with 4 entering gives false.
      return numEffectiveHosts > hostStandbyCount;
   }

   /**
    * Create a host enter standby data structure from the DM query object.
    *
    * @param queryResult
    *           not null assumed to initialized.
    * @param hostStandbyInfo
    *           the standby info of the host, may be null.
    * @return not null.
    */
   private static HostStandbyValidationResult generateHostStandbyResponseData(
            EnterStandbyQueryObject queryResult,
            HostStandbyInfo hostStandbyInfo) {
      assert queryResult != null;

      HostStandbyValidationResult validationResultData = new HostStandbyValidationResult();
      validationResultData.parentClusterName = queryResult.clusterName;
      validationResultData.hostName = queryResult.hostName;

      // A missing powered-on count or VM list leaves the defaults of the result object.
      if (queryResult.hostVmsPoweredOn != null) {
         validationResultData.vmsPoweredOn = queryResult.hostVmsPoweredOn;
      }

      if (queryResult.vms != null) {
         validationResultData.vmsCount = queryResult.vms.length;
      }

      // Assume not a cluster.
      validationResultData.drsEnabled = false;
      // Hosts outside a cluster report no HA compromise and no DRS.
      validationResultData.highAvailabilityCompromise = false;

      Object clusterRef = queryResult.clusterEntity;

      if (clusterRef != null) { // Cluster check only performed when relevant.
         validationResultData.highAvailabilityCompromise = isHighAvailabilityCompromise(queryResult);

         validationResultData.drsEnabled = isDrsEnabled(queryResult);
      }

      // Missing standby info is treated as an uncertain last exit.
      if (hostStandbyInfo == null) {
         validationResultData.lastStandbyExitUncertain = true;
      } else {
         validationResultData.lastStandbyExitUncertain = !hostStandbyInfo.lastExitSucceeded;
      }

      return validationResultData;
   }

   /**
    * Collect validation data for hosts that enter standby mode and format it into a result
    * data-structure.
    *
    * @param hostRefs
    *           not null.
    * @param dataService
    *           not null.
    * @return not null.
    */
   private static ValidationResult[] processValidateHostEnterStandby(ManagedObjectReference[] hostRefs, DataService dataService)
         throws Exception {

      assert hostRefs != null;
      for (ManagedObjectReference hostRef : hostRefs) {
         assert hostRef != null;
         assert ManagedObjectUtil.isOfType(hostRef, HostSystem.class);
      }

      assert dataService != null;

      // Create a table to translate simple references to managed object references for later
      // lookup.
      Map<String, ManagedObjectReference> hostRefsByUid = new HashMap<String, ManagedObjectReference>(hostRefs.length);

      for (ManagedObjectReference hostRef : hostRefs) {
         // Extract the UID of the host reference
         String hostRefUid = QueryUtil.getReferenceUid(hostRef);
         hostRefsByUid.put(hostRefUid, hostRef);
      }

      // Generate a query to perform for the host query result
      Class<EnterStandbyQueryObject> queryDataModel = EnterStandbyQueryObject.class;

      // Perform the query
      DataFetchCommand fetchService = DataFetchCommandFactory.getDataFetchCommand(dataService);

      Collection<EnterStandbyQueryObject> dataQueryResults = fetchService.execute(queryDataModel, hostRefs);
      List<ValidationResult> validationResults = new ArrayList<ValidationResult>(hostRefs.length);

      // Count number of hosts going to standby per cluster.
      countHostsByCluster(dataQueryResults);

      // Process the collected data
      for (EnterStandbyQueryObject queryResult : dataQueryResults) {
         String hostRefUid = QueryUtil.getReferenceUid(queryResult.provider);
         ManagedObjectReference morHostRef = hostRefsByUid.get(hostRefUid);
         HostStandbyInfo hostStandbyInfo = Util.getHostStandbyInfo(morHostRef);

         HostStandbyValidationResult validationResultData = generateHostStandbyResponseData(queryResult, hostStandbyInfo);

         ValidationResult validationResult = new ValidationResult();
         validationResult.entity = queryResult.provider;
         validationResult.result = validationResultData;

         validationResults.add(validationResult);
      }

      // toArray sizes the array itself. An empty list yields the shared zero-length array.
      return validationResults.toArray(EMPTY_VALIDATION_RESULTS);
   }

   public ValidationResult[] validateOnMultiEntity(ManagedObjectReference[] entities,
            HostStandbySpec spec) {

      // Validate inputs
      if (entities == null) {
         _logger.warn("Null entities passed to validateOnMultiEntity");
         return new ValidationResult[] {};
      }

      if (entities.length == 0) {
         _logger.warn("Empty entities passed to validateOnMultiEntity");
         return new ValidationResult[] {};
      }

      // Process the host enter standby mode validation.
      try {
         for (ManagedObjectReference hostRef : entities) {
            if (hostRef == null) {
               throw new IllegalArgumentException("Null host ref.");
            }

            if (!HostSystem.class.getSimpleName().equals((hostRef.getType()))) {
               throw new IllegalArgumentException("Expecting entity of type host system.");
            }
         }

         if (spec == null) {
            throw new IllegalArgumentException("No host connection details specified.");
         }

         // Only entering standby is validated. Any other op type is reported as an error result.
         if (!spec.standbyOpType.equals(HostStandbySpec.StandbyOpType.enter))
         {
            throw new UnsupportedOperationException("not supported for op type" + spec.standbyOpType);
         }

         return processValidateHostEnterStandby(entities, _dataService);
      } catch (Exception e) {
         _logger.error("Error when host enter standby", e);
         // Any validation failure yields a single error result, whatever the number of entities,
         // and that result carries no entity.
         ValidationResult[] errorResult = {new ValidationResult() };
         errorResult[0].error = MixedUtil.getMethodFault(e);
         return errorResult;
      }
   }

   public OperationResult[] applyOnMultiEntity(ManagedObjectReference[] entities, HostCertificateOpSpec spec) {
      return HostCertificateOpManager.applyCertificateOp(entities, spec);
   }

   private ManagedObjectReference addHostToDatacenter(HostAddSpec spec, ScheduledTaskSpec scheduleSpec)
         throws Exception {
      ManagedObjectReference hostFolderMoref = retrieveRelatedObject(spec.container,
            HOST_FOLDER_PROPERTY_NAME);

      return addHostToFolder(spec, hostFolderMoref, scheduleSpec);
   }

   private ManagedObjectReference addHostToFolder(HostAddSpec spec, ScheduledTaskSpec scheduleSpec)
         throws Exception {
      return addHostToFolder(spec, spec.container, scheduleSpec);
   }

   private ManagedObjectReference addHostToFolder(HostAddSpec spec,
                                                  ManagedObjectReference hostFolderRef,
                                                  ScheduledTaskSpec scheduleSpec)
         throws Exception {

      Folder hostFolder = ManagedObjectUtil.getManagedObject(hostFolderRef);
      ConnectSpec connectSpec = createConnectSpec(spec);

      ManagedObjectReference addHostTask = null;
      if (spec.enableLockDownMode) {
         if (scheduleSpec == null) {
            addHostTask = hostFolder.addStandaloneHostWithAdminDisabled(connectSpec,
                  spec.compResSpec, true, spec.licenseKey);
         } else {
            addHostTask = addStandaloneHostWithAdminDisabledScheduled(connectSpec, spec.compResSpec,
                  true,
                  spec.licenseKey, scheduleSpec, hostFolderRef);
         }
      } else {
         if (scheduleSpec == null) {
            addHostTask = hostFolder.addStandaloneHost(connectSpec, spec.compResSpec, true,
                  spec.licenseKey);
         } else {
            addHostTask = addStandaloneHostScheduled(connectSpec, spec.compResSpec, true,
                  spec.licenseKey, scheduleSpec,
                  hostFolderRef);
         }
      }

      return addHostTask;
   }

   private ManagedObjectReference addHostToCluster(HostAddSpec spec, ScheduledTaskSpec scheduleSpec)
         throws Exception {
      ManagedObjectReference clusterRef = spec.container;
      ClusterComputeResource cluster = ManagedObjectUtil.getManagedObject(clusterRef);
      Boolean clusterHaEnabled = (Boolean) QueryUtil.getProperty(_dataService, clusterRef,
            CLUSTER_HA_ENABLED_PROP_NAME);

      ConnectSpec connectSpec = createConnectSpec(spec);

      ManagedObjectReference rp = null; // this means 'add the host to the root of the cluster'
      // Create a new child resource-pool if the user has provided a name
      if (StringUtils.isNotEmpty(spec.newRpName)) {
         rp = createChildResourcePool(cluster, spec.newRpName);
      }

      ManagedObjectReference addHostTask = null;

      if (spec.enableLockDownMode) {

         if (scheduleSpec == null) {
            addHostTask = cluster.addHostWithAdminDisabled(connectSpec, true, rp, spec.licenseKey);

            // wait for the task, so that a newly created pool can be removed if adding the host fails
            if (clusterHaEnabled || rp != null) {
               TaskInfo taskInfo = null;
               try {
                  taskInfo = _taskMonitor.monitorTask(addHostTask);
               } catch (Exception e) {
                  _logger.error("Error monitoring cluster.addHostWithAdminDisabledtask", e);
               }
               // Only a pool created by this call is removed, and only when the finished task
               // reports an error. If monitoring throws, taskInfo stays null and the new pool is
               // kept even though the add may have failed.
               if (rp != null && taskInfo != null && taskInfo.error != null) {
                  removeEntity(rp);
               }
            }
         } else {
            addHostTask =
                  addHostWithAdminDisabledScheduled(connectSpec, true, rp, spec.licenseKey,
                        scheduleSpec, spec.container);
         }
      } else {
         if (scheduleSpec == null) {
            addHostTask = cluster.addHost(connectSpec, true, rp, spec.licenseKey);

            // wait for the task, so that a newly created pool can be removed if adding the host fails
            if (clusterHaEnabled || rp != null) {
               TaskInfo taskInfo = null;
               try {
                  taskInfo = _taskMonitor.monitorTask(addHostTask);
               } catch (Exception e) {
                  _logger.error("Error monitoring cluster.addHost task", e);
               }
               // Same cleanup rule as the lockdown branch. The pool is removed only when the task
               // finished with an error, not when monitoring itself failed.
               if (rp != null && taskInfo != null && taskInfo.error != null) {
                  removeEntity(rp);
               }
            }
         } else {
            addHostTask =
                  addHostScheduled(connectSpec, true, rp, spec.licenseKey, scheduleSpec,
                        spec.container);
         }
      }

      return addHostTask;
   }

   /**
    * Check EVC compatibility before adding host to EVC enabled cluster
    *
    * @return the EVC errors, or null if there are none or the container is not an EVC cluster
    */
   private String checkAddHostToCluster(ManagedObjectReference container, HostConnectionSpec spec)
         throws Exception {
      // Only cluster containers with an EVC mode set get the check. Everything else passes with
      // null.
      if (!container.getType().equals(ClusterComputeResource.class.getSimpleName())) {
         return null;
      }

      ClusterComputeResource cluster = ManagedObjectUtil.getManagedObject(container);

      if (((ClusterComputeResource.Summary) cluster.getSummary()).currentEVCModeKey == null) {
         return null;
      }

      ConnectSpec connectSpec = createConnectSpec(spec);
      return checkAddHostViaEvcManager(cluster, connectSpec);
   }

   /**
    * EVC compatibility check before host is added to EVC cluster
    *
    * @return the EVC errors, or null if there are none
    */
   private String checkAddHostViaEvcManager(ClusterComputeResource cluster,
                                            ConnectSpec connectSpec) throws Exception {
      EVCManager evcManager = ManagedObjectUtil.getManagedObject(cluster.evcManager());
      // The check runs as a server task. Its result is read from the returned task info.
      ManagedObjectReference checkAddHostTask = evcManager.checkAddHostEvc(connectSpec);

      TaskInfo checkAddHostTaskInfo = _taskMonitor.monitorTask(checkAddHostTask);

      // A failed check task returns its fault message as the EVC error instead of throwing.
      if (checkAddHostTaskInfo.error != null) {
         return checkAddHostTaskInfo.error.getMessage();
      }

      EVCManager.CheckResult[] result = (EVCManager.CheckResult[]) checkAddHostTaskInfo.result;

      if (!ArrayUtils.isEmpty(result)) {
         StringBuffer errors = new StringBuffer();

         for (EVCManager.CheckResult checkResult : result) {
            // Messages are separated by newlines with none trailing. For example, two results give
            // "m1\nm2".
            if (StringUtils.isNotEmpty(errors.toString())) {
               errors.append("\n");
            }

            errors.append(checkResult.error.getMessage());
         }

         return errors.toString();
      }
      return null;
   }

   /**
    * Creates a new child resource-pool for the cluster.
    *
    * @param cluster
    *           the cluster whose root resource pool gets the new child
    * @param rpName
    *           the name of the new resource pool
    */
   private ManagedObjectReference createChildResourcePool(ClusterComputeResource cluster,
                                                          String rpName) throws Exception {
      ManagedObjectReference rpMoref = retrieveRelatedObject(cluster._getRef(),
            RESOURCE_POOL_PROPERTY_NAME);

      // The new pool is created under the cluster's root pool, found through its "resourcePool"
      // property.
      ResourcePool rootRp = ManagedObjectUtil.getManagedObject(rpMoref);

      ResourceConfigSpec rpSpec = RpUtil.createChildResourcePoolSpec();

      return rootRp.createResourcePool(rpName, rpSpec);
   }

   /**
    * Retrieves the data center that contains the target for the add operation. This could either be
    * the same target, or a parent of the target
    *
    * @param container
    *           the target of the add operation
    */
   private Datacenter retrieveDc(ManagedObjectReference container) throws Exception {
      ManagedObjectReference dcMoref = null;
      // A datacenter container is its own datacenter. Any other container is resolved through its
      // "dc" property.
      if (container.getType().equals(Datacenter.class.getSimpleName())) {
         dcMoref = container;
      } else {
         dcMoref = retrieveRelatedObject(container, DC_PROPERTY_NAME);
      }

      return ManagedObjectUtil.getManagedObject(dcMoref);
   }

   /**
    * Finds the object that relates to a specified object via a specified property.
    *
    * @param serverObject
    *           The object we want to find related object for
    * @param property
    *           The property path that contains the related object
    * @return The related object
    * @throws Exception
    *           if the related object cannot be found
    */
   private ManagedObjectReference retrieveRelatedObject(ManagedObjectReference serverObject,
                                                        String property) throws Exception {
      ManagedObjectReference relatedObject =
            (ManagedObjectReference) QueryUtil.getProperty(_dataService, serverObject, property);

      // A null property value becomes an exception, so callers never receive null.
      if (relatedObject == null) {
         throw new Exception(String.format("Failed to retrieve %1s for %2s", property,
               serverObject.toString()));
      }

      return relatedObject;
   }

   /**
    * Creates a ConnectSpec for the AddHost operation based on Selected Host data and user input
    *
    * @param hostAddSpec
    *           The POJO representing the host to be added with all the required settings
    * @return The ConnectSpec to be used as a parameter for the VMOMI call
    */
   private ConnectSpec createConnectSpec(HostAddSpec hostAddSpec) throws Exception {
      ConnectSpec connectSpec = new ConnectSpec();
      connectSpec.hostName = hostAddSpec.hostName;

      // -1 means no port was given, so the ConnectSpec port is left unset.
      if (hostAddSpec.hostPort != -1) {
         connectSpec.port = hostAddSpec.hostPort;
      }

      connectSpec.userName = hostAddSpec.userName;

      connectSpec.password =
            StringUtils.isEmpty(hostAddSpec.password) ? "" : hostAddSpec.password;

      connectSpec.sslThumbprint = hostAddSpec.sslThumbprint;

      connectSpec.vmFolder = hostAddSpec.vmFolder;

      // Both ConnectSpec builders set force, so the add and the EVC check use the same setting.
      connectSpec.force = true;

      // This queries the host over the network on every add. A failure here aborts the add, and
      // lockdown mode is sent only when the host reports host access manager support.
      if (isHostAccessManagerSupported(hostAddSpec)) {
         connectSpec.lockdownMode = hostAddSpec.lockdownMode;
      }

      // A gateway spec is attached only when a hypervisor type is given. The token goes with it
      // unchanged.
      if (StringUtils.isNotEmpty(hostAddSpec.hypervisorType)) {
         connectSpec.setHostGateway(createGatewaySpec(hostAddSpec.hypervisorType,
               hostAddSpec.trustVerificationToken));
      }
      return connectSpec;
   }

   /**
    * Creates a ConnectSpec from the host connection details.
    *
    * @param hostConnectionSpec
    *           The connection details of the host
    * @return The ConnectSpec to be used as a parameter for the VMOMI call
    */
   private static ConnectSpec createConnectSpec(HostConnectionSpec hostConnectionSpec) {
      ConnectSpec connectSpec = new ConnectSpec();
      connectSpec.hostName = hostConnectionSpec.hostName;

      // -1 means no port was given, as in the add variant.
      if (hostConnectionSpec.hostPort != -1) {
         connectSpec.port = hostConnectionSpec.hostPort;
      }

      connectSpec.userName = hostConnectionSpec.userName;

      connectSpec.password =
            StringUtils.isEmpty(hostConnectionSpec.password) ? "" : hostConnectionSpec.password;

      connectSpec.sslThumbprint = hostConnectionSpec.sslThumbprint;

      connectSpec.force = true;

      if (StringUtils.isNotEmpty(hostConnectionSpec.hypervisorType)) {
         connectSpec.setHostGateway(createGatewaySpec(hostConnectionSpec.hypervisorType,
               hostConnectionSpec.trustVerificationToken));
      }
      return connectSpec;
   }

   private static GatewaySpec createGatewaySpec(String hypervisorType, String trustVerificationToken) {
      GatewaySpec gatewaySpec = new GatewaySpec();
      gatewaySpec.setGatewayType(hypervisorType);
      gatewaySpec.setTrustVerificationToken(trustVerificationToken);
      return gatewaySpec;
   }

   private void applyComputeResourceReconfigure(String type, ComputeResource cr,
                                                OperationResult opResult) throws Exception {
      ComputeResource.ConfigSpec spec = new ComputeResource.ConfigSpec();
      spec.vmSwapPlacement = type;
      opResult.task = cr.reconfigureEx(spec, true);
   }

   public OperationResult addDeferred(HostAddSpec hostAddSpec, ScheduledTaskSpec scheduleSpec) {
      OperationResult result = new OperationResult();
      try {
         // processAdd reports its own errors in the returned result.
         result = processAdd(hostAddSpec, scheduleSpec);
      } catch (Exception ex) {
         _logger.error("Exception in addDeferred:" + ex.getMessage());
         result.error = MixedUtil.getMethodFault(ex);
      }
      return result;
   }

   // **********
   // Scheduling Helpers
   // ***********

   /**
    * Creates a new host addition scheduled task, or updates the existing one, and returns its MoRef.
    *
    * @param methodName
    *           the VC method to schedule
    * @param vcMethodArgs
    *           the arguments of the VC method
    * @param scheduleSpec
    *           the schedule of the task
    * @param hostContainer
    *           the entity the new scheduled task is created on
    */
   private ManagedObjectReference createAddHostScheduledTask(String methodName,
                                                             Object[] vcMethodArgs,
                                                             ScheduledTaskSpec scheduleSpec,
                                                             ManagedObjectReference hostContainer)
         throws Exception {

      // Create the scheduled task
      com.vmware.vim.binding.vim.scheduler.ScheduledTaskSpec vcTaskSpec =
            SchedulingUtil.newVcScheduledTaskSpec(scheduleSpec);

      // Create the action to execute
      vcTaskSpec.action = SchedulingUtil.newMethodAction(methodName, vcMethodArgs);

      ManagedObjectReference taskRef = null;

      // An existing scheduled task is updated in place, and hostContainer is then ignored. Only a new
      // task is created on hostContainer.
      if (scheduleSpec.scheduledTask != null) {
         // Edit existing scheduled task
         taskRef = SchedulingUtil.updateVcScheduledTask(scheduleSpec, vcTaskSpec);
      } else {
         // Create new scheduled task
         taskRef = SchedulingUtil.createVcScheduledTask(_dataService, hostContainer, vcTaskSpec);
      }

      return taskRef;
   }

   /**
    * Return the MoRef of an AddHost scheduled task.
    */
   private ManagedObjectReference addHostScheduled(ConnectSpec spec,
                                                   boolean asConnected,
                                                   ManagedObjectReference rp,
                                                   String licenseKey,
                                                   ScheduledTaskSpec scheduleSpec,
                                                   ManagedObjectReference hostContainer)
         throws Exception {
      // Arguments are passed by position to the named server method, so their order must match its
      // parameter list.
      Object[] vcMethodArgs = new Object[] {
            spec, asConnected, rp, licenseKey
      };

      return createAddHostScheduledTask("AddHost_Task", vcMethodArgs, scheduleSpec, hostContainer);
   }

   /**
    * Return the MoRef of an AddHostWithAdminDisabled scheduled task.
    */
   private ManagedObjectReference addHostWithAdminDisabledScheduled(ConnectSpec spec,
                                                                    boolean asConnected,
                                                                    ManagedObjectReference rp,
                                                                    String licenseKey,
                                                                    ScheduledTaskSpec scheduleSpec,
                                                                    ManagedObjectReference hostContainer)
         throws Exception {

      Object[] vcMethodArgs = new Object[] {
            spec, asConnected, rp, licenseKey
      };

      return createAddHostScheduledTask("AddHostWithAdminDisabled_Task", vcMethodArgs,
            scheduleSpec,
            hostContainer);
   }

   /**
    * Remove an entity using ManagedObjectReference
    */
   private void removeEntity(ManagedObjectReference moRef) {
      // Removal is best-effort. Errors are logged and never thrown, so the caller's original
      // failure stays what is reported.
      OperationResult result = _mutationService.remove(moRef, null);

      if (result.error != null) {
         // no task started, result.error has the info
         _logger.error("Error when removing entity, no task started.");
         return;
      }

      // The remove task is monitored so that its failure reaches the log.
      ManagedObjectReference removeEntityTaskRef = (ManagedObjectReference) result.task;
      try {
         TaskInfo removeEntityTaskInfo = _taskMonitor.monitorTask(removeEntityTaskRef);
         if (removeEntityTaskInfo.error != null) {
            _logger.error("Error when removing entity", removeEntityTaskInfo.error);
         }
      } catch (Exception ex) {
         _logger.error("Error when removing entity", ex);
      }
   }

   /**
    * Return the MoRef of an AddStandaloneHost scheduled task.
    */
   private ManagedObjectReference addStandaloneHostScheduled(ConnectSpec spec,
                                                             ComputeResource.ConfigSpec compResSpec,
                                                             boolean addConnected,
                                                             String licenseKey,
                                                             ScheduledTaskSpec scheduleSpec,
                                                             ManagedObjectReference hostContainer)
         throws Exception {
      Object[] vcMethodArgs = new Object[] {
            spec, compResSpec, addConnected, licenseKey
      };

      return createAddHostScheduledTask("AddStandaloneHost_Task", vcMethodArgs, scheduleSpec,
            hostContainer);
   }

   /**
    * Return the MoRef of an AddStandaloneHostWithAdminDisabled scheduled task.
    */
   private ManagedObjectReference addStandaloneHostWithAdminDisabledScheduled(ConnectSpec spec,
                                                                              ComputeResource.ConfigSpec compResSpec,
                                                                              boolean addConnected,
                                                                              String licenseKey,
                                                                              ScheduledTaskSpec scheduleSpec,
                                                                              ManagedObjectReference hostContainer)
         throws Exception {

      // The standalone variants take the compute resource spec second, unlike the cluster
      // variants, which take the resource pool third.
      Object[] vcMethodArgs = new Object[] {
            spec, compResSpec, addConnected, licenseKey
      };

      return createAddHostScheduledTask("AddStandaloneHostWithAdminDisabled_Task",
            vcMethodArgs, scheduleSpec, hostContainer);
   }

   private boolean isEsx60OrHigher(HostConnectionSpec spec, Datacenter dc, String thumbprint) {
      boolean result = false;

      try {
         ConnectInfo connectInfo =
               queryConnectionInfoViaSpec(dc, spec.hostName, spec.hostPort, spec.userName,
                     StringUtils.isEmpty(spec.password) ? "" : spec.password,
                     thumbprint, null, null);
         // The version is compared against "6.0". Any failure in the query or compare leaves the
         // result false.
         result = Util.isEsxVersionEqualOrHigher(connectInfo.host.config.product.version,
               HOST_VERSION_SUPPORTING_VMCA);
      } catch (Exception e) {
         _logger.error("Error when getting host connection information", e);
      }

      return result;
   }

   private boolean isHostAccessManagerSupported(HostAddSpec spec) throws Exception {
      Datacenter dc = retrieveDc(spec.container);

      ConnectInfo connectInfo;
      if (StringUtils.isNotEmpty(spec.hypervisorType)) {
         connectInfo = queryConnectionInfoViaSpec(dc, spec.hostName, spec.hostPort,
               spec.userName, spec.password, spec.sslThumbprint, spec.hypervisorType,
               spec.trustVerificationToken);
      } else {
         connectInfo = queryConnectionInfoViaSpec(dc, spec.hostName, spec.hostPort,
               spec.userName,
               StringUtils.isEmpty(spec.password) ? "" : spec.password,
               spec.sslThumbprint, null, null);
      }

      // A missing connect info or capability counts as unsupported, so lockdown mode is left
      // unset.
      return connectInfo != null && connectInfo.capability != null
            && connectInfo.capability.hostAccessManagerSupported;
   }

   /**
    * Method wraps Datacenter.queryConnectionInfoViaSpec(...) API method
    */
   private ConnectInfo queryConnectionInfoViaSpec(Datacenter dc,
                                                  String hostName,
                                                  Integer port,
                                                  String userName,
                                                  String password,
                                                  String sslThumbprint,
                                                  String hypervisorType,
                                                  String trustVerificationToken)
         throws InvalidLogin, HostConnectFault {
      ConnectSpec connectSpec = new ConnectSpec();
      connectSpec.hostName = hostName;
      // Unlike the createConnectSpec variants, the port is copied as given, with no -1 check.
      connectSpec.port = port;
      connectSpec.userName = userName;
      // Every caller's password goes through here, so null and empty both become "".
      connectSpec.password = StringUtils.isEmpty(password) ? "" : password;
      connectSpec.sslThumbprint = sslThumbprint;
      if (StringUtils.isNotEmpty(hypervisorType)) {
         connectSpec.setHostGateway(createGatewaySpec(hypervisorType, trustVerificationToken));
      }

      return dc.queryConnectionInfoViaSpec(connectSpec);
   }

   private void logConnectionFault(HostConnectionSpec spec, MethodFault fault) {
      // The password is not included in the log line.
      String hostInfo = spec.hostName + ":" + spec.hostPort + ", thumbprint: " + spec.sslThumbprint
            + ", username: " + spec.userName;
      // This fault is thrown on the first connection attempt to a new host, which is normal
      _logger.info("Host connection fault thrown for: " + hostInfo
            + "\nThis is OK on the first connection attempt.\n", fault);
   }
}
