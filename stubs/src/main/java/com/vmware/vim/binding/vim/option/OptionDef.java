// Stand-in for the server's type bindings: the definition of a setting.
package com.vmware.vim.binding.vim.option;

public class OptionDef {
   public String key;
   public String label;
   public String summary;
   public OptionType optionType;

   public static class OptionType {
   }

   public static class BoolOption extends OptionType {
   }

   public static class IntOption extends OptionType {
   }

   public static class LongOption extends OptionType {
   }

   public static class FloatOption extends OptionType {
   }
}
