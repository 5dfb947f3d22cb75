/*
 * Checks hardware configuration properties and their edits through Jobs.run. Each read asks for
 * two or three hosts, so that a fully featured host can be set against a less capable one. Each
 * write asserts the exact server calls, in order, followed by OK or a result object. Values built
 * by formatters are compared as text, so unit conversion, decimal places and joining are all part
 * of the expectation. These include processor speed, memory byte counts and power technology
 * lists. Immutability flags are read along with the properties, and in these cases they turn true
 * when the host lacks the feature.
 */
package com.vmware.vsphere.client.host;

import static com.vmware.vsphere.client.host.Jobs.OK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Hardware configuration jobs: processor (J20), memory (J21), power management (J22), boot device
 * (J23), PCI passthrough (J24) and host resources (J25).
 */
class HardwareConfigurationJobsTest {

   @Test
   void processorConfigOfTwoHostsAndHyperthreadingEdit() throws Exception {
      String out = Jobs.run("get HostSystem:host-1,HostSystem:host-2 processorGeneralConfig,"
            + "processorGeneralConfig.@info.immutable,hyperthreadingInfo");
      // Speed is shown in GHz with two decimals, and socket and core counts come as strings.
      assertTrue(out.contains("{\"name\":\"processorSpeed\",\"value\":\"2.10 GHz\"},"
            + "{\"name\":\"processorSockets\",\"value\":\"2\"},"
            + "{\"name\":\"processorCoresPerSocket\",\"value\":\"20\"}"), out);
      // host-1 uses the scav2 policy, and its HT flags follow the host's hyperthreading state.
      assertTrue(out.contains("\"cpuPolicy\":\"scav2\",\"htAvailable\":true,\"htOnRestart\":true}"), out);
      // host-2: the scav1 policy ignores the HT config; HT not available makes it immutable.
      assertTrue(out.contains("\"cpuPolicy\":\"scav1\",\"htAvailable\":false,\"htOnRestart\":false}"
            + "}]},\"processorGeneralConfig.@info.immutable\":true"), out);
      // hyperthreadingInfo gives the raw available, active and config flags apart from the
      // formatted processor list.
      assertTrue(out.contains("\"processorGeneralConfig.@info.immutable\":false,"
            + "\"hyperthreadingInfo\":{\"available\":true,\"active\":true,\"config\":true}"), out);
      // htOnRestart true leads to one enableHyperThreading call and nothing else.
      assertEquals("server: CpuSchedulerSystem:i8-cpu-1.enableHyperThreading()\n" + OK,
            Jobs.run("edit HostSystem:host-1 processorGeneralConfig {\"hyperthreading\":{\"htOnRestart\":true}}"));
   }

   @Test
   void coresPerSocketWithZeroSocketsIsAnError() throws Exception {
      // host-3 reports zero CPU packages, so cores per socket cannot be divided out. The whole get
      // returns only an error object and no per-host map.
      assertEquals("{\"error\":\"IllegalArgumentException: HardwareSummary.numCpuPkgs is zero\"}",
            Jobs.run("get HostSystem:host-3 processorGeneralConfig"));
   }

   @Test
   void memoryConfigOfTwoHostsAndConsoleEdit() throws Exception {
      String out = Jobs.run("get HostSystem:host-1,HostSystem:host-2 pMemConfig,memoryConfig.@info.immutable");
      // totalPMem is a plain number, not a formatted string.
      assertTrue(out.contains("\"HostSystem:host-1\":{\"pMemConfig\":{\"properties\":[{\"name\":\"totalPMem\","
            + "\"value\":262144}"), out);
      // host-1's memory configuration is editable and host-2's is not. The check at the end
      // confirms host-2's flag closes the output.
      assertTrue(out.contains("\"memoryConfig.@info.immutable\":false},\"HostSystem:host-2\""), out);
      assertTrue(out.endsWith("\"memoryConfig.@info.immutable\":true}}"), out);
      // The console reservation is given in bytes and passed on unchanged: 419430400 = 400 ×
      // 1048576, that is 400 MB.
      assertEquals("server: HostMemoryManagerSystem:i8-mem-1.reconfigureServiceConsoleReservation(419430400)\n"
            + OK, Jobs.run("edit HostSystem:host-1 memoryConfig {\"consolePhysicalMemory\":419430400}"));
   }

