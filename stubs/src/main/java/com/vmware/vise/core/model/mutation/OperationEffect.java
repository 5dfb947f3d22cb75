// Stand-in for the platform's API: how a mutation affects the client's view of its entities.
package com.vmware.vise.core.model.mutation;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class OperationEffect {
   public ManagedObjectReference[] affectedEntites;
   public boolean isDelayed;

   public static OperationEffect newDelayedEffect() {
      OperationEffect effect = new OperationEffect();
      effect.isDelayed = true;
      return effect;
   }
}
