// Stand-in for the platform's API: an adapter computing properties from fetched source properties.
package com.vmware.vise.data.query;

public interface DerivedPropertyProviderAdapter extends PropertyProviderAdapter {
}
