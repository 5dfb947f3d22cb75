/*
 * Tests host maintenance, partial maintenance, standby, power and connection operations by sending
 * text commands to Jobs.run against the example inventory. An apply command names one entity, a
 * spec type and its JSON, and its output is the server calls it made, one "server:" line each,
 * followed by a JSON outcome with entity, result, task, error and effect. A validateOn command
 * checks one spec against a list of entities and returns a JSON list. A get command returns
 * property values keyed by entity. Jobs clears its call log before each command, so each assertion
 * sees only the calls of its own command.
 */
package com.vmware.vsphere.client.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Host state operations: maintenance (J6), standby (J7), power (J8), connection (J9). */
class HostStateOperationsJobsTest {

   /**
    * Suffix for a validateOn host list. The leading space separates it from the list, and the
    * enter op can be swapped for exit with replace, as the last validation test does.
    */
   private static final String STANDBY = " HostStandbySpec {\"standbyOpType\":\"enter\"}";

   /**
    * Builds the opening of one host's expected validation entry and leaves the object open so
    * callers can append more fields. The DNS name comes from the id's last character only: host-1
    * gives esx-01, and i5-host-4 gives esx-04. For host-3, which is in no cluster, callers pass
    * the host's own DNS name as the cluster name, because that is what the validation reports.
    */
   private static String standby(String host, String cluster, boolean ha, boolean drs) {
      return "{\"entity\":\"HostSystem:" + host + "\",\"result\":{\"hostName\":\"esx-0"
            + host.charAt(host.length() - 1) + ".example.test\",\"parentClusterName\":\"" + cluster
            + "\",\"highAvailabilityCompromise\":" + ha + ",\"drsEnabled\":" + drs;
   }

   @Test
   void maintenanceEnterExitAndPartialModes() throws Exception {
      // The spec gives only timeout and evacuation, so the third argument of enterMaintenanceMode
      // is logged as null.
      String enter = Jobs.run("apply HostSystem:host-1 HostMaintenanceSpec {\"maintenanceOpType\":"
            + "\"enter\",\"timeout\":60,\"evacuatePoweredOffVms\":true}");
      // The task id is not fixed, so only the text around it is checked, with startsWith here and
      // endsWith below.
      assertTrue(enter.startsWith("server: HostSystem:host-1.enterMaintenanceMode(60,true,null)\n"
            + "{\"entity\":\"HostSystem:host-1\",\"result\":null,\"task\":\"Task:"), enter);
      // An enter is reported as a delayed effect with no listed entities.
      assertTrue(enter.endsWith("\"error\":null,\"effect\":{\"affectedEntites\":null,"
            + "\"isDelayed\":true}}"), enter);
      // Exit passes only the timeout; the evacuation flag has no part in it.
      assertTrue(Jobs.run("apply HostSystem:host-2 HostMaintenanceSpec {\"maintenanceOpType\":"
            + "\"exit\",\"timeout\":30}").startsWith("server: HostSystem:host-2.exitMaintenanceMode(30)\n"));
      // Every mode in partial maintenance is exited, the others are left alone.
      String partial = Jobs.run("apply HostSystem:host-1 HostPartialMaintenanceSpec {}");
      // Host-1's maintenance manager gets one exit call per partial mode, in the listed order,
      // each with 0 as its second argument, and the task result comes after both calls.
      assertTrue(partial.startsWith(
            "server: HostMaintenanceManager:i5-mm-1.exitPartialMaintenanceMode(\"i5-quickPatch\",0)\n"
            + "server: HostMaintenanceManager:i5-mm-1.exitPartialMaintenanceMode(\"i5-nicFirmware\",0)\n"
            + "{\"entity\":\"HostSystem:host-1\",\"result\":null,\"task\":\"Task:"), partial);
      // Both hosts come back in one map keyed by entity, with host-2 reported as false rather than
      // left out.
      assertEquals("{\"HostSystem:host-1\":{\"isHostInPartMaintenanceMode\":true},"
            + "\"HostSystem:host-2\":{\"isHostInPartMaintenanceMode\":false}}",
            Jobs.run("get HostSystem:host-1,HostSystem:host-2 isHostInPartMaintenanceMode"));
   }

