/*
 * Tests certificate, service, firewall, time, advanced setting, authentication, image profile and
 * encryption jobs through Jobs.run, comparing the logged server calls and the JSON results. Many
 * expected strings are Jobs.OK, the empty host-1 result, with one field replaced, so a change to
 * that result shape affects most assertions here. applyOn runs one spec over several hosts. get
 * reads properties, including @info metadata paths.
 */
package com.vmware.vsphere.client.host;

import static com.vmware.vsphere.client.host.Jobs.OK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Security and configuration jobs: certificates (J12), services (J13), firewall (J14), time (J15),
 * advanced settings (J16), authentication services (J17), image profile (J18), encryption (J19).
 */
class SecurityAndConfigurationJobsTest {

   @Test
   void certificateRefreshOneCallPerServerAndEmptyInputError() throws Exception {
      // Two hosts are on the default server and host-41 is on i7-vc-2, so certificates are
      // refreshed in one call per server, each listing that server's hosts in the given order.
      String out = Jobs.run("applyOn HostSystem:host-1,HostSystem:host-2,HostSystem:host-41@i7-vc-2 "
            + "HostCertificateOpSpec {\"certOpType\":\"refresh\"}");
      assertTrue(out.contains("server: CertificateManager:cm.refreshCertificates("
            + "[\"HostSystem:host-1\",\"HostSystem:host-2\"])\n"), out);
      assertTrue(out.contains("server: CertificateManager:cm.refreshCertificates("
            + "[\"HostSystem:host-41\"])\n"), out);
      // "applyOn ," gives an empty host list. This fails with an IllegalArgumentException in a
      // single entry with a null entity, and makes no server call.
      assertEquals("[{\"entity\":null,\"result\":null,\"task\":null,\"error\":\"IllegalArgumentException: "
            + "No hosts were given for the certificate operation.\",\"effect\":null}]",
            Jobs.run("applyOn , HostCertificateOpSpec {\"certOpType\":\"revoke\"}"));
   }

   @Test
   void certificateConfigAndImmutableByPrivilegeOnServer() throws Exception {
      // The immutable flag depends on the privileges on each host's server: false for host-1 and
      // true for host-41.
      String out = Jobs.run("get HostSystem:host-1,HostSystem:host-41@i7-vc-2 "
            + "certificateConfig.@info.immutable");
      assertEquals("{\"HostSystem:host-1\":{\"certificateConfig.@info.immutable\":false},"
            + "\"HostSystem:host-41\":{\"certificateConfig.@info.immutable\":true}}", out);
      // certificateConfig is a list of name/value pairs; only the last two are checked.
      assertTrue(Jobs.run("get HostSystem:host-1 certificateConfig").contains(
            "{\"name\":\"certificateValidTo\",\"value\":\"2027-01-15T00:00:00Z\"},"
            + "{\"name\":\"certificateStatus\",\"value\":\"good\"}]"));
   }

   @Test
   void serviceActionReturnsRunningState() throws Exception {
      // The result holds a running state, true here, instead of null.
      assertEquals("server: HostServiceSystem:i7-ss-1.stop(\"TSM-SSH\")\n"
            + OK.replace("\"result\":null", "\"result\":true"), Jobs.run("apply HostSystem:host-1 "
            + "ServiceActionSpec {\"action\":\"stop\",\"serviceKey\":\"TSM-SSH\"}"));
   }

   @Test
   void firewallRulesetUpdate() throws Exception {
      // The spec omits allIp, yet the call carries allIp false next to the given address list.
      assertEquals("server: HostFirewallSystem:i7-fw-1.updateRuleset(\"sshServer\",{\"allowedHosts\":"
            + "{\"allIp\":false,\"ipAddress\":[\"192.0.2.10\"]}})\n" + OK, Jobs.run("apply "
            + "HostSystem:host-1 RulesetSpec {\"rulesetKey\":\"sshServer\",\"rulesetSpec\":"
            + "{\"allowedHosts\":{\"ipAddress\":[\"192.0.2.10\"]}}}"));
   }

