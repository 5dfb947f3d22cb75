// Stand-in for the server's type bindings: a manager of settings.
package com.vmware.vim.binding.vim.option;

public interface OptionManager {

   OptionValue[] getSetting();

   OptionDef[] getSupportedOption();

   void updateValues(OptionValue[] changedValue);
}