   @Test
   void partialMaintenanceWithoutMaintenanceManagerIsTheError() throws Exception {
      // A host without a maintenance manager yields an error inside the JSON rather than a thrown
      // exception. Since the whole string is compared, this also proves no server call was made.
      assertEquals("{\"entity\":\"HostSystem:host-2\",\"result\":null,\"task\":null,"
            + "\"error\":\"MethodFault: MaintenanceManager mor could not be null\",\"effect\":null}",
            Jobs.run("apply HostSystem:host-2 HostPartialMaintenanceSpec {}"));
   }

   @Test
   void standbyEnterExitValidateAndInfo() throws Exception {
      // Timeout 10 and evacuation true map directly onto the two arguments of enterStandbyMode.
      assertTrue(Jobs.run("apply HostSystem:host-1 HostStandbySpec {\"standbyOpType\":\"enter\","
            + "\"timeout\":10,\"evacuatePoweredOffVms\":true}")
            .startsWith("server: HostSystem:host-1.enterStandbyMode(10,true)\n"));
      assertTrue(Jobs.run("apply HostSystem:host-3 HostStandbySpec {\"standbyOpType\":\"exit\","
            + "\"timeout\":10}").startsWith("server: HostSystem:host-3.exitStandbyMode(10)\n"));
      // Validates one standby spec for three hosts in a single command.
      String out = Jobs.run("validateOn HostSystem:host-1,HostSystem:host-2,HostSystem:host-3" + STANDBY);
      // Only the start of the event filter is checked: the entity list and the failed-exit event
      // type.
      assertTrue(out.contains("server: EventManager:em.queryLastEvent({\"entity\":[\"HostSystem:host-3\"],"
            + "\"type\":[\"vim.event.ExitStandbyModeFailedEvent\""), out);
      // Two hosts of Cluster-A enter standby: more than its failover tolerance and than its
      // effective hosts allow; host-3 is in no cluster.
      assertTrue(out.contains(standby("host-1", "Cluster-A", true, false)
            + ",\"lastStandbyExitUncertain\":true,\"vmsCount\":2,\"vmsPoweredOn\":2}"), out);
      // Without exit-standby events the last exit is uncertain.
      assertTrue(out.contains(standby("host-3", "esx-03.example.test", false, false)
            + ",\"lastStandbyExitUncertain\":true,\"vmsCount\":0,\"vmsPoweredOn\":0}"), out);
      // Host-3 is requested but missing from the map. The (?m) flag makes ^ match at every line
      // start, so all "server:" lines are removed and only the JSON is compared.
      assertEquals("{\"HostSystem:i5-host-4\":{\"hostStandbyInfo\":{\"lastTimeExit\":"
            + "\"2026-03-01T08:00:00Z\",\"lastExitSucceeded\":true}},\"HostSystem:i5-host-5\":"
            + "{\"hostStandbyInfo\":{\"lastTimeExit\":\"2026-03-05T09:30:00Z\","
            + "\"lastExitSucceeded\":false}}}", Jobs.run(
            "get HostSystem:i5-host-4,HostSystem:i5-host-5,HostSystem:host-3 hostStandbyInfo")
            .replaceAll("(?m)^server: .*\n", ""));
   }

   @Test
   void standbyValidationCountsPerClusterAndRejectsBadInput() throws Exception {
      // The three hosts span Cluster-A and Cluster-B, so the per-cluster counts differ from the
      // previous test.
      String out = Jobs.run("validateOn HostSystem:host-1,HostSystem:i5-host-4,HostSystem:i5-host-5"
            + STANDBY);
      // One host of Cluster-A (within the one spare failover, DRS stays usable), two of
      // Cluster-B; Cluster-B has HA on but no failover figures, which counts as a compromise.
      assertTrue(out.contains(standby("host-1", "Cluster-A", false, true)), out);
      // vmsCount counts every VM of the host, while vmsPoweredOn counts only running ones: 3
      // against 2 for i5-host-4.
      assertTrue(out.contains(standby("i5-host-4", "Cluster-B", true, false)
            + ",\"lastStandbyExitUncertain\":false,\"vmsCount\":3,\"vmsPoweredOn\":2}"), out);
      // Unlike i5-host-4, this host's last exit is uncertain; the fields after that flag are not
      // checked.
      assertTrue(out.contains(standby("i5-host-5", "Cluster-B", true, false)
            + ",\"lastStandbyExitUncertain\":true,"), out);
      // One non-host entity fails the whole validation as a single entry with a null entity.
      // Validation entries carry no task or effect fields, unlike apply results.
      assertEquals("[{\"entity\":null,\"result\":null,\"error\":\"MethodFault: Expecting entity of "
            + "type host system.\"}]", Jobs.run("validateOn HostSystem:host-1,ClusterComputeResource:c-1"
            + STANDBY));
      // Standby validation rejects the exit op; the op name is appended directly to the message as
      // shown.
      assertEquals("[{\"entity\":null,\"result\":null,\"error\":\"MethodFault: not supported for op "
            + "typeexit\"}]", Jobs.run("validateOn HostSystem:host-1,HostSystem:host-2" + STANDBY
            .replace("enter", "exit")));
   }

