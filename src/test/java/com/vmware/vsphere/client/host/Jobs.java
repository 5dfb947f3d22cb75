package com.vmware.vsphere.client.host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import standin.Example;
import standin.Platform;

/**
 * Runs example commands through the platform stand-in, which loads the bundle context, on the
 * example inventory.
 */
final class Jobs {

   /** The result of a mutation on host-1 with no result, task, error or effect. */
   static final String OK = "{\"entity\":\"HostSystem:host-1\",\"result\":null,\"task\":null,"
         + "\"error\":null,\"effect\":null}";

   private static final ByteArrayOutputStream CALLS = new ByteArrayOutputStream();
   private static Example example;

   private Jobs() {
   }

   /** The server calls the command made, one a line, then its JSON result. */
   static synchronized String run(String command) throws Exception {
      if (example == null) {
         example = new Example(new Platform(Path.of("stubs/example/inventory.json"),
               new PrintStream(CALLS, true)));
      }
      CALLS.reset();
      String result = example.run(command);
      return CALLS + result;
   }
}
