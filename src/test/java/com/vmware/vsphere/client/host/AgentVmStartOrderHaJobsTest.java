/*
 * Tests agent VM settings, the VM autostart order and HA reconfiguration through Jobs.run
 * commands. The assertions cover the trace lines prefixed "server: " and the JSON result that
 * follows them. Reads ask for two hosts at once. Edits and applies check the exact arguments sent,
 * including names turned into references and the sorted power info, as well as the error objects
 * returned when a host lacks an agent manager or an HA cluster.
 */
package com.vmware.vsphere.client.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Agent VM settings (J26), VM start order (J27) and HA (J28). */
class AgentVmStartOrderHaJobsTest {

   @Test
   void agentVmSettingsReadAndEditedByName() throws Exception {
      String out = Jobs.run("get HostSystem:host-1,HostSystem:host-2 agentVmSettings,"
            + "agentVmSettings.@info.immutable");
      // The agentVmSettings value is a list of name/value pairs holding display names, not
      // references.
      assertTrue(out.contains("\"HostSystem:host-1\":{\"agentVmSettings\":{\"properties\":["
            + "{\"name\":\"datastore\",\"value\":\"local-ds-01\"},{\"name\":\"allNetwork\","
            + "\"value\":\"dvPortGroup-1\"}]},\"agentVmSettings.@info.immutable\":false}"), out);
      // host-2's agent VM network is an uplink portgroup: left out.
      assertTrue(out.contains("{\"name\":\"datastore\",\"value\":\"nfs-shared\"},"
            + "{\"name\":\"allNetwork\",\"value\":\"\"}"), out);
      // The edit gives names, and the update carries references. The datastore name nfs-shared
      // becomes Datastore:ds-2, and the network name overlay-1 becomes an OpaqueNetwork reference.
      assertEquals("server: EsxAgentHostManager:i9-eam-1.updateConfig({\"agentVmDatastore\":"
            + "\"Datastore:ds-2\",\"agentVmNetwork\":\"OpaqueNetwork:on-1\"})\n" + Jobs.OK,
            Jobs.run("edit HostSystem:host-1 agentVmSettings "
                  + "{\"datastore\":\"nfs-shared\",\"allNetwork\":\"overlay-1\"}"));
   }

   @Test
   void agentVmEditFindsNamesOnTheHostOnly() throws Exception {
      // local-ds-03 belongs to host-3: not found among host-1's datastores.
      assertTrue(Jobs.run("edit HostSystem:host-1 agentVmSettings {\"datastore\":\"local-ds-03\","
            + "\"allNetwork\":\"VM Network\"}").startsWith("server: EsxAgentHostManager:i9-eam-1"
            + ".updateConfig({\"agentVmDatastore\":null,\"agentVmNetwork\":\"Network:net-1\"})"));
      // host-2 has no agent manager.
      String out = Jobs.run("edit HostSystem:host-2 agentVmSettings {\"datastore\":\"nfs-shared\"}");
      // A host with no agent manager gives a result object with a MethodFault error, not an
      // exception.
      assertTrue(out.startsWith("{\"entity\":\"HostSystem:host-2\",\"result\":null,\"task\":null,"
            + "\"error\":\"MethodFault:"), out);
   }

   @Test
   void startOrderSortedThenSent() throws Exception {
      // The input is deliberately out of order. vm-3 has startOrder 3, lower than vm-2's 5, yet it
      // ends last because its action is none. vm-1 with -1 goes after the positive orders but
      // before vm-3.
      String out = Jobs.run("apply HostSystem:host-1 AutoStartManager.Config {\"powerInfo\":["
            + "{\"key\":\"VirtualMachine:vm-3\",\"startOrder\":3,\"startAction\":\"none\"},"
            + "{\"key\":\"VirtualMachine:vm-2\",\"startOrder\":5,\"startAction\":\"powerOn\"},"
            + "{\"key\":\"VirtualMachine:vm-1\",\"startOrder\":-1,\"startAction\":\"powerOn\"},"
            + "{\"key\":\"VirtualMachine:vm-4\",\"startOrder\":1,\"startAction\":\"powerOn\"}]}");
      // Positive orders ascending, then -1, then action "none".
      assertTrue(out.startsWith("server: HostAutoStartManager:i9-asm-1.reconfigure({\"powerInfo\":["
            + "{\"key\":\"VirtualMachine:vm-4\",\"startOrder\":1,\"startAction\":\"powerOn\"},"
            + "{\"key\":\"VirtualMachine:vm-2\",\"startOrder\":5,\"startAction\":\"powerOn\"},"
            + "{\"key\":\"VirtualMachine:vm-1\",\"startOrder\":-1,\"startAction\":\"powerOn\"},"
            + "{\"key\":\"VirtualMachine:vm-3\",\"startOrder\":3,\"startAction\":\"none\"}]})\n"), out);
      // No power info: nothing sent, no error.
      assertEquals(Jobs.OK, Jobs.run("apply HostSystem:host-1 AutoStartManager.Config {}"));
   }

   @Test
   void dasReconfiguredAndWarningSuppressedOnEveryClusterHost() throws Exception {
      // reconfigureDAS is called on the host itself, and its task id fills the task field. The
      // regex accepts any task number.
      assertTrue(Jobs.run("apply HostSystem:host-1 ReconfigureDasSpec {}").matches(
            "server: HostSystem:host-1.reconfigureDAS\\(\\)\n.*\"task\":\"Task:task-\\d+\",\"error\":null.*"));
      String out = Jobs.run("apply HostSystem:host-1 "
            + "SuppressHostNoRedundantManagementNetworkWarningSpec {}");
      String[] lines = out.split("\n");
      // Existing options kept, the warning option overridden to true, then every host.
      assertTrue(lines[0].startsWith("server: ClusterComputeResource:c-1.reconfigureEx("), out);
      assertTrue(lines[0].contains("{\"key\":\"das.isolationShutdownTimeout\",\"value\":\"300\"}"), out);
      assertTrue(lines[0].contains("{\"key\":\"das.ignoreRedundantNetWarning\",\"value\":\"true\"}"), out);
      // The trailing true is the modify argument of reconfigureEx, sent after the merged option
      // list.
      assertTrue(lines[0].endsWith(",true)"), out);
      assertEquals("server: HostSystem:host-1.reconfigureDAS()", lines[1]);
      assertEquals("server: HostSystem:host-2.reconfigureDAS()", lines[2]);
      // {3} requires exactly three task ids: one from the cluster reconfigure and one for each
      // host.
      assertTrue(lines[3].matches("\\{\"entity\":\"ClusterComputeResource:c-1\",\"result\":"
            + "\\[(\"Task:task-\\d+\",?){3}\\],.*\"error\":null.*"), out);
   }

   @Test
   void dasErrorsOnHostOutsideCluster() throws Exception {
      // host-3 is not in an HA cluster. The direct reconfigure reports an InvalidState message,
      // while the warning suppression fails with a MethodFault.
      assertTrue(Jobs.run("apply HostSystem:host-3 ReconfigureDasSpec {}").endsWith(
            "\"error\":\"InvalidState: The host is not in a cluster with HA enabled.\",\"effect\":null}"));
      assertTrue(Jobs.run("apply HostSystem:host-3 SuppressHostNoRedundantManagementNetworkWarningSpec {}")
            .startsWith("{\"entity\":\"HostSystem:host-3\",\"result\":null,\"task\":null,\"error\":"
                  + "\"MethodFault:"));
   }
}