   @Test
   void timeConfigEnablesNtpClient() throws Exception {
      // The calls run in a fixed order: service policy, date-time config, both NTP rulesets, then
      // the restart named by action.
      assertEquals("server: HostServiceSystem:i7-ss-1.updatePolicy(\"ntpd\",\"on\")\n"
            + "server: HostDateTimeSystem:i7-dt-1.updateConfig({\"timeZone\":\"UTC\",\"ntpConfig\":"
            + "{\"server\":[\"0.pool.example.test\",\"1.pool.example.test\"]}})\n"
            + "server: HostFirewallSystem:i7-fw-1.enableRuleset(\"ntpClient\")\n"
            + "server: HostFirewallSystem:i7-fw-1.enableRuleset(\"ntpServer\")\n"
            + "server: HostServiceSystem:i7-ss-1.restart(\"ntpd\")\n" + OK,
            Jobs.run("apply HostSystem:host-1 TimeConfigSpec {\"serviceId\":\"ntpd\",\"servicePolicy\":"
            + "\"on\",\"enableNtpClient\":true,\"action\":\"restart\",\"dateTimeConfig\":{\"timeZone\":"
            + "\"UTC\",\"ntpConfig\":{\"server\":[\"0.pool.example.test\",\"1.pool.example.test\"]}}}"));
   }

   /**
    * With no dateTimeConfig, updateConfig is called with null, and targetTime then leads to a
    * separate updateDateTime call.
    */
   @Test
   void ntpRulesetsToggledOnlyOnChangeAndMissingNtpdFailsFirst() throws Exception {
      // The NTP client ruleset is already disabled: the date is set, no ruleset is touched.
      assertEquals("server: HostDateTimeSystem:i7-dt-1.updateConfig(null)\n"
            + "server: HostDateTimeSystem:i7-dt-1.updateDateTime(\"2026-03-01T12:00:00Z\")\n" + OK,
            Jobs.run("apply HostSystem:host-1 TimeConfigSpec {\"enableNtpClient\":false,"
            + "\"targetTime\":\"2026-03-01T12:00:00Z\"}"));
      // host-2 has no ntpd service: the error comes before any change.
      assertEquals("{\"entity\":\"HostSystem:host-2\",\"result\":null,\"task\":null,\"error\":"
            + "\"MethodFault: The host has no NTP service.\",\"effect\":null}", Jobs.run("apply "
            + "HostSystem:host-2 TimeConfigSpec {\"serviceId\":\"ntpd\",\"servicePolicy\":\"on\","
            + "\"enableNtpClient\":true}"));
   }

   @Test
   void advancedSettingsSortedWithMetadata() throws Exception {
      // Reads the settings and their metadata in one command.
      String out = Jobs.run("get HostSystem:host-1 advancedSettings,advancedSettings.@info");
      // Properties are sorted by name, so Config comes before Mem, and numeric values stay JSON
      // numbers.
      assertTrue(out.startsWith("{\"HostSystem:host-1\":{\"advancedSettings\":{\"properties\":["
            + "{\"name\":\"Config.HostAgent.log.level\",\"value\":\"info\"},{\"name\":"
            + "\"Mem.ShareForceSalting\",\"value\":2},"), out);
      // The @info metadata gives type, label and description for each key.
      assertTrue(out.contains("{\"name\":\"Net.TcpipHeapSize\",\"type\":\"int\",\"label\":"
            + "\"TCP/IP heap size\",\"description\":\"Heap size in MB\"}"), out);
   }

   @Test
   void advancedSettingsConvertedByOptionDefsAndNoChangesetError() throws Exception {
      // Values are converted by their option definitions: " 48" becomes the int 48, "TRUE" becomes
      // true, and a string setting stays a string. The changeset keeps its given order and is not
      // sorted.
      assertEquals("server: OptionManager:i7-opt-1.updateValues([{\"key\":\"Net.TcpipHeapSize\","
            + "\"value\":48},{\"key\":\"Misc.LogToSerial\",\"value\":true},{\"key\":"
            + "\"Config.HostAgent.log.level\",\"value\":\"verbose\"}])\n" + OK,
            Jobs.run("apply HostSystem:host-1 HostAdvancedSettingsSpec {\"hostSettingsChangeset\":["
            + "{\"key\":\"Net.TcpipHeapSize\",\"value\":\" 48\"},{\"key\":\"Misc.LogToSerial\","
            + "\"value\":\"TRUE\"},{\"key\":\"Config.HostAgent.log.level\",\"value\":\"verbose\"}]}"));
      // An empty spec fails with a MethodFault instead of sending an empty update.
      assertTrue(Jobs.run("apply HostSystem:host-1 HostAdvancedSettingsSpec {}").contains(
            "\"error\":\"MethodFault: No advanced settings specified for edit.\""));
   }

