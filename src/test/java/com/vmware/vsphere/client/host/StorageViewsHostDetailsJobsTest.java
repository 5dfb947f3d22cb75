/*
 * Tests storage reads of hosts and clusters and host detail reads through Jobs.run. The last test
 * starts a local HTTP server and points the sidecar.url system property at it, so the manifest
 * fetch can be seen. That fetch first acquires a generic service ticket from the session manager,
 * and each request then carries it as a cookie.
 */
package com.vmware.vsphere.client.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Storage views (J29) and host details (J30). */
class StorageViewsHostDetailsJobsTest {

   @Test
   void storageViewsOfHost() throws Exception {
      String out = Jobs.run("get HostSystem:host-1 storageCountInfo,availableDatastoreNames,"
            + "configTargetDatastoreInfo,fileSystemMountInfo,iscsiManagerSupported");
      // One queryConfigTarget call on host-1's environment browser is made before the JSON.
      assertTrue(out.startsWith("server: EnvironmentBrowser:i9-eb-1.queryConfigTarget(\"HostSystem:host-1\")\n"), out);
      // Two storage pods and no standalone datastores. Names are sorted, and only two of the three
      // datastores have a file system mount entry.
      assertTrue(out.endsWith("{\"HostSystem:host-1\":{\"storageCountInfo\":{\"storagePodCount\":2,"
            + "\"standaloneDatastoreCount\":0},\"availableDatastoreNames\":[\"local-ds-01\",\"nfs-shared\","
            + "\"vmfs-pod-a\"],\"configTargetDatastoreInfo\":[{\"name\":\"local-ds-01\"},{\"name\":"
            + "\"nfs-shared\"},{\"name\":\"vmfs-pod-a\"}],\"fileSystemMountInfo\":[{\"mountInfo\":{\"path\":"
            + "\"/vmfs/volumes/local-ds-01\",\"accessMode\":\"readWrite\"},\"volume\":{\"type\":\"VMFS\","
            + "\"name\":\"local-ds-01\"}},{\"mountInfo\":{\"path\":\"/vmfs/volumes/nfs-shared\",\"accessMode\":"
            + "\"readOnly\"},\"volume\":{\"type\":\"NFS\",\"name\":\"nfs-shared\"}}],\"iscsiManagerSupported\":true}}"), out);
   }

   @Test
   void podsCountedOnceAndOnlyLocalVmfsNasNamed() throws Exception {
      // Both hosts are read in one command; host-2's pods are counted once each.
      String out = Jobs.run("get HostSystem:host-2,HostSystem:host-3 storageCountInfo,"
            + "availableDatastoreNames,iscsiManagerSupported");
      // host-3's only datastore is a PMem one in a folder: standalone, not named.
      assertTrue(out.endsWith("{\"HostSystem:host-2\":{\"storageCountInfo\":{\"storagePodCount\":1,"
            + "\"standaloneDatastoreCount\":0},\"availableDatastoreNames\":[\"nfs-shared\"],"
            + "\"iscsiManagerSupported\":false},\"HostSystem:host-3\":{\"storageCountInfo\":"
            + "{\"storagePodCount\":0,\"standaloneDatastoreCount\":1},\"availableDatastoreNames\":[],"
            + "\"iscsiManagerSupported\":false}}"), out);
   }

