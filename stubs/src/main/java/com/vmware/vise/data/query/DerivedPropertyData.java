// Stand-in for the platform's API: source property values handed to a derived property adapter.
package com.vmware.vise.data.query;

import java.util.Map;

public class DerivedPropertyData {
   private final Map<Object, Map<String, Object>> _sourcePropertyValuesByObject;

   public DerivedPropertyData(Map<Object, Map<String, Object>> sourcePropertyValuesByObject) {
      _sourcePropertyValuesByObject = sourcePropertyValuesByObject;
   }

   public Map<Object, Map<String, Object>> getSourcePropertyValuesByObject() {
      return _sourcePropertyValuesByObject;
   }
}