   @Test
   void memoryFormatterGivesBytes() throws Exception {
      // All values are bytes. systemPhysicalMemory is capacity minus VM memory minus the console
      // reservation. For host-2 that is 17179869184 - 4294967296 - 314572800 = 12570329088.
      String out = Jobs.run("get HostSystem:host-1,HostSystem:host-2 memoryConfig");
      // host-1: 32 GB - 6144 MB reserved - 300 MB console; VM memory from the VM reservation info.
      assertTrue(out.contains("{\"name\":\"systemPhysicalMemory\",\"value\":27602714624},"
            + "{\"name\":\"vmPhysicalMemory\",\"value\":6442450944},{\"name\":\"consolePhysicalMemory\","
            + "\"value\":{\"consoleReserved\":314572800,\"consoleReservedOnRestart\":419430400}},"
            + "{\"name\":\"vmAllocationPhysicalMemory\",\"value\":\"Swap some\"}"), out);
      // host-2: VM memory from the 4096 MB reservation of the system resources.
      assertTrue(out.contains("{\"name\":\"systemPhysicalMemory\",\"value\":12570329088},"
            + "{\"name\":\"vmPhysicalMemory\",\"value\":4294967296}"), out);
   }

   @Test
   void memoryFiguresWithAndWithoutTheCounter() throws Exception {
      String out = Jobs.run("get HostSystem:host-1,HostSystem:host-2 memoryConfigInfo");
      // There is one queryStats call, for host-1 only, at interval 20. It asks for counter 801 for
      // two instances, host/system and host/vim.
      assertTrue(out.contains("server: PerformanceManager:pm.queryStats([{\"entity\":\"HostSystem:host-1\","
            + "\"intervalId\":20,\"metricId\":[{\"counterId\":801,\"instance\":\"host/system\"},"
            + "{\"counterId\":801,\"instance\":\"host/vim\"}]}])"), out);
      // Figures are in MB and the parts add up to capacity. For host-1, virtualMachines = 32768 -
      // 3072 = 29696 with no console share. For host-2, 11988 + 4096 + 300 = 16384.
      assertTrue(out.contains("\"HostSystem:host-1\":{\"memoryConfigInfo\":{\"system\":3072.0,"
            + "\"virtualMachines\":29696.0,\"serviceConsole\":0.0,\"capacity\":32768.0}}"), out);
      // No statistics for host-2: the reservations, with the console reservation, are used.
      assertTrue(out.contains("\"HostSystem:host-2\":{\"memoryConfigInfo\":{\"system\":11988.0,"
            + "\"virtualMachines\":4096.0,\"serviceConsole\":300.0,\"capacity\":16384.0}}"), out);
   }

   @Test
   void powerManagementOfTwoHostsAndPolicyChange() throws Exception {
      String out = Jobs.run("get HostSystem:host-1,HostSystem:host-2 powerConfigHardware,"
            + "powerConfigHardware.@info.immutable,powerSystemCapability");
      // technology joins the supported state kinds with a comma and a space, and the current
      // policy appears by its name.
      assertTrue(out.contains("{\"name\":\"technology\",\"value\":\"ACPI P-states, ACPI C-states\"},"
            + "{\"name\":\"powerSystemCurrentPolicy\",\"value\":\"Balanced\"}]},"
            + "\"powerConfigHardware.@info.immutable\":false"), out);
      // powerSystemCapability lists each available policy with key, names and description. Key 1
      // is the policy applied at the end of this test.
      assertTrue(out.contains("{\"key\":1,\"name\":\"High performance\",\"shortName\":\"static\","
            + "\"description\":\"Do not use any power management features\"}"), out);
      // host-2 has no current policy, so it shows an empty string rather than null, and its power
      // configuration is immutable.
      assertTrue(out.endsWith("\"HostSystem:host-2\":{\"powerConfigHardware\":{\"properties\":["
            + "{\"name\":\"technology\",\"value\":\"ACPI C-states\"},{\"name\":\"powerSystemCurrentPolicy\","
            + "\"value\":\"\"}]},\"powerConfigHardware.@info.immutable\":true}}"), out);
      // policyKey is passed unchanged to configurePolicy.
      assertEquals("server: HostPowerSystem:i8-ps-1.configurePolicy(1)\n" + OK,
            Jobs.run("apply HostSystem:host-1 PowerConfigHardwareSpec {\"policyKey\":1}"));
   }

   @Test
   void ipmiFieldsAllOrNone() throws Exception {
      // cmd ends just before the MAC value, so each use appends its own MAC and closes the object.
      String cmd = " HostSystem:host-1 powerConfigSoftware {\"login\":\"admin\",\"password\":\"pw\","
            + "\"bmcIpAddress\":\"bmc-01.example.test\",\"bmcMacAddress\":";
      // Login, password and IP are set but the MAC is empty, so validation returns the single
      // all-or-nothing message.
      assertEquals("{\"entity\":null,\"result\":{\"validationMessages\":[\"All parameters are required.\"]},"
            + "\"error\":null}", Jobs.run("checkEdit" + cmd + "\"\"}"));
      assertEquals("{\"entity\":null,\"result\":null,\"error\":null}",
            Jobs.run("checkEdit" + cmd + "\"00:50:56:aa:bb:01\"}"));
      // A lone empty login counts as no IPMI fields at all, so validation passes.
      assertEquals("{\"entity\":null,\"result\":null,\"error\":null}",
            Jobs.run("checkEdit HostSystem:host-1 powerConfigSoftware {\"login\":\"\"}"));
      // updateIpmi receives the fields in its own order, not the input order.
      assertEquals("server: HostSystem:host-1.updateIpmi({\"bmcIpAddress\":\"bmc-01.example.test\","
            + "\"bmcMacAddress\":\"00:50:56:aa:bb:01\",\"login\":\"admin\",\"password\":\"pw\"})\n" + OK,
            Jobs.run("edit" + cmd + "\"00:50:56:aa:bb:01\"}"));
   }

