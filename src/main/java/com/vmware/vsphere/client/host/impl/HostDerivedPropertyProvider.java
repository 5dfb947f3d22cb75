/*
 * Supplies computed properties for HostSystem objects, each built from one raw host property. Each
 * static CompleteDerivedPropertyInfo pairs a derived property name with the source property it
 * needs and a computation that turns the fetched source values into the result.
 * getDerivedPropertyInfos hands all four to the base class, and getType ties them to the
 * HostSystem type. Three results are booleans and one is a localized label string.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.host.GraphicsInfo;
import com.vmware.vise.data.query.DataServiceExtensionRegistry;
import com.vmware.vise.util.Version;
import com.vmware.vsphere.client.data.util.DerivedPropertyProviderAdapterBase;
import com.vmware.vsphere.client.host.util.Util;

import java.util.Map;

/**
 * A provider for derived properties related to HostSystem objects
 *
 */
public class HostDerivedPropertyProvider extends DerivedPropertyProviderAdapterBase {
   /**
    * Lowest product version at which systemSwapSupported is true.
    */
   private static final Version VERSION_5_1 = new Version("5.1.0");

   private static final String HOST_VERSION_PROP = "config.product.version";

   private static final String HOST_GRAPHICS_INFO_PROP = "config.graphicsInfo";

   private static final String HOST_SGX_INFO_PROP = "hardware.sgxInfo.totalEpcMemory";

   private static final String HOST_MEMORY_TIERING_TYPE_PROPERTY = "hardware.memoryTieringType";

   private static DerivedPropertyProviderAdapterBase.CompleteDerivedPropertyInfo HOST_SYSTEM_SWAP_SUPPORTED =
         new DerivedPropertyProviderAdapterBase.CompleteDerivedPropertyInfo(
                 "systemSwapSupported",
                 new String[] { HOST_VERSION_PROP },
                 new DerivedPropertyProviderAdapterBase.DerivedPropertyComputation() {
                     public Object compute(Map<String, Object> sourceProps) {
                         // A missing version string yields false before any Version is built.
                         String productVersion =
                               (String) getPropertyValue(sourceProps, HOST_VERSION_PROP);
                         // The comparison runs from the 5.1.0 side, so a result of zero or less
                         // means the host version is at least 5.1.0: "6.7.0" compares negative and
                         // gives true, "5.0.0" compares positive and gives false, and "5.1.0"
                         // gives zero and true.
                         return (productVersion != null) && (VERSION_5_1.compareTo(new Version(productVersion)) <= 0);
                     }
                 });

   private static DerivedPropertyProviderAdapterBase.CompleteDerivedPropertyInfo HOST_SGX_INFO_AVAILABLE =
           new DerivedPropertyProviderAdapterBase.CompleteDerivedPropertyInfo(
                   "isSgxInfoAvailable",
                   new String[]{ HOST_SGX_INFO_PROP },
                   new DerivedPropertyProviderAdapterBase.DerivedPropertyComputation() {
                       public Object compute(Map<String, Object> sourceProps) {
                           // totalEpcMemory is read as a Long; a value of another type would fail
                           // this cast.
                           Long sgxTotalMemory =
                                   (Long) getPropertyValue(sourceProps, HOST_SGX_INFO_PROP);
                           if (sgxTotalMemory == null) {
                               return false;
                           }
                           // Comparing the Long with 0 unboxes it, which is why the null check
                           // must come first; any nonzero value, negative included, counts as
                           // available.
                           if (sgxTotalMemory == 0){
                               return false;
                           }
                           return true;
                       }
                   });

   private static DerivedPropertyProviderAdapterBase.CompleteDerivedPropertyInfo HOST_MEMORY_TIERING_TYPE =
           new DerivedPropertyProviderAdapterBase.CompleteDerivedPropertyInfo(
                   "memoryTiering",
                   new String[] {HOST_MEMORY_TIERING_TYPE_PROPERTY},
                   new DerivedPropertyProviderAdapterBase.DerivedPropertyComputation() {
                       public Object compute(Map<String, Object> sourceProps) {
                           // The raw value, such as hardwareTiering, is always turned into a
                           // localized label and never returned as is.
                           String value = (String) getPropertyValue(sourceProps, HOST_MEMORY_TIERING_TYPE_PROPERTY);

                           // A host that does not report the property gets the same not-applicable
                           // label as an unrecognized value below.
                           if (value == null) {
                               return Util.getLocalizedString("memoryConfig.memoryTieringType.na");
                           }

                           // Switching on a null String would throw, which the check above
                           // prevents; unrecognized values fall to the default and show the
                           // not-applicable label.
                           switch (value) {
                               case "hardwareTiering":
                                   return Util.getLocalizedString("memoryConfig.memoryTieringType.hardware");
                               case "softwareTiering":
                                   return Util.getLocalizedString("memoryConfig.memoryTieringType.software");
                               case "noTiering":
                                   return Util.getLocalizedString("memoryConfig.memoryTieringType.no");
                               default:
                                   return Util.getLocalizedString("memoryConfig.memoryTieringType.na");
                           }
                       }
                   });

   private static DerivedPropertyProviderAdapterBase.CompleteDerivedPropertyInfo HOST_GRAPHICS_INFO_AVAILABLE =
         new DerivedPropertyProviderAdapterBase.CompleteDerivedPropertyInfo(
                 "isGraphicsInfoAvailable",
                 new String[] { HOST_GRAPHICS_INFO_PROP },
                 new DerivedPropertyProviderAdapterBase.DerivedPropertyComputation() {
                     public Object compute(Map<String, Object> sourceProps) {
                        // The graphics info array is only tested for null, so an empty array still
                        // reports the info as available.
                        GraphicsInfo[] graphics = (GraphicsInfo[]) getPropertyValue(sourceProps,
                                                                                  HOST_GRAPHICS_INFO_PROP);
                        return (graphics != null);
                     }
                 });

   /**
    * Create a new HostDerivedPropertyProvider
    * @param registry PropertyProviderAdapter registry
    */
   public HostDerivedPropertyProvider(DataServiceExtensionRegistry registry) {
      super(registry);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected CompleteDerivedPropertyInfo[] getDerivedPropertyInfos() {
      // A fresh array is built on each call; adding a derived property means defining its info
      // above and listing it here.
      return new CompleteDerivedPropertyInfo[] { HOST_SYSTEM_SWAP_SUPPORTED,
                                                 HOST_GRAPHICS_INFO_AVAILABLE,
                                                 HOST_SGX_INFO_AVAILABLE,
                                                 HOST_MEMORY_TIERING_TYPE };
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected String getType() {
      // The simple name "HostSystem" is the type name under which these derived properties are
      // provided.
      return HostSystem.class.getSimpleName();
   }
}
