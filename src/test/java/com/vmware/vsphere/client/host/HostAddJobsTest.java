/*
 * Covers adding a host to a datacenter, cluster or folder, and validating a connection before an
 * add. Both go through Jobs.run, whose output lists the server calls made and then a result
 * object. ESX4 and ESX5 are JSON field fragments for two hosts, and TP4 and TP5 are their
 * thumbprint fragments. Tests build specs by joining these, and leaving a thumbprint out leads to
 * the certificate fault path. The last test calls the Util version comparisons directly.
 */
package com.vmware.vsphere.client.host;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vsphere.client.host.util.Util;

import org.junit.jupiter.api.Test;

/** Adding hosts (J10) and validating a host connection (J11). */
class HostAddJobsTest {

   /**
    * This is a fragment without braces. TP4 and TP5 begin with a comma so they can be appended
    * straight after it.
    */
   private static final String ESX4 = "\"hostName\":\"esx-04.example.test\",\"hostPort\":443,"
         + "\"userName\":\"root\",\"password\":\"secret\"";
   /**
    * The two hosts differ only in host name.
    */
   private static final String ESX5 = ESX4.replace("esx-04", "esx-05");
   private static final String TP4 = ",\"sslThumbprint\":\"4A:1C:77:0E:92:3B:D5:60:AF:18:C4:E2:"
         + "09:7D:B1:5F:63:2A:EE:41\"";
   private static final String TP5 = ",\"sslThumbprint\":\"9E:02:B8:4D:61:F7:3A:C0:55:1B:E8:26:"
         + "7F:93:0C:D4:A1:68:2E:B5\"";

   /**
    * The opening brace and the container are supplied here. more must close the object and may add
    * a second JSON object that makes the add a scheduled task.
    */
   private static String add(String container, String host, String more) throws Exception {
      return Jobs.run("add HostAddSpec {\"container\":\"" + container + "\"," + host + more);
   }

   @Test
   void addHostToDatacenterThroughItsHostFolder() throws Exception {
      String out = add("Datacenter:dc-1", ESX4, TP4 + ",\"enableLockDownMode\":false}");
      // A datacenter is not added to directly. The call goes to its host folder, while the result
      // still names the datacenter as the entity.
      assertTrue(out.contains("server: Folder:group-h1.addStandaloneHost("
            + "{\"hostName\":\"esx-04.example.test\""), out);
      assertTrue(out.contains("{\"entity\":\"Datacenter:dc-1\",\"result\":null,\"task\":\"Task:"),
            out);
      assertTrue(out.endsWith("\"error\":null,\"effect\":null}"), out);
   }

   @Test
   void containerTypeDispatchAndItsErrors() throws Exception {
      String cluster = add("ClusterComputeResource:c-1", ESX5, TP5
            + ",\"enableLockDownMode\":false}");
      assertTrue(cluster.contains("server: ClusterComputeResource:c-1.addHost("), cluster);
      String host = add("HostSystem:host-1", ESX4, ",\"enableLockDownMode\":false}");
      // A host is not an accepted container, so the add fails with a MethodFault after no add
      // call.
      assertTrue(host.endsWith("\"error\":\"MethodFault: Unexpected container type provided.\","
            + "\"effect\":null}"), host);
      String none = Jobs.run("add HostAddSpec {" + ESX4 + ",\"enableLockDownMode\":false}");
      // Without a container the result has a null entity and a specific message.
      assertTrue(none.startsWith("{\"entity\":null,")
            && none.contains("No target container specified for the host to add."), none);
   }

