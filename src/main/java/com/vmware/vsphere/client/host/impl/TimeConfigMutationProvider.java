/*
 * Applies a requested time configuration to a host. apply looks up the host's service, firewall
 * and date-time subsystems, updates the NTP service policy and pushes the date-time config. It
 * then either turns the NTP client on (firewall rulesets first, then an optional start, stop or
 * restart) or sets the host clock and turns the client off. Failures are logged and returned in
 * the OperationResult's error field instead of being thrown. The two date-time helpers do nothing
 * when the host has no date-time system.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.fault.HostConfigFault;
import com.vmware.vim.binding.vim.fault.InvalidState;
import com.vmware.vim.binding.vim.fault.NotFound;
import com.vmware.vim.binding.vim.host.ConfigManager;
import com.vmware.vim.binding.vim.host.DateTimeSystem;
import com.vmware.vim.binding.vim.host.FirewallInfo;
import com.vmware.vim.binding.vim.host.FirewallSystem;
import com.vmware.vim.binding.vim.host.Ruleset;
import com.vmware.vim.binding.vim.host.Service;
import com.vmware.vim.binding.vim.host.ServiceInfo;
import com.vmware.vim.binding.vim.host.ServiceSystem;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.util.i18n.ResourceUtil;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vsphere.client.host.config.TimeConfigSpec;
import com.vmware.vsphere.client.host.util.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Mutation provider responsible for the time configuration of a host. Performs
 * all necessary mutations the time configuration.
 */
public class TimeConfigMutationProvider implements MutationProvider {

   private static final Log _logger = LogFactory.getLog(TimeConfigMutationProvider.class);

   private final static String RESOURCE_BUNDLE_NAME = "hostservice";

   /**
    * Compared with service keys ignoring case, so it must equal the whole key.
    */
   private final static String NTP_SERVICE_KEY = "ntpd";
   /**
    * Matched as a substring of the lowercased ruleset key, so a key such as "NTPClient" also
    * matches.
    */
   private final static String NTP_RULESET_KEY = "ntp";

   /**
    * Always returns a result whose entity is targetMor; callers detect failure through
    * result.error.
    */
   public OperationResult apply(ManagedObjectReference targetMor, TimeConfigSpec timeConfigSpec) {

      OperationResult result = new OperationResult();
      result.entity = targetMor;

      // A null spec is reported before the host is contacted, so nothing is changed.
      if (timeConfigSpec == null) {
         String nullTimeConfigSpecMsg = ResourceUtil.getString(RESOURCE_BUNDLE_NAME,
                  "error.nullTimeConfigSpec", this.getClass().getClassLoader());
         result.error = new IllegalArgumentException(nullTimeConfigSpecMsg);
         return result;
      }

      try {
         ConfigManager configManager = Util.getHostConfigManager(targetMor);
         ServiceSystem serviceSystem = ManagedObjectUtil
                  .getManagedObject(configManager.getServiceSystem());

         // In the below methods should be provided valid objects(Service, FirewallSystem
         // and DateTimeSystem) to perform necessary service and date time operations on these objects.
         Service ntpService = getNtpService(serviceSystem);

         // The NTP service lookup above throws if the host has no "ntpd" service. That lookup and
         // this firewall check both fail before any host change is made.
         FirewallSystem firewallSystem = null;
         if (configManager.getFirewallSystem() != null) {
            firewallSystem = ManagedObjectUtil
                     .getManagedObject(configManager.getFirewallSystem());
         } else {
            String nullFirewallMsg = ResourceUtil.getString(RESOURCE_BUNDLE_NAME,
                     "error.nullFirewall", this.getClass().getClassLoader());
            throw new NullPointerException(nullFirewallMsg);
         }

         // Unlike the firewall, a missing date-time system is tolerated: the config and clock
         // updates are skipped, but the NTP firewall and service steps still run.
         DateTimeSystem dateTimeSystem = null;
         if (configManager.getDateTimeSystem() != null) {
            dateTimeSystem = ManagedObjectUtil.getManagedObject(configManager
                     .getDateTimeSystem());
         }

         // 1. Change NTP service policy
         if (timeConfigSpec.serviceId != null && timeConfigSpec.servicePolicy != null) {
            // Runs only when both id and policy are given; the policy is sent as its toString
            // value.
            serviceSystem.updatePolicy(timeConfigSpec.serviceId,
                     timeConfigSpec.servicePolicy.toString());
         }

         // 2. Update time zone and list of NTP servers
         updateNtpServerListAndTimeZone(timeConfigSpec, dateTimeSystem);
         // 3. Enable/Disable NTP client
         // 3.1 Enable NTP client.
         if (timeConfigSpec.enableNtpClient) {
            // Execution sequence is important (NTP client should be enable and after
            // that the specified action should be executed).
            enableNtpService(true, firewallSystem, ntpService);
            // The action is honoured only on the enable path; when the client is being disabled it
            // is ignored.
            if (timeConfigSpec.action != null) {
               changeNtpServiceState(timeConfigSpec.serviceId, timeConfigSpec.action,
                        serviceSystem);
            }
            // 3.2 Disable NTP client
         } else {
            // Execution sequence is important (first time of the host and then
            // disable the NTP client).
            updateDateTime(timeConfigSpec, dateTimeSystem);
            // The clock is set first, while the NTP client is still in its current state, and only
            // then is the client disabled.
            enableNtpService(false, firewallSystem, ntpService);
         }
      } catch (Exception ex) {
         _logger.error("Time configuration failed", ex);
         // Steps that succeeded before the exception are not undone, so the host can be left
         // partly updated.
         result.error = MixedUtil.getMethodFault(ex);
      }
      return result;
   }