   @Test
   void bootDevicesOfTwoHostsAndChangeWithReboot() throws Exception {
      String out = Jobs.run("get HostSystem:host-1,HostSystem:host-2 bootDeviceInfo");
      assertTrue(out.contains("{\"key\":\"cdrom\",\"description\":\"CD-ROM drive\"},"), out);
      assertTrue(out.contains("\"currentBootDeviceKey\":\"disk\"}}"), out);
      // A host without boot devices gets an empty list and an empty current key, not nulls.
      assertTrue(out.endsWith("\"HostSystem:host-2\":{\"bootDeviceInfo\":{\"bootDevices\":[],"
            + "\"currentBootDeviceKey\":\"\"}}}"), out);
      // The reason is logged as a user event first, then the boot device is updated, then the host
      // is rebooted.
      assertEquals("server: EventManager:em.logUserEvent(\"HostSystem:host-1\",\"Install from CD\")\n"
            + "server: HostBootDeviceSystem:i8-boot-1.updateBootDevice(\"cdrom\")\n"
            + "server: HostSystem:host-1.reboot(true)\n" + OK,
            Jobs.run("apply HostSystem:host-1 BootDeviceConfigSpec {\"bootDeviceKey\":\"cdrom\","
                  + "\"rebootReason\":\"Install from CD\",\"rebootAfterApply\":true}"));
   }

   @Test
   void bootRebootNeedsReason() throws Exception {
      // A missing reason is caught before any server call, so the output is the error object
      // alone.
      assertEquals("{\"entity\":\"HostSystem:host-1\",\"result\":null,\"task\":null,\"error\":"
            + "\"MethodFault: Edit boot device options: missing reboot reason\",\"effect\":null}",
            Jobs.run("apply HostSystem:host-1 BootDeviceConfigSpec {\"bootDeviceKey\":\"cdrom\","
                  + "\"rebootAfterApply\":true}"));
      // Without a reboot no reason is needed, and none is logged.
      assertEquals("server: HostBootDeviceSystem:i8-boot-1.updateBootDevice(\"disk\")\n" + OK,
            Jobs.run("apply HostSystem:host-1 BootDeviceConfigSpec {\"bootDeviceKey\":\"disk\","
                  + "\"rebootAfterApply\":false}"));
   }

   @Test
   void pciLabelsInConfigsAndDeviceToVmMapping() throws Exception {
      // Labels from assignableHardwareData are matched to configs by id and set as hardwareLabel.
      // A config without passthruEnabled is sent as false. A refresh follows the update.
      assertEquals("server: HostPciPassthruSystem:i8-pci-1.updatePassthruConfig([{\"id\":\"0000:af:00.0\","
            + "\"passthruEnabled\":true,\"hardwareLabel\":\"GPU A\"},{\"id\":\"0000:af:00.1\","
            + "\"passthruEnabled\":false,\"hardwareLabel\":\"NIC B\"}])\n"
            + "server: HostPciPassthruSystem:i8-pci-1.refresh()\n" + OK,
            Jobs.run("apply HostSystem:host-1 PciPassthruUpdateSpec {\"assignHwPciConfigSupported\":true,"
                  + "\"configs\":[{\"id\":\"0000:af:00.0\",\"passthruEnabled\":true},{\"id\":\"0000:af:00.1\"}],"
                  + "\"assignableHardwareData\":[{\"assignableHwValue\":\"GPU A\",\"id\":\"0000:af:00.0\"},"
                  + "{\"assignableHwValue\":\"NIC B\",\"id\":\"0000:af:00.1\"}]}"));
      // Each device id is listed with the VM holding it, and one VM can hold several devices.
      // host-2, with no mapped devices, gets an empty list.
      assertEquals("{\"HostSystem:host-1\":{\"deviceToVMMapping\":["
            + "{\"bsfId\":\"0000:3b:00.0\",\"vmRef\":\"VirtualMachine:vm-1\",\"vmName\":\"web-01\"},"
            + "{\"bsfId\":\"0000:af:00.0\",\"vmRef\":\"VirtualMachine:vm-2\",\"vmName\":\"gpu-01\"},"
            + "{\"bsfId\":\"0000:af:00.1\",\"vmRef\":\"VirtualMachine:vm-2\",\"vmName\":\"gpu-01\"}]},"
            + "\"HostSystem:host-2\":{\"deviceToVMMapping\":[]}}",
            Jobs.run("get HostSystem:host-1,HostSystem:host-2 deviceToVMMapping"));
   }

