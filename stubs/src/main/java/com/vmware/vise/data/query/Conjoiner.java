// Stand-in for the platform's API: how a composite constraint joins its constraints.
package com.vmware.vise.data.query;

public enum Conjoiner {
   AND, OR
}
