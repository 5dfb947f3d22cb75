// Stand-in for the platform's API: base of the data models a DataFetchCommand fills.
package com.vmware.vise.data.query.commands;

public abstract class DataModel {
   public Object provider;
}
