// Stand-in for the platform's API: marker of beans that carry out mutations.
package com.vmware.vise.data.mutation;

public interface MutationProvider {
}
