package com.vmware.vsphere.client.host.config;

import com.vmware.vim.binding.vim.option.OptionValue;

/**
 * Carries only the changed option values, not the full settings list.
 */
public class HostAdvancedSettingsSpec {

   // The advanced settings change set
   public OptionValue[] hostSettingsChangeset;
}