   @Test
   void dsClusterDatastoresNotConnectedPerHostAndDsCluster() throws Exception {
      // The host references follow the property name as a JSON array argument.
      String out = Jobs.run("get ClusterComputeResource:c-1 dsClusterDatastoresNotConnectedToHosts "
            + "[\"HostSystem:host-1\",\"HostSystem:host-2\"]");
      // host-1 reaches every datastore of both datastore clusters: not listed.
      assertTrue(out.startsWith("{\"ClusterComputeResource:c-1\":{\"dsClusterDatastoresNotConnectedToHosts\":"
            + "[{\"hostRef\":\"HostSystem:host-2\",\"nonConnectedDatastoreClusters\":["), out);
      // Host-2 cannot reach vmfs-pod-a in pod-1, so only that datastore is listed for this
      // cluster.
      assertTrue(out.contains("{\"name\":\"DatastoreCluster-1\",\"ref\":\"StoragePod:pod-1\","
            + "\"nonConnectedDatastores\":[{\"name\":\"vmfs-pod-a\",\"ref\":\"Datastore:ds-3\"}]}"), out);
      // In the second datastore cluster, host-2 cannot reach local-ds-01.
      assertTrue(out.contains("{\"name\":\"DatastoreCluster-2\",\"ref\":\"StoragePod:i9-pod-2\","
            + "\"nonConnectedDatastores\":[{\"name\":\"local-ds-01\",\"ref\":\"Datastore:ds-1\"}]}"), out);
      // "host-1" without a type prefix is not a reference. The outcome is an object holding only
      // the error, with no entity key.
      assertEquals("{\"error\":\"IllegalArgumentException: Invalid hostRefs argument received - all "
            + "references are either null or are not ManagedObjectReference's\"}", Jobs.run(
            "get ClusterComputeResource:c-1 dsClusterDatastoresNotConnectedToHosts [\"host-1\"]"));
   }

   @Test
   void dnsConfigAndManifestFetchedThroughSidecarWithTicket() throws Exception {
      // Records each request's URI and Cookie header, so the test can check what the sidecar
      // received.
      List<String> requests = new ArrayList<>();
      // Port 0 lets the system choose a free loopback port.
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/", exchange -> {
         requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Cookie"));
         // Every path returns the same manifest body.
         byte[] body = "<manifests><manifest id=\"vm-support\"/></manifests>".getBytes(StandardCharsets.UTF_8);
         exchange.sendResponseHeaders(200, body.length);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      server.start();
      // Must be set before the run; the finally block clears it so later tests do not use it.
      System.setProperty("sidecar.url", "http://" + server.getAddress().getHostString() + ":"
            + server.getAddress().getPort());
      try {
         String out = Jobs.run("get HostSystem:host-1,HostSystem:host-2 dnsConfig,manifestArray");
         // The service ticket is acquired for host-1's vm-support URL before any other call.
         assertTrue(out.startsWith("server: SessionManager:sm.acquireGenericServiceTicket({\"method\":"
               + "\"httpGet\",\"url\":\"https://esx-01.example.test/cgi-bin/vm-support.cgi?listmanifests=1\"})\n"), out);
         assertTrue(out.contains("{\"HostSystem:host-1\":{\"dnsConfig\":{\"dhcp\":false,\"hostName\":"
               + "\"esx-01\",\"domainName\":\"example.test\",\"searchDomain\":[\"example.test\","
               + "\"lab.example.test\"]},\"manifestArray\":{\"manifest\":\"<manifests><manifest "
               + "id=\\\"vm-support\\\"/></manifests>\"}},\"HostSystem:host-2\":{\"dnsConfig\":{\"dhcp\":true"), out);
         // Two requests arrive, one per host, both with the same cookie value.
         assertEquals(List.of("/cgi-bin/vm-support.cgi?listmanifests=1 vmware_cgi_ticket=i9-ticket-52b3",
               "/cgi-bin/vm-support.cgi?listmanifests=1 vmware_cgi_ticket=i9-ticket-52b3"), requests);
         // Nothing answers at the sidecar URL: no manifest.
         server.stop(0);
         // With the server stopped, host-1 gets an empty object: no manifest, and no error field.
         assertTrue(Jobs.run("get HostSystem:host-1 manifestArray").endsWith("{}"));
      } finally {
         // Stopping and clearing in finally also cleans up when an assertion above fails.
         server.stop(0);
         System.clearProperty("sidecar.url");
      }
   }
}
