// Stand-in for the platform's shared libraries: helpers for a host's advanced settings.
package com.vmware.vsphere.client.advancedsettings;

import com.vmware.vim.binding.vim.option.OptionDef;
import com.vmware.vim.binding.vim.option.OptionValue;
import com.vmware.vise.data.common.NameValuePair;
import com.vmware.vise.metadata.PropertyNodeDescriptor;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class AdvancedSettingsUtil {

   // Sorts in place by key (nulls first).
   public static void sortOptionValues(OptionValue[] optionValues) {
      if (optionValues != null) {
         Arrays.sort(optionValues, Comparator.comparing((OptionValue v) -> v.key,
               Comparator.nullsFirst(Comparator.naturalOrder())));
      }
   }

   // Sorts in place by key (nulls first).
   public static void sortOptionDefs(OptionDef[] optionDefs) {
      if (optionDefs != null) {
         Arrays.sort(optionDefs, Comparator.comparing((OptionDef d) -> d.key,
               Comparator.nullsFirst(Comparator.naturalOrder())));
      }
   }

   public static NameValuePair[] createNameValuePairsFromOptionValues(OptionValue[] optionValues) {
      if (optionValues == null) {
         return new NameValuePair[0];
      }
      NameValuePair[] result = new NameValuePair[optionValues.length];
      for (int i = 0; i < optionValues.length; i++) {
         result[i] = new NameValuePair(optionValues[i].key, optionValues[i].value);
      }
      return result;
   }

   // One descriptor per def: key and value type, with the label and summary when asked for.
   public static PropertyNodeDescriptor[] createMetadataFromOptionDefs(OptionDef[] optionDefs,
         boolean includeLabel, boolean includeDescription) {
      if (optionDefs == null) {
         return new PropertyNodeDescriptor[0];
      }
      PropertyNodeDescriptor[] result = new PropertyNodeDescriptor[optionDefs.length];
      for (int i = 0; i < optionDefs.length; i++) {
         OptionDef def = optionDefs[i];
         PropertyNodeDescriptor pnd = new PropertyNodeDescriptor();
         pnd.name = def.key;
         pnd.type = typeName(def);
         if (includeLabel) {
            pnd.label = def.label;
         }
         if (includeDescription) {
            pnd.description = def.summary;
         }
         result[i] = pnd;
      }
      return result;
   }

   // String values converted to the type their def declares; others kept as they are.
   public static OptionValue[] transformAdvancedSettingsValueTypes(OptionValue[] optionValues,
         OptionDef[] optionDefs) {
      if (optionValues == null) {
         return null;
      }
      Map<String, OptionDef> defsByKey = new HashMap<String, OptionDef>();
      if (optionDefs != null) {
         for (OptionDef def : optionDefs) {
            defsByKey.put(def.key, def);
         }
      }
      OptionValue[] result = new OptionValue[optionValues.length];
      for (int i = 0; i < optionValues.length; i++) {
         OptionValue v = optionValues[i];
         Object value = v.value;
         OptionDef def = defsByKey.get(v.key);
         if (def != null && value instanceof String) {
            value = convert(((String) value).trim(), typeName(def));
         }
         result[i] = new OptionValue(v.key, value);
      }
      return result;
   }

   private static Object convert(String value, String type) {
      switch (type) {
         case "boolean":
            if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
               throw new IllegalArgumentException("Not a boolean value: " + value);
            }
            return Boolean.valueOf(value);
         case "int":
            return Integer.valueOf(value);
         case "long":
            return Long.valueOf(value);
         case "float":
            return Float.valueOf(value);
         default:
            return value;
      }
   }

   // The value type the def's option type declares, else "string".
   private static String typeName(OptionDef def) {
      if (def.optionType instanceof OptionDef.BoolOption) {
         return "boolean";
      } else if (def.optionType instanceof OptionDef.IntOption) {
         return "int";
      } else if (def.optionType instanceof OptionDef.LongOption) {
         return "long";
      } else if (def.optionType instanceof OptionDef.FloatOption) {
         return "float";
      }
      return "string";
   }
}
