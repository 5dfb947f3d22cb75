// Stand-in for the platform's API: formats quantities as text with units.
package com.vmware.vise.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FormatUtil {
   private static final String[] FREQUENCY_UNITS = { "Hz", "KHz", "MHz", "GHz", "THz" };

   // value counts units of valueUnitHz; shown in the largest unit >= 1 (the only caller passes
   // targetUnitHz -1, which asks for that).
   public static String getFrequencyFormatted(long value, int decimals, long valueUnitHz,
         long targetUnitHz, boolean withUnit) {
      BigDecimal hz = BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(valueUnitHz));
      int unit = 0;
      while (unit < FREQUENCY_UNITS.length - 1
            && hz.abs().compareTo(BigDecimal.TEN.pow(3 * (unit + 1))) >= 0) {
         unit++;
      }
      String text = hz.divide(BigDecimal.TEN.pow(3 * unit))
            .setScale(decimals, RoundingMode.HALF_UP).toPlainString();
      return withUnit ? text + " " + FREQUENCY_UNITS[unit] : text;
   }
}
