// Stand-in for the platform's API: registry of the data service's property provider adapters.
package com.vmware.vise.data.query;

public interface DataServiceExtensionRegistry {
   void registerDataAdapter(PropertyProviderAdapter adapter, TypeInfo[] typeInfos);
}