   @Test
   void newPoolRemovedOnlyWhenTheAddTaskFails() throws Exception {
      String ok = add("ClusterComputeResource:c-1", ESX4, TP4
            + ",\"enableLockDownMode\":false,\"newRpName\":\"P1\"}");
      // The new pool is created under the cluster's root pool with zero CPU reservation, passed to
      // addHost, and kept when the add succeeds.
      assertTrue(ok.contains("server: ResourcePool:rp-1.createResourcePool(\"P1\","
            + "{\"cpuAllocation\":{\"reservation\":0,"), ok);
      assertTrue(ok.contains("true,\"ResourcePool:resgroup-") && !ok.contains(".destroy()"), ok);
      String failed = add("ClusterComputeResource:i6-c-2", ESX5, TP5
            + ",\"enableLockDownMode\":false,\"newRpName\":\"P2\"}");
      // The regex captures the pool reference passed as addHost's second-to-last argument, so the
      // destroy check does not depend on the generated pool id.
      String pool = failed.replaceAll(
            "(?s).*i6-c-2\\.addHost\\(.*,true,\"(ResourcePool:[\\w-]+)\",null\\).*", "$1");
      assertTrue(failed.contains("server: ResourcePool:i6-rp-2.createResourcePool(\"P2\""), failed);
      assertTrue(failed.contains("server: " + pool + ".destroy()"), failed);
   }

   @Test
   void lockdownModeSentOnlyWithAccessManagerSupport() throws Exception {
      String supported = add("ClusterComputeResource:c-1", ESX4, TP4
            + ",\"enableLockDownMode\":true,\"lockdownMode\":\"lockdownStrict\"}");
      // With lockdown enabled the AdminDisabled variant is called with force true. Here the
      // requested mode is passed through.
      assertTrue(supported.contains("c-1.addHostWithAdminDisabled("
            + "{\"hostName\":\"esx-04.example.test\""), supported);
      assertTrue(supported.contains("\"force\":true,\"lockdownMode\":\"lockdownStrict\""),
            supported);
      String unsupported = add("Folder:i6-f-1", ESX5, TP5
            + ",\"enableLockDownMode\":true,\"lockdownMode\":\"lockdownStrict\"}");
      // For this folder target the call still uses the AdminDisabled variant, but lockdownMode is
      // sent as null.
      assertTrue(unsupported.contains("server: Folder:i6-f-1.addStandaloneHostWithAdminDisabled(")
            && unsupported.contains("\"force\":true,\"lockdownMode\":null"), unsupported);
   }

   @Test
   void scheduledAddCreatesOrReconfiguresTheScheduledTask() throws Exception {
      String created = add("Folder:i6-f-1", ESX4, TP4
            + ",\"enableLockDownMode\":false} {\"name\":\"Later\"}");
      // With no scheduledTask reference, a new scheduled task is created on the container, with an
      // AddStandaloneHost_Task action for a folder. The result names the scheduled task and has no
      // running task.
      assertTrue(created.contains("server: ScheduledTaskManager:stm.createScheduledTask("
            + "\"Folder:i6-f-1\",{\"name\":\"Later\",\"description\":null,\"enabled\":true,"
            + "\"action\":{\"name\":\"AddStandaloneHost_Task\""), created);
      assertTrue(created.contains("{\"entity\":\"ScheduledTask:schedtask-")
            && created.contains("\"task\":null"), created);
      String changed = add("ClusterComputeResource:c-1", ESX5, TP5
            + ",\"enableLockDownMode\":true} "
            + "{\"name\":\"Night\",\"scheduledTask\":\"ScheduledTask:i6-st-1\"}");
      // With a reference, the existing scheduled task is reconfigured and none is created.
      // enableLockDownMode true switches the action to AddHostWithAdminDisabled_Task.
      assertTrue(changed.contains("server: ScheduledTask:i6-st-1.reconfigureScheduledTask("
            + "{\"name\":\"Night\","), changed);
      assertTrue(changed.contains("\"name\":\"AddHostWithAdminDisabled_Task\"")
            && !changed.contains("createScheduledTask"), changed);
      assertTrue(changed.contains("{\"entity\":\"ScheduledTask:i6-st-1\""), changed);
   }

   @Test
   void validateConnectionReturnsConnectInfo() throws Exception {
      String out = Jobs.run("validate Datacenter:dc-1 HostConnectionSpec {" + ESX4 + TP4 + "}");
      // The connection query is made on the container given, and the connect info is returned with
      // the product version and capability.
      assertTrue(out.startsWith("server: Datacenter:dc-1.queryConnectionInfoViaSpec("
            + "{\"hostName\":\"esx-04.example.test\""), out);
      assertTrue(out.contains("\"product\":{\"version\":\"7.0.3\""), out);
      assertTrue(out.endsWith("\"capability\":{\"hostAccessManagerSupported\":true}}},"
            + "\"error\":null}"), out);
   }