   @Test
   void authenticationReadsDecodeTrustAnchors() throws Exception {
      // Each trust anchor is reported as a thumbprint with its algorithm.
      assertTrue(Jobs.run("get HostSystem:host-1 isProxyAuthenticationSupported,"
            + "smartCardTrustAnchors").endsWith("{\"isProxyAuthenticationSupported\":true,"
            + "\"smartCardTrustAnchors\":[{\"thumbprint\":\"71:03:1E:4A:9A:02:33:B4:79:FA:4C:2A:16:"
            + "E2:D3:2D:72:04:26:EE\",\"algorithm\":\"SHA-1\"},{\"thumbprint\":\"DA:40:B0:A0:8F:93:"
            + "05:BC:81:ED:0B:97:DE:D4:76:0B:31:46:30:98\",\"algorithm\":\"SHA-1\"}]}}"));
   }

   @Test
   void domainWithoutCredentialsAndSmartCardErrors() throws Exception {
      // A domain without credentials yields an error in the OK shape and makes no server call.
      assertEquals(OK.replace("\"error\":null", "\"error\":\"MethodFault: The user name and password "
            + "are required to join the domain.\""), Jobs.run("apply HostSystem:host-1 "
            + "DomainSettingSpec {\"domain\":\"corp.example.test\"}"));
      // One failure is returned as it is; two or more give the generic message.
      assertTrue(Jobs.run("apply HostSystem:host-1 SmartCardAuthSettingsSpec {\"removeCertificates\":"
            + "[{\"thumbprint\":\"AA:BB\",\"algorithm\":\"\"}]}").contains(
            "\"error\":\"MethodFault: algorithm must have value.\""));
      // Two failing additions produce only the generic message; the text after it is not checked.
      assertTrue(Jobs.run("apply HostSystem:host-2 SmartCardAuthSettingsSpec {\"addCertificates\":"
            + "[\"a\",\"b\"]}").contains("\"error\":\"MethodFault: Two or more operations failed."));
   }

   @Test
   void imageProfileReadsAndAcceptanceLevel() throws Exception {
      // For host-2, where the image profile is disabled, the name and acceptance level are left
      // out, not given as null.
      assertTrue(Jobs.run("get HostSystem:host-1,HostSystem:host-2 imageProfileEnabled,"
            + "imageProfileName,imageAcceptanceLevel").endsWith("{\"HostSystem:host-1\":"
            + "{\"imageProfileEnabled\":true,\"imageProfileName\":\"ESXi-8.0U2-standard\","
            + "\"imageAcceptanceLevel\":\"partner\"},\"HostSystem:host-2\":{\"imageProfileEnabled\":false}}"));
      // The acceptance level is passed to the image config manager as given.
      assertEquals("server: HostImageConfigManager:i7-img-1.updateAcceptanceLevel(\"vmware_accepted\")\n"
            + OK, Jobs.run("apply HostSystem:host-1 ImageProfileAcceptanceLevelSpec "
            + "{\"acceptanceLevel\":\"vmware_accepted\"}"));
   }

   @Test
   void onlySafeEncryptionModeCallsTheHost() throws Exception {
      // Only the safe mode leads to a configureCryptoKey call, here with null.
      assertEquals("server: HostSystem:host-1.configureCryptoKey(null)\n" + OK,
            Jobs.run("apply HostSystem:host-1 HostEncryptionModeSpec {\"encryptionMode\":\"safe\"}"));
      // Incapable mode makes no server call and returns plain OK.
      assertEquals(OK, Jobs.run("apply HostSystem:host-1 HostEncryptionModeSpec "
            + "{\"encryptionMode\":\"incapable\"}"));
   }
}
