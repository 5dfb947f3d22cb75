// Stand-in for the platform's API: marker of beans whose @type methods provide properties.
package com.vmware.vise.data.query.internal;

public interface PropertyProviderBean {
}
