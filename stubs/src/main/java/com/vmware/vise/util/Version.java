// Stand-in for the platform's API: a dotted version number that compares part by part.
package com.vmware.vise.util;

import java.math.BigInteger;

public class Version implements Comparable<Version> {
   private final String[] _parts;

   public Version(String version) {
      _parts = version.trim().split("\\.");
   }

   @Override
   public int compareTo(Version other) {
      int count = Math.max(_parts.length, other._parts.length);
      for (int i = 0; i < count; i++) {
         String a = i < _parts.length ? _parts[i] : "0";
         String b = i < other._parts.length ? other._parts[i] : "0";
         int result = (a.matches("\\d+") && b.matches("\\d+"))
               ? new BigInteger(a).compareTo(new BigInteger(b))
               : a.compareTo(b);
         if (result != 0) {
            return result;
         }
      }
      return 0;
   }
}
