// Stand-in for the server's type bindings: one named setting value.
package com.vmware.vim.binding.vim.option;

public class OptionValue {
   public String key;
   public Object value;

   public OptionValue() {
   }

   public OptionValue(String key, Object value) {
      this.key = key;
      this.value = value;
   }
}