   private static void updateDateTime(TimeConfigSpec timeConfig, DateTimeSystem dateTimeSystem)
            throws Exception {
      if (timeConfig == null || dateTimeSystem == null) {
         return;
      }

      // The calendar uses the JVM default time zone; setTime keeps the same instant, so the zone
      // affects only the calendar's fields.
      Calendar greg = GregorianCalendar.getInstance();
      greg.setTime(timeConfig.targetTime);

      dateTimeSystem.updateDateTime(greg);
   }

   private static void updateNtpServerListAndTimeZone(TimeConfigSpec timeConfig,
            DateTimeSystem dateTimeSystem) throws Exception {
      if (timeConfig == null || dateTimeSystem == null) {
         return;
      }

      dateTimeSystem.updateConfig(timeConfig.dateTimeConfig);
   }

   private static void enableNtpService(boolean ntpClientShouldBeEnabled,
            FirewallSystem firewallSystem, Service ntpService) throws Exception {
      // The service's running flag is only a fallback. The first firewall ruleset whose key
      // contains "ntp" overrides it, for example running=true but ruleset enabled=false counts as
      // disabled.
      Boolean ntpClientIsAlreadyEnabled = ntpService.running; // Default value of the NTP client
      FirewallInfo firewallInfo = firewallSystem.getFirewallInfo();

      // Check if the NTP client is actually enabled.
      if (firewallInfo != null) {
         for (int i = 0; i < firewallInfo.ruleset.length; i++) {
            Ruleset ruleSet = firewallInfo.ruleset[i];
            if (ruleSet.key.toLowerCase().contains(NTP_RULESET_KEY)) {
               ntpClientIsAlreadyEnabled = ruleSet.enabled;
               break;
            }
         }
      }

      // Not necessary to enable or disable NTP service, if it's already in the desired state.
      if (ntpClientShouldBeEnabled == ntpClientIsAlreadyEnabled.booleanValue()) {
         return;
      }

      // Every ruleset listed by the service is switched, not only the one checked above.
      for (int i = 0; i < ntpService.ruleset.length; i++) {
         String rule = ntpService.ruleset[i];
         if (ntpClientShouldBeEnabled) {
            firewallSystem.enableRuleset(rule);
         } else {
            firewallSystem.disableRuleset(rule);
         }
      }
   }

   private static Service getNtpService(ServiceSystem serviceSystem) throws Exception {
      Service service = null;
      ServiceInfo info = serviceSystem.getServiceInfo();
      // The first service whose key matches wins; later duplicates are ignored.
      for (int i = 0; i < info.service.length; i++) {
         Service s = info.service[i];

         if (s.key.equalsIgnoreCase(NTP_SERVICE_KEY)) {
            service = s;
            break;
         }
      }

      if (service == null) {
         String errorMsg = ResourceUtil.getString(RESOURCE_BUNDLE_NAME,
                  "error.timeConfigNtpServiceIsNull",
                  TimeConfigMutationProvider.class.getClassLoader());
         throw new Exception(errorMsg);
      }

      return service;
   }

   private static void changeNtpServiceState(String serviceId, TimeConfigSpec.Action action,
            ServiceSystem serviceSystem) throws InvalidState, NotFound, HostConfigFault {
      // Any action other than start, stop or restart leaves the service as it is.
      if (action == TimeConfigSpec.Action.start) {
         serviceSystem.start(serviceId);
      } else if (action == TimeConfigSpec.Action.stop) {
         serviceSystem.stop(serviceId);
      } else if (action == TimeConfigSpec.Action.restart) {
         serviceSystem.restart(serviceId);
      }
   }
}
