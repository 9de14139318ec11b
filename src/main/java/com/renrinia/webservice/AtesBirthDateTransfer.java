/*
 * Converts birth dates to and from text for the Simple XML framework using caller-given
 * SimpleDateFormat patterns. Writing always uses the primary pattern, and reading falls back to
 * the optional alternate pattern.
 */
package com.renrinia.webservice;

import java.text.SimpleDateFormat;

import org.simpleframework.xml.transform.Transform;

public class AtesBirthDateTransfer implements Transform<AtesBirthDate> {
   private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddZ");
   private SimpleDateFormat altdateFormat = null;

   public AtesBirthDateTransfer(String format) {
      this.dateFormat = new SimpleDateFormat(format);
   }

   /**
    * A null altformatstr leaves the alternate unset, so this constructor then behaves like the
    * one-argument form.
    */
   public AtesBirthDateTransfer(String format, String altformatstr) {
      this.dateFormat = new SimpleDateFormat(format);
      if (altformatstr != null) {
         this.altdateFormat = new SimpleDateFormat(altformatstr);
      }

   }

   @Override
   public String write(AtesBirthDate value) throws Exception {
      return this.dateFormat.format(value);
   }

   @Override
   public AtesBirthDate read(String value) throws Exception {
      try {
         return new AtesBirthDate(this.dateFormat.parse(value));
      } catch (Exception e) {
         // With no alternate, the primary parse exception reaches the caller unchanged; otherwise
         // any failure comes from the alternate parse.
         if (this.altdateFormat == null) {
            throw e;
         } else {
            return new AtesBirthDate(this.altdateFormat.parse(value));
         }
      }
   }
}
