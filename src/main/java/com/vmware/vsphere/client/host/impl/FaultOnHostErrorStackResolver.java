/*
 * Turns a per-host fault from a bulk distributed switch operation into an error stack tied to that
 * host. resolve converts the inner fault through the error report service, then sets the host
 * reference, the entity description and the host's name on the stack. The name comes from a
 * separate data service query for the host's name property, which yields null when the query fails
 * or finds nothing. Objects of any other type resolve to null.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.fault.DvsOperationBulkFault;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.vim.commons.vcservice.VcService;
import com.vmware.vsphere.client.common.error.ErrorReportService;
import com.vmware.vsphere.client.common.error.ErrorStack;
import com.vmware.vsphere.client.common.error.ErrorStackResolver;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Error stack resolver for FaultOnHost faults
 */
public class FaultOnHostErrorStackResolver implements ErrorStackResolver {

   private static final Log _logger = LogFactory.getLog(FaultOnHostErrorStackResolver.class);
   /**
    * The one fault class name this resolver reports as handled.
    */
   private static String[] _typeNames = new String[] {
       DvsOperationBulkFault.FaultOnHost.class.getName()
   };
   private ErrorReportService _errorReportService;
   private DataService _ds;

   public FaultOnHostErrorStackResolver(ErrorReportService errorReportService, DataService ds) {
      _errorReportService = errorReportService;
      _ds = ds;
   }

   /*
    * @see com.vmware.vsphere.client.common.error.ErrorStackResolver#getHandledTypeNames()
    */
   public String[] getHandledTypeNames() {
      return _typeNames;
   }

   /*
    * @see com.vmware.vsphere.client.common.error.ErrorStackResolver#resolve(com.vmware.vise.vim.commons.vcservice.VcService, java.lang.Object)
    */
   public ErrorStack resolve(VcService s, Object obj) {
      // Anything other than a FaultOnHost returns null.
      if (obj instanceof DvsOperationBulkFault.FaultOnHost) {
         DvsOperationBulkFault.FaultOnHost faultOnHost = (DvsOperationBulkFault.FaultOnHost) obj;
         // The inner fault builds the stack first, then its entity fields are replaced with the
         // host's.
         ErrorStack errorStack = _errorReportService.toErrorStack(s, faultOnHost.fault);
         errorStack.entity = faultOnHost.host;
         errorStack.entityDescription = "Host";
         // May be null when the name lookup fails, leaving the stack without a host name.
         errorStack.entityName = getName(_ds, faultOnHost.host);
         // don't set the details ID here
         return errorStack;
      }
      return null;
   }
   
   private static String getName(DataService ds, ManagedObjectReference moRef)
   {
      QuerySpec query = QueryUtil.buildQuerySpec(moRef, new String[]{"name"});
      ResultSet result = null;
      try
      {
         // A query failure is only logged; result stays null and the method returns null.
         result = QueryUtil.getData (ds, query);
      }catch (Exception exp)
      {
         _logger.error(exp);
      }
      // No matching item means no name, so null is returned.
      if (result == null || result.items.length == 0)
      {
         return null;
      }
      // Only name was requested, so the first property of the first item holds it.
      Object resultItem = result.items[0].properties[0].value;
      // A non-string name value yields null instead of a cast failure.
      return resultItem instanceof String ? (String) resultItem : null;
   }
}
