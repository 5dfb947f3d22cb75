// Stand-in for the platform's API: creates DataFetchCommands on a data service.
package com.vmware.vise.data.query.commands;

import com.vmware.vise.data.query.DataService;

public final class DataFetchCommandFactory {

   private DataFetchCommandFactory() {
   }

   public static DataFetchCommand getDataFetchCommand(DataService dataService) {
      return new DataFetchCommand(dataService);
   }
}