   @Test
   void powerLogsTheReasonThenRebootsOrShutsDown() throws Exception {
      // The reason text is logged before any power call; force true becomes the argument of
      // reboot.
      String reboot = Jobs.run("apply HostSystem:host-1 HostPowerSpec {\"powerOpType\":\"reboot\","
            + "\"force\":true,\"reason\":\"firmware update\"}");
      // The user event is logged on the target host, and only then is reboot called.
      assertTrue(reboot.startsWith("server: EventManager:em.logUserEvent(\"HostSystem:host-1\","
            + "\"firmware update\")\nserver: HostSystem:host-1.reboot(true)\n"), reboot);
      assertTrue(reboot.endsWith("\"error\":null,\"effect\":{\"affectedEntites\":null,"
            + "\"isDelayed\":true}}"), reboot);
      // No force flag is given here, so shutdown is called with false below.
      String shutdown = Jobs.run("apply HostSystem:host-2 HostPowerSpec {\"powerOpType\":"
            + "\"shutdown\",\"reason\":\"rack move\"}");
      assertTrue(shutdown.contains("\"rack move\")\nserver: HostSystem:host-2.shutdown(false)\n"),
            shutdown);
      // The second server denies logging the event: the reboot still goes ahead.
      String denied = Jobs.run("apply HostSystem:i5-host-9@i5-vc-2 HostPowerSpec "
            + "{\"powerOpType\":\"reboot\",\"reason\":\"bios\"}");
      // The @i5-vc-2 suffix routes the command to the second server, so that server's event
      // manager is used for the log call.
      assertTrue(denied.startsWith("server: EventManager:i5-em-2.logUserEvent(\"HostSystem:i5-host-9\","
            + "\"bios\")\nserver: HostSystem:i5-host-9.reboot(false)\n"), denied);
      // The refused log call produces neither an error nor a missing task.
      assertTrue(denied.contains("\"task\":\"Task:") && denied.contains("\"error\":null"), denied);
   }

   @Test
   void connectDisconnectAndDisconnectValidation() throws Exception {
      // Even without a connectSpec, reconnect receives a spec object whose fields are null.
      assertTrue(Jobs.run("apply HostSystem:host-1 HostConnectionStateSpec {\"connectionOpType\":"
            + "\"connect\"}").startsWith("server: HostSystem:host-1.reconnect({\"hostName\":null,"));
      // An empty password is sent as "".
      assertTrue(Jobs.run("apply HostSystem:host-2 HostConnectionStateSpec {\"connectionOpType\":"
            + "\"connect\",\"connectSpec\":{\"userName\":\"root\"}}")
            .contains("\"userName\":\"root\",\"password\":\"\","));
      // Disconnect takes no arguments.
      assertTrue(Jobs.run("apply HostSystem:host-3 HostConnectionStateSpec {\"connectionOpType\":"
            + "\"disconnect\"}").startsWith("server: HostSystem:host-3.disconnect()\n"));
      // host-2 is in maintenance, host-3 has no cluster and so no HA data.
      assertEquals("[{\"entity\":\"HostSystem:host-1\",\"result\":true,\"error\":null},"
            + "{\"entity\":\"HostSystem:host-2\",\"result\":false,\"error\":null},"
            + "{\"entity\":\"HostSystem:host-3\",\"result\":false,\"error\":null}]",
            Jobs.run("validateOn HostSystem:host-1,HostSystem:host-2,HostSystem:host-3 "
            + "HostConnectionStateSpec {\"connectionOpType\":\"disconnect\"}"));
   }
}
