// Stand-in for the platform's API: the answer to one data-service query.
package com.vmware.vise.data.query;

public class ResultSet {
   public ResultItem[] items;
   public Exception error;
}
