/*
 * Holds one ImageConfigManager acceptance level as the new level to apply.
 */
package com.vmware.vsphere.client.host.config;

import com.vmware.vim.binding.vim.host.ImageConfigManager;

/**
 * Encapsulates new acceptance level.
 *
 */
public class ImageProfileAcceptanceLevelSpec {
   public ImageConfigManager.AcceptanceLevel acceptanceLevel;
}
