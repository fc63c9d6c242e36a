/*
 * Writes a transformed slice of a byte array to a stream, guided by a type index and two flag
 * values.
 */
package com.jetbrains.crypto.strings;

import java.io.IOException;
import java.io.OutputStream;

public interface ByteTransform {

  int transform(
      byte[] bytes,
      int offset,
      int length,
      OutputStream out,
      int baseTypeIndex,
      byte baseTypeFlags,
      int flags)
      throws IOException;
}