   @Test
   void unknownCertificateGivesSslFaultAndVersionFromFaultThumbprint() throws Exception {
      String esx4 = Jobs.run("validate Datacenter:dc-1 HostConnectionSpec {" + ESX4 + "}");
      // Without a thumbprint the spec is sent with a null thumbprint, and the thumbprint carried
      // by the fault appears in the output.
      assertTrue(esx4.contains("\"sslThumbprint\":null") && esx4.contains(TP4.substring(1)), esx4);
      // Even on the SSL fault the result reports whether the version is 6.0 or higher, while
      // connectInfo stays null.
      assertTrue(esx4.endsWith("{\"isEsx60OrHigher\":true,\"connectInfo\":null},"
            + "\"error\":\"SSLVerifyFault: Authenticity of the host's SSL certificate is "
            + "not verified.\"}"), esx4);
      String esx5 = Jobs.run("validate ClusterComputeResource:c-1 HostConnectionSpec {"
            + ESX5 + "}");
      // esx-05 reports a version below 6.0, so the flag is false.
      assertTrue(esx5.contains("{\"isEsx60OrHigher\":false,\"connectInfo\":null}"), esx5);
   }

   @Test
   void evcIncompatibilityMessagesJoinedByNewlines() throws Exception {
      String evc = Jobs.run("validate ClusterComputeResource:i6-c-2 HostConnectionSpec {" + ESX5
            + TP5 + "}");
      // This cluster has EVC, so checkAddHostEvc is called with the same spec.
      assertTrue(evc.contains("server: ClusterEVCManager:i6-evc-2.checkAddHostEvc("
            + "{\"hostName\":\"esx-05.example.test\""), evc);
      assertTrue(evc.contains("\"version\":\"5.5.0\""), evc);
      // Each incompatibility message becomes its own line, joined by a newline that the JSON
      // output shows escaped.
      assertTrue(evc.endsWith("\"error\":\"MethodFault: The host's CPU lacks features "
            + "required by EVC mode intel-broadwell.\\nThe host's CPU hardware should support "
            + "the cluster's current EVC mode.\"}"), evc);
      String noEvc = Jobs.run("validate ClusterComputeResource:c-1 HostConnectionSpec {" + ESX5
            + TP5 + "}");
      // For a cluster without EVC no check is made and no error is given.
      assertTrue(!noEvc.contains("checkAddHostEvc") && noEvc.endsWith("\"error\":null}"), noEvc);
   }

   @Test
   void versionChecks() {
      // Missing components count as zero, so "6" equals "6.0.0". Components compare as numbers, so
      // 6.10 is higher than 6.9.
      assertTrue(Util.isEsxVersionEqualOrHigher("6", "6.0.0"));
      assertTrue(Util.isEsxVersionEqualOrHigher("6.10", "6.9"));
      assertFalse(Util.isEsxVersionEqualOrHigher("5.5.0", "6.0"));
      // A non-numeric component or an empty version throws instead of returning false.
      assertThrows(IllegalArgumentException.class, () -> Util.isEsxVersionEqualOrHigher("6.x",
            "6.0"));
      assertThrows(IllegalArgumentException.class, () -> Util.isEsxVersionEqualOrHigher("6.0", ""));
      assertTrue(Util.isEsxVersion40OrHigher("4.0"));
      // isEsxVersion40OrHigher returns false rather than throwing for a lower version, a leading
      // dot or null.
      assertFalse(Util.isEsxVersion40OrHigher("3.5") || Util.isEsxVersion40OrHigher(".1")
            || Util.isEsxVersion40OrHigher(null));
      assertTrue(Util.isEsxVersion41OrHigher("4.1") && Util.isEsxVersion41OrHigher("5.0"));
      // A bare "4" reads as 4.0, which is below 4.1.
      assertFalse(Util.isEsxVersion41OrHigher("4.0") || Util.isEsxVersion41OrHigher("4")
            || Util.isEsxVersion41OrHigher("3.9"));
   }
}
