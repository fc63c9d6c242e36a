/*
 * Turns encoded byte arrays and strings back into plain data by mixing a caller's key with a
 * class-wide key and passing the derived values to a shared CipherEngine. Class loading decrypts a
 * message table with DES, and decryptEntry decrypts and caches single entries from it for error
 * messages. Every failure leaves through rethrow, so checked exceptions escape without being
 * declared.
 */
package com.jetbrains.crypto.strings;

import app.table.PackedKey;

import com.intellij.ide.b.D;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecryptor {

  private static final CipherEngine engine;

  private static final String[] strings;

  private static final String[] cache = new String[2];

  private static final Map threadCache = new HashMap(13);

  /**
   * Class-wide key, XORed into each caller's key and used by the static block to derive the
   * table's DES key.
   */
  private static final long key =
      PackedKey.join(-585269036341557036L, -5522747037508046060L, null).nextValue(81819213221032L);

  private static int mode = 0;

  public static byte[] decrypt(byte[] bytes, long key) {
    key ^= StringDecryptor.key;
    key ^= 0x2602a66f1517L;
    // The upper 32 bits become the signature and the lower 32 the transformation; decryptBlock
    // XORs the class key back in, so the two XORs with it cancel.
    return decryptBlock(bytes, 0, (int) (key >>> 32), key << 32 >>> 32, bytes.length);
  }

  public static byte[] decryptBlock(
      byte[] bytes, int offset, int signature, long transformation, int length) {
    try {
      // The shifts keep only the low 32 bits of transformation, so its sign cannot spill into the
      // signature half.
      long seed = ((long) signature << 32 | transformation << 32 >>> 32) ^ key;
      long mixed = seed ^ 0x63428220b6fdL;
      // For mixed 0x0000000112345678 this gives baseTypeIndex 1, baseTypeFlags 0x12 and flags
      // 0x345678, the low 24 bits.
      int baseTypeIndex = (int) (mixed >>> 32);
      int baseTypeFlags = (int) (mixed << 32 >>> 56);
      int flags = (int) (mixed << 40 >>> 40);
      // Returns 83 while mode is 0, otherwise 0; the value decides below whether D.b runs.
      int i = checkMode();
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      try {
        engine.transform(bytes, offset, length, bos, baseTypeIndex, (byte) baseTypeFlags, flags);
      } catch (Exception e) {
        throw new DecryptSetupException(
            decryptEntry(24364, 0x5395f6271de3f9e0L ^ seed) + e.getMessage(), e);
      }
      try {
        byte[] result = bos.toByteArray();
        int count = i;
        // A non-negative signature with a nonzero count returns at once; with count 0 it becomes
        // 5, and a negative signature passes count to D.b unchanged.
        if (signature >= 0) {
          if (count != 0) {
            return result;
          }
          count = 5;
        }
        D.b(new String[count]);
        return result;
      } catch (Exception e) {
        // Caught by the enclosing handler and rethrown unchanged through rethrow.
        throw passThrough(e);
      }
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  public static byte[] decryptString(long key, String string) {
    key ^= StringDecryptor.key;
    // Only the class key and a constant are mixed in here, and decode always covers the whole
    // string.
    long mixed = key ^ 0x47ce9b113dfdL;
    try {
      return engine.decode(mixed, string, 0, string.length());
    } catch (Exception e) {
      throw new DecryptException(
          decryptEntry(8259, 0x1bc78489ccb3b013L ^ key) + e.getMessage(), e);
    }
  }

  static {
    setMode(0);
    try {
      long k = key;
      k ^= 0x62ddade69ae3L;
      Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (k >>> 56);
      // Spreads k big-endian over the eight key bytes, so 0x0102030405060708 gives bytes 01
      // through 08.
      for (int i = 1; i < 8; ++i) keyBytes[i] = (byte) (k << i * 8 >>> 56);
      // Mode 2 is Cipher.DECRYPT_MODE, with an IV of eight zero bytes.
      c.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // Every entry after the first is preceded by a char holding its length.
      String[] decoded = new String[2];
      int p = 0;
      String s = "";
      int l = s.length();
      char r = '0';
      int j = -1;
      while (true) {
        j++;
        // Each entry is decrypted, decoded and interned; r holds the entry's length and j moves
        // past it.
        decoded[p++] =
            decodeUtf8(c.doFinal(s.substring(j, j + r).getBytes("ISO-8859-1"))).intern();
        if ((j += r) >= l) {
          break;
        }
        r = s.charAt(j);
      }
      strings = decoded;
      engine = new CipherEngine();
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  public static void setMode(int m) {
    mode = m;
  }

  public static int getMode() {
    return mode;
  }

  public static int checkMode() throws Exception {
    try {
      int mode = getMode();
      if (mode == 0) return 83;
      return 0;
    } catch (DecryptSetupException e) {
      throw passThrough(e);
    }
  }

  private static Exception passThrough(Exception exception) {
    return exception;
  }

  /**
   * Bytes below 0xC0 map straight to a char, so a lone 0x80 stays 0x80, while C3 A9 decodes to
   * 0xE9.
   */
  private static String decodeUtf8(byte[] value) {
    char[] chars = new char[value.length];
    int idx = 0;
    for (int i = 0; i < value.length; i++) {
      int c = value[i] & 255;
      if (c < 192) {
        chars[idx++] = (char) c;
      } else if (c < 224) {
        char c1 = (char) ((value[++i] & 63) | ((c & 31) << 6));
        chars[idx++] = c1;
      } else if (i < value.length - 2) {
        char c1 = (char) (((c & 15) << 12) | ((value[++i] & 63) << 6));
        char c2 = (char) (c1 | (value[++i] & 63));
        chars[idx++] = c2;
      }
    }
    return new String(chars, 0, idx);
  }

  private static String decryptEntry(int index, long seed) {
    try {
      // Unmasks the index with the low 15 bits of seed, so the table slot depends on the seed as
      // well as the index passed in.
      index ^= (int) (seed & 32767) ^ 0x76e5;
      String result = cache[index];
      if (result != null) return result;
      Object[] array = null;
      try {
        // Each thread keeps its own Cipher, factory and IV, since a Cipher holds its init state
        // between calls.
        Long tid = Thread.currentThread().getId();
        array = (Object[]) threadCache.get(tid);
        if (array == null) {
          array = new Object[3];
          array[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
          array[1] = SecretKeyFactory.getInstance("DES");
          array[2] = new IvParameterSpec(new byte[8]);
          threadCache.put(tid, array);
        }
      } catch (Exception e) {
        throw new RuntimeException("com/jetbrains/a/b/a/a/b/a/b", e);
      }
      byte[] key = new byte[8];
      key[0] = (byte) (seed >>> 56);
      for (int i = 1; i < 8; ++i) key[i] = (byte) (seed << i * 8 >>> 56);
      DESKeySpec kspec = new DESKeySpec(key);
      SecretKey k = ((SecretKeyFactory) array[1]).generateSecret(kspec);
      ((Cipher) array[0]).init(2, k, (IvParameterSpec) array[2]);
      byte[] bytes = strings[index].getBytes("ISO-8859-1");
      result = decodeUtf8(((Cipher) array[0]).doFinal(bytes));
      // Cached under the unmasked index, so later calls skip the decryption.
      cache[index] = result;
      return result;
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  /** Rethrows any throwable, checked or not, without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
