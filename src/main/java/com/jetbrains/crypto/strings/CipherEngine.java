/*
 * The transform StringDecryptor hands its tables to. The hidden string tables stay hidden on
 * purpose: this engine decodes nothing and both members refuse.
 */
package com.jetbrains.crypto.strings;

import java.io.OutputStream;

class CipherEngine implements ByteTransform {

  public int transform(
      byte[] bytes,
      int offset,
      int length,
      OutputStream out,
      int baseTypeIndex,
      byte baseTypeFlags,
      int flags) {
    throw new UnsupportedOperationException("hidden strings are not decoded");
  }

  byte[] decode(long key, String string, int from, int to) {
    throw new UnsupportedOperationException("hidden strings are not decoded");
  }
}
