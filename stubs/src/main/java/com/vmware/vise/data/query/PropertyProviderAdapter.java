// Stand-in for the platform's API: an adapter answering property requests for the types it registered.
package com.vmware.vise.data.query;

public interface PropertyProviderAdapter {
   ResultSet getProperties(PropertyRequestSpec propertyRequest);
}
