/*
 * On each new user session, asks the lookup service for registrations whose endpoint type is
 * "com.vmware.gateway" and stores in the session, under "com.vmware.mhm", whether any of them
 * reports the product "com.vmware.mhm". The query runs again at every session start with no
 * caching, and session end does nothing.
 */
package com.vmware.vsphere.client.host;

import com.vmware.vim.binding.lookup.ServiceRegistration.EndpointType;
import com.vmware.vim.binding.lookup.ServiceRegistration.Filter;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;
import com.vmware.vise.security.UserSessionListener;
import com.vmware.vise.util.ArrayUtil;
import com.vmware.vise.util.session.SessionUtil;
import com.vmware.vise.vim.lookup.LookupService;

import java.util.Locale;

import javax.servlet.http.HttpSessionEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserSessionListenerImpl implements UserSessionListener {
   private final static Log _logger = LogFactory
         .getLog(UserSessionListenerImpl.class);

   /**
    * Held for the listener's lifetime and queried once per session start.
    */
   private final LookupService _lookupService;

   public UserSessionListenerImpl(LookupService lookupService) {
      this._lookupService = lookupService;
   }

   /**
    * The flag is computed before setData runs, so a runtime failure in the lookup propagates out
    * and no flag is stored.
    */
   @Override
   public void sessionStarted(HttpSessionEvent httpSessionEvent, Locale locale)
         throws Exception {
      // If a vsphere session is established then set the boolean flag for MHM
      // service into the current session.
      SessionUtil.setData("com.vmware.mhm",
            validateMhmServiceInstalled());
   }

   /**
    * Nothing is cleared here; the stored flag lives as long as the session data.
    */
   @Override
   public void sessionEnded(HttpSessionEvent httpSessionEvent) throws Exception {

   }

   private boolean validateMhmServiceInstalled() {
      EndpointType ep = new EndpointType();
      ep.setType("com.vmware.gateway");
      Filter filter = new Filter();
      filter.setEndpointType(ep);
      Info[] info = _lookupService.getServiceRegistrationInfos(filter);

      boolean mhmHostAgentInstalled = false;
      // A null or empty result skips the scan and leaves the flag false.
      if (!ArrayUtil.isNullOrEmpty(info)) {
         for (Info infoEntry : info) {
            String key = infoEntry.getServiceType().getProduct();
            // The scan stops at the first match, so duplicate registrations still log once.
            if ("com.vmware.mhm".equals(key)) {
               mhmHostAgentInstalled = true;
               _logger.info("Multi-Hypervisor Manager service installed");
               break;
            }
         }
      }
      // The not-installed message is logged only after the whole list has been checked.
      if (!mhmHostAgentInstalled) {
         _logger.info("Multi-Hypervisor Manager service NOT installed");
      }

      return mhmHostAgentInstalled;
   }

}
