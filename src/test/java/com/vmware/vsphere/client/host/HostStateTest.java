/*
 * Tests the host state label and the lockdown reads and updates by running commands through
 * Jobs.run. get results are keyed by entity, and apply results begin with one "server:" line per
 * call made.
 */
package com.vmware.vsphere.client.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Host state jobs: state label (J1) and lockdown (J5). */
class HostStateTest {

   @Test
   void stateLabelOfTwoHosts() throws Exception {
      // Both hosts are read in one command; each entity's values are checked separately.
      String out = Jobs.run("get HostSystem:host-1,HostSystem:host-2 stateLabel");
      assertTrue(out.contains("\"HostSystem:host-1\":{\"stateLabel\":\"Connected\"}"), out);
      // Host-2 is in maintenance in the example inventory, so its label differs from host-1's.
      assertTrue(out.contains("\"HostSystem:host-2\":{\"stateLabel\":\"Maintenance Mode\"}"), out);
   }

   @Test
   void lockdownReadFromAccessManagerOrAdminDisabled() throws Exception {
      // Several properties are read at once as a comma-separated list.
      String out = Jobs.run("get HostSystem:host-1,HostSystem:host-2 lockdownMode,exceptionUsers");
      assertTrue(out.contains("\"HostSystem:host-1\":{\"lockdownMode\":\"lockdownNormal\","
            + "\"exceptionUsers\":[\"root\",\"svc-backup\"]}"), out);
      // A host without exception users reports an empty list, not null.
      assertTrue(out.contains("\"HostSystem:host-2\":{\"lockdownMode\":\"lockdownNormal\","
            + "\"exceptionUsers\":[]}"), out);
   }

   @Test
   void lockdownUpdateSetsUsersThenMode() throws Exception {
      // The upper-case mode name is converted to the server's spelling, lockdownStrict.
      String out = Jobs.run("apply HostSystem:host-1 HostLockdownModeUpdateSpec "
            + "{\"lockdownMode\":\"LOCKDOWNSTRICT\",\"exceptionUsers\":[\"root\"]}");
      // Exception users are updated before the mode changes, and the result equals Jobs.OK
      // exactly.
      assertEquals("server: HostAccessManager:ham-1.updateLockdownExceptions([\"root\"])\n"
            + "server: HostAccessManager:ham-1.changeLockdownMode(\"lockdownStrict\")\n"
            + Jobs.OK, out);
   }

   @Test
   void lockdownWithoutAccessManagerEntersOrExitsDirectly() throws Exception {
      // With no access manager, normal mode maps to a direct enterLockdownMode call with no
      // arguments.
      assertTrue(Jobs.run("apply HostSystem:host-2 HostLockdownModeUpdateSpec "
            + "{\"lockdownMode\":\"lockdownNormal\"}").startsWith(
            "server: HostSystem:host-2.enterLockdownMode()\n"));
      // An unknown mode name makes no call and no error.
      assertTrue(Jobs.run("apply HostSystem:host-2 HostLockdownModeUpdateSpec "
            + "{\"lockdownMode\":\"bogus\"}").startsWith("{\"entity\":\"HostSystem:host-2\","
            + "\"result\":null,\"task\":null,\"error\":null"));
   }
}
