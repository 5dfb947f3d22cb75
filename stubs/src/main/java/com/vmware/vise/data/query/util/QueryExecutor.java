// Stand-in for the platform's API: reads properties of objects and of their related objects.
package com.vmware.vise.data.query.util;

import com.vmware.vise.data.query.PropertyValue;

public interface QueryExecutor {
   Object getProperty(Object object, String property) throws Exception;

   PropertyValue[] getPropertiesForRelatedObjects(Object object, String relationship,
         String targetType, String[] properties) throws Exception;
}
