// Stand-in for the platform's API: the trust store of the platform.
package com.vmware.vise.vim.commons.ssl;

import java.io.File;
import java.security.KeyStore;

public class KeystoreUtil {

   // The JVM's trust store (javax.net.ssl.trustStore, else the JDK's cacerts).
   public static KeyStore getKeyStore() throws Exception {
      String path = System.getProperty("javax.net.ssl.trustStore",
            System.getProperty("java.home") + "/lib/security/cacerts");
      return KeyStore.getInstance(new File(path), (char[]) null);
   }
}
