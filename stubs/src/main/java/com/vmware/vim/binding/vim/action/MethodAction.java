// Stand-in for the server's type bindings: a scheduled task's action that calls a method.
package com.vmware.vim.binding.vim.action;

public class MethodAction {
   public String name;
   public Object[] argument;
}
