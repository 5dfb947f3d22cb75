// Stand-in for the platform's API: data-service queries grouped by object.
package com.vmware.vise.vim.data.util;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.util.QueryUtil;
import com.vmware.vise.vim.commons.ManagedObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryDataUtil {

   // The result items of the objects, keyed by ManagedObjectUtil.morefToString of each object.
   public static Map<String, List<ResultItem>> getProperties(DataService dataService,
         ManagedObjectReference[] objects, String[] properties) throws Exception {
      ResultSet resultSet =
            QueryUtil.getData(dataService, QueryUtil.buildQuerySpec(objects, properties));
      if (resultSet.error != null) {
         throw resultSet.error;
      }
      Map<String, List<ResultItem>> itemsByObject = new HashMap<>();
      if (resultSet.items != null) {
         for (ResultItem item : resultSet.items) {
            String key = ManagedObjectUtil.morefToString((ManagedObjectReference) item.resourceObject);
            itemsByObject.computeIfAbsent(key, k -> new ArrayList<>()).add(item);
         }
      }
      return itemsByObject;
   }
}
