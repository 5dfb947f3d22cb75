/*
 * Orders auto-start power entries for sorting: entries whose start action is none go last, entries
 * with start order -1 sit just before them, and all others come first, ascending by start order.
 */
package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.host.AutoStartManager;

import java.util.Comparator;

/**
 * Compares two AutoPowerInfo objects by start action and start order
 *
 */
public class AutoStartPowerInfoComparator
      implements Comparator<AutoStartManager.AutoPowerInfo> {
   @Override
   public int compare(AutoStartManager.AutoPowerInfo vmInfo1,
         AutoStartManager.AutoPowerInfo vmInfo2) {
      // A null on either side counts as equal, so nulls get no fixed place in the order.
      if ((vmInfo1 == null) || (vmInfo2 == null)) {
         return 0;
      }

      if (AutoStartManager.Action.none.toString().equals(vmInfo1.startAction)) {
         if (AutoStartManager.Action.none.toString().equals(vmInfo2.startAction)) {
            return 0;
         }
         return 1;
      }

      // Order -1 ranks after ordered entries but before entries with action none, and ties with
      // another -1.
      if (vmInfo1.startOrder == -1) {
         if (AutoStartManager.Action.none.toString().equals(vmInfo2.startAction)) {
            return -1;
         }

         if (vmInfo2.startOrder == -1) {
            return 0;
         }
         return 1;
      }

      // Here vmInfo2 has a positive order and an action other than none, so the difference sorts
      // ascending: orders 2 and 5 give -3, putting 2 first.
      if (vmInfo2.startOrder > 0
            && !AutoStartManager.Action.none.toString().equals(vmInfo2.startAction)) {
         return vmInfo1.startOrder - vmInfo2.startOrder;
      }

      // Reached when vmInfo2 has action none or an order of zero or less, so vmInfo1 sorts first.
      return -1;
   }
}
