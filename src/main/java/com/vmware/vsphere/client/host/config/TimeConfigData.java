/*
 * Read-only view of a host's time settings that turns raw host data into display strings. Four
 * transient fields are filled from the property paths named in their @Property annotations, and
 * the public getters derive text from them on each call. The NTP service is found by exact key in
 * the service list, and the NTP firewall rule by substring of its key. Status values come back as
 * localized strings, and every getter tolerates missing data instead of failing.
 */
package com.vmware.vsphere.client.host.config;

import com.vmware.cis.data.api.binding.IdentifiableQueryBinding;
import com.vmware.cis.data.model.Property;
import com.vmware.cis.data.model.QueryBinding;
import com.vmware.vim.binding.vim.host.DateTimeInfo;
import com.vmware.vim.binding.vim.host.FirewallInfo;
import com.vmware.vim.binding.vim.host.Ruleset;
import com.vmware.vim.binding.vim.host.Service;
import com.vmware.vim.binding.vim.host.ServiceInfo;
import com.vmware.vsphere.client.host.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;

@QueryBinding("HostSystem")
public class TimeConfigData extends IdentifiableQueryBinding
{
   private static final String SERVER_LIST_SEPARATOR = ", ";

   private static final String NTP_SERVICE_KEY  = "ntpd";
   private static final String NTP_CLIENT_KEY   = "ntpClient";

   private static final String NTP_STATUS_ENABLED  = "timeConfig.ntpStatusEnabled";
   private static final String NTP_STATUS_DISABLED = "timeConfig.ntpStatusDisabled";

   private static final String NTP_SERVICE_STATUS_NOT_FOUND = "timeConfig.ntpServiceStatusNotFound";
   private static final String NTP_SERVICE_STATUS_STOPPED   = "timeConfig.ntpServiceStatusStopped";
   private static final String NTP_SERVICE_STATUS_RUNNING   = "timeConfig.ntpServiceStatusRunning";

   private static final String DATE_TIME_NA = "timeConfig.dateAndTime.NA";

   private static final String SHORT_DATE_FORMAT = "MM/dd/yyyy hh:mm aa";

   @Property("HostSystem/config/dateTimeInfo")
   public transient DateTimeInfo config;

   @Property("HostSystem/config/service")
   public transient ServiceInfo services;

   @Property("HostSystem/config/firewall")
   public transient FirewallInfo firewallInfo;

   @Property("HostSystem/currentTimeOnHost")
   public transient GregorianCalendar currentTime;

   private Service getNtpService()
   {
      // Either level of the service info may be absent, and both cases count as no NTP service.
      if (services == null || services.service == null) {
         return null;
      }

      // The first service whose key equals the NTP key exactly wins, so duplicates after it are
      // ignored.
      for (Service s : services.service) {
         if (NTP_SERVICE_KEY.equals(s.key)) {
            return s;
         }
      }
      return null;
   }

   private Ruleset getNtpRuleset()
   {
      if (firewallInfo == null || firewallInfo.ruleset == null) {
         return null;
      }

      for (Ruleset rs : firewallInfo.ruleset) {
         // A substring match, so any ruleset key containing the client key qualifies, and the
         // first one in firewall order is used.
         if (rs.key != null && rs.key.indexOf(NTP_CLIENT_KEY) > -1) {
            return rs;
         }
      }
      return null;
   }

   public String getNtpServiceStatus()
   {
      Service ntpService = getNtpService();

      // Three outcomes: a missing service reads as not found, otherwise the running flag picks
      // running or stopped.
      if (ntpService == null) {
         return Util.getLocalizedString(NTP_SERVICE_STATUS_NOT_FOUND);

      } else if (ntpService.running) {
         return Util.getLocalizedString(NTP_SERVICE_STATUS_RUNNING);

      } else {
         return Util.getLocalizedString(NTP_SERVICE_STATUS_STOPPED);
      }
   }

   public String getNtpClientStatus()
   {
      Ruleset rs = getNtpRuleset();

      // An absent ruleset is reported the same way as a disabled one, so the caller cannot tell
      // the two apart.
      if (rs == null) {
         return Util.getLocalizedString(NTP_STATUS_DISABLED);

      } else if (rs.enabled) {
         return Util.getLocalizedString(NTP_STATUS_ENABLED);

      } else {
         return Util.getLocalizedString(NTP_STATUS_DISABLED);
      }
   }

   public String getNtpServers()
   {
      // The servers are joined with a comma and a space, so servers a and b give "a, b".
      if (config != null && config.ntpConfig != null && config.ntpConfig.server != null) {
         return StringUtils.join(config.ntpConfig.server, SERVER_LIST_SEPARATOR);
      }

      // An empty string, not the not-available label, when no servers are configured.
      return "";
   }

   public String getDateTime()
   {
      if (currentTime == null) {
         return Util.getLocalizedString(DATE_TIME_NA);
      }

      // The pattern gives a 12-hour clock with an AM/PM marker. This constructor uses the JVM's
      // default locale and time zone, not the host's. A fresh formatter per call avoids sharing a
      // SimpleDateFormat, which is not thread-safe.
      DateFormat dateFormat = new SimpleDateFormat(SHORT_DATE_FORMAT);
      return dateFormat.format(currentTime.getTime());
   }
}
