// Stand-in for the platform's API: a batch of data-service queries.
package com.vmware.vise.data.query;

public class RequestSpec {
   public QuerySpec[] querySpec;
}
