/*
 * Mirrors PropertyFetcher with its own seed and XOR constant. When the class loads, it decrypts
 * one system property name with DES/CBC into propertyName, and run() returns that property's
 * current value. The given BitNode is kept as owner.
 */
package com.jetbrains.util.sysprops;

import app.table.PackedKey;

import java.security.PrivilegedAction;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class PropertyGetter implements PrivilegedAction {
    final BitNode owner;

    PropertyGetter(BitNode owner) {
        this.owner = owner;
    }

    /**
     * Returns null whenever the named property is not set.
     */
    public Object run() {
        return System.getProperty(propertyName);
    }

    private static final String propertyName;

    /**
     * Declared before the static block, so it already holds its value when the key is built.
     */
    private static final long seed = PackedKey.join(8499141929656068631L,-5208716688628674519L,null).nextValue(251441167954043L);

    static {
        try {
          final Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
          long key = seed ^ 0x51b9695df43aL;
          final SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
          final byte[] keyBytes = new byte[8];
          {
          int j = 0;
          // The top byte of key goes first. Each later byte i is isolated by shifting left i*8 and
          // then unsigned-right 56.
          keyBytes[j] = (byte)(key >>> 56);
          for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)(key << i * 8 >>> 56);
          }
        }
        decipher.init(
          Cipher.DECRYPT_MODE,
          skf.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8])
        );
    final String s = "";
    final byte[] bs = s.getBytes("ISO-8859-1");
    final byte[] decrypted = decipher.doFinal(bs);

      // The decoded name is interned and fixed for the life of the class.
      propertyName = decodeUtf8(decrypted).intern();
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  private static String decodeUtf8(byte[] bs) {
      int i = 0;
      final char[] s = new char[bs.length];
      int j, k, l;
      for (j = 0, k = s.length; j < k; j++) {
        l = 0xff & bs[j];
        if (l < 0xc0) s[i++] = (char)l; else if (l < 0xe0) {
          s[i++] = (char)((char)(l & 0x1f) << 6 | (char)(bs[++j] & 0x3f));
        } else if (j < k - 2) {
          s[i++] = (char)((char)(l & 0x0f) << 12 | (char)((bs[++j] & 0x3f) << 6) | (char)(bs[++j] & 0x3f));
        }
      }
      return new String(s, 0, i);
    }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