   @Test
   void pciInstanceIdsPaddedAndLabelsFolded() throws Exception {
      String out = Jobs.run("apply HostSystem:host-1 PciPassthruUpdateSpec {\"configs\":[{\"id\":\"0000:af:00.0\"}],"
            + "\"assignableHardwareData\":[{\"assignableHwValue\":\"  My   GPU \",\"vendorId\":\"0x10DE\","
            + "\"deviceId\":\"1eb8\",\"id\":\"0000:AF:00.0\"},{\"assignableHwValue\":\"   \","
            + "\"vendorId\":\"8086\",\"deviceId\":\"a2\",\"id\":\"0000:af:00.1\"}]}");
      // The instance id is pcipassthru-vendor-device-pciId. Vendor and device ids are lowercased,
      // prefixed with 0x and padded to four hex digits, so a2 becomes 0x00a2, and the PCI id is
      // lowercased. Labels are trimmed with inner runs of spaces folded to one, and an all-blank
      // label becomes null. The hardware manager update runs before the passthru update.
      assertTrue(out.startsWith("server: HostAssignableHardwareManager:i8-ahm-1.updateConfig({\"attributeOverride\":["
            + "{\"instanceId\":\"pcipassthru-0x10de-0x1eb8-0000:af:00.0\",\"name\":\"customLabel\",\"value\":\"My GPU\"},"
            + "{\"instanceId\":\"pcipassthru-0x8086-0x00a2-0000:af:00.1\",\"name\":\"customLabel\",\"value\":null}]})\n"
            + "server: HostPciPassthruSystem:i8-pci-1.updatePassthruConfig("), out);
   }

   @Test
   void hostResourcesSwapAndGraphics() throws Exception {
      // This is the result for changes whose effect is marked delayed. It has no task and no
      // affected entities.
      String delayed = "{\"entity\":\"HostSystem:host-1\",\"result\":null,\"task\":null,\"error\":null,"
            + "\"effect\":{\"affectedEntites\":null,\"isDelayed\":true}}";
      // Fields left out of the input are sent as null: cpuAllocation entirely, and within
      // memoryAllocation everything but reservation.
      assertEquals("server: HostSystem:host-1.updateSystemResources({\"config\":{\"cpuAllocation\":null,"
            + "\"memoryAllocation\":{\"reservation\":8192,\"expandableReservation\":null,\"limit\":null}}})\n"
            + delayed, Jobs.run("apply HostSystem:host-1 SystemResourceInfo "
            + "{\"config\":{\"memoryAllocation\":{\"reservation\":8192}}}"));
      assertEquals("server: HostSystem:host-1.updateSystemSwapConfiguration({\"option\":[{\"key\":0}]})\n"
            + delayed, Jobs.run("apply HostSystem:host-1 SystemSwapConfiguration {\"option\":[{\"key\":0}]}"));
      String out = Jobs.run("apply HostSystem:host-1 HostSwapFileReconfigureSpec {\"computeResource\":"
            + "\"ClusterComputeResource:c-1\",\"swapFileLocationType\":\"hostLocal\","
            + "\"datastore\":\"Datastore:ds-1\",\"reconfigure\":true}");
      // Relocating the swap file makes two calls. First the host's local swap datastore is set,
      // then the cluster's VM swap placement is reconfigured with modify true. The result carries
      // a task.
      assertTrue(out.matches("server: HostDatastoreSystem:i8-dss-1.updateLocalSwapDatastore\\(\"Datastore:ds-1\"\\)\n"
            + "server: ClusterComputeResource:c-1.reconfigureEx\\(\\{\"vmSwapPlacement\":\"hostLocal\"\\},true\\)\n"
            + "\\{\"entity\":\"HostSystem:host-1\",\"result\":null,\"task\":\"Task:task-\\d+\",.*"), out);
      // The policy that was not given is sent as null.
      assertEquals("server: HostGraphicsManager:i8-gm-1.updateGraphicsConfig({\"hostDefaultGraphicsType\":"
            + "\"sharedDirect\",\"sharedPassthruAssignmentPolicy\":null})\n" + delayed,
            Jobs.run("apply HostSystem:host-1 GraphicsConfig {\"hostDefaultGraphicsType\":\"sharedDirect\"}"));
   }
}
