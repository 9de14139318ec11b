/*
 * Maps byte arrays to and from Base64 text for Simple XML using Android Base64 flag 0 (DEFAULT),
 * which wraps long output with line breaks.
 */
package com.renrinia.webservice;

import android.util.Base64;

import org.simpleframework.xml.transform.Transform;

public class ByteArrayConverter implements Transform<byte[]> {

   @Override
   public byte[] read(String from) throws Exception {
      // Malformed Base64 input makes decode throw IllegalArgumentException.
      return Base64.decode(from, 0);
   }

   @Override
   public String write(byte[] value) throws Exception {
      return Base64.encodeToString(value, 0);
   }
}
