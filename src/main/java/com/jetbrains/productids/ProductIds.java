/*
 * Decrypts fourteen strings with DES in CBC mode once, when the class loads, and parses each one
 * into one of the public UUID fields, which callers then read directly. The static initializer
 * builds a 64-bit DES key from a value returned by PackedKey and splits it into eight big-endian
 * bytes. It then runs two chunked decryption loops that append into one shared array, and assigns
 * the fields from fixed positions in that array. Any failure is rethrown unchecked, so the class
 * fails to initialize. A static holders array sits beside this, with a plain setter and getter.
 */
package com.jetbrains.productids;

import app.table.PackedKey;

import com.intellij.ide.b.D;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ProductIds
{
  public static UUID productGuid;
  public static UUID editionGuid;
  public static UUID buildGuid;
  public static UUID moduleGuid;
  public static UUID pluginGuid;
  public static UUID suiteGuid;
  public static UUID toolGuid;
  public static UUID runtimeGuid;
  public static UUID agentGuid;
  public static UUID licenseGuid;
  public static UUID sessionGuid;
  public static UUID appGuid;
  public static UUID serviceGuid;
  public static UUID clientGuid;

    private static D[] holders;

    public static void setHolders(D[] holders) {
        ProductIds.holders = holders;
    }

    public static D[] getHolders() {
        return holders;
    }

    static {
    try {
      // The seed from PackedKey is XORed with a constant below to form the key, so changing either
      // value changes every decrypted string.
      long seed = PackedKey.join(7343005239635591749L,-6766909745926226386L,null).nextValue(237605871055008L);
            // An existing holders array is replaced by a new one-element array; a null holders
            // stays null.
            if ( ProductIds.getHolders() != null ) {
                setHolders(new D[1]);
            }
      final Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      final long key = seed ^ 0x3f18e5bc0639L;
      final SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
      final byte[] keyBytes = new byte[8];
      {
      int j = 0;
      // Byte 0 takes the top eight bits. The loop shifts left by i*8 and then unsigned-right by
      // 56, so byte i takes bits 63-8i down to 56-8i (i=1 gives bits 55..48). This is a big-endian
      // layout.
      keyBytes[j] = (byte)(key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte)(key << i * 8 >>> 56);
      }
    }
    // The IV is a fixed eight zero bytes, so equal ciphertext chunks always decrypt to equal
    // output under this key.
    decipher.init(
      Cipher.DECRYPT_MODE,
      skf.generateSecret(new DESKeySpec(keyBytes)),
      new IvParameterSpec(new byte[8])
    );
    final String[] ss = new String[14];
    int sso = 0, los;
    String lu;
    char ts;
    lu = "";
    ts = '(';
    los = -1;
    int lus = lu.length();
    // The char in ts gives the length of each chunk. From los=-1, ++los gives 0, substring(0, 40)
    // takes the first 40 chars and los becomes 40. The condition then reads the next length char
    // at los, and the loop repeats while los stays inside lu.
    do {
      ++los;
      final String s = lu.substring(los, los += ts);
      // ISO-8859-1 maps each char 0-255 to exactly one byte, so the raw ciphertext bytes come
      // through unchanged.
      final byte[] bs = s.getBytes("ISO-8859-1");
      final byte[] decrypted = decipher.doFinal(bs);

      final String ss_ = decodeUtf8(decrypted).intern();
      ss[sso++] = ss_;
    } while (los < lus && (ts = lu.charAt(los)) == ts);
    lu = "";
    ts = '(';
    los = -1;
    lus = lu.length();
    // sso is not reset, so this loop's results follow the first loop's entries in ss.
    do {
      ++los;
      final String s = lu.substring(los, los += ts);
      final byte[] bs = s.getBytes("ISO-8859-1");
      final byte[] decrypted = decipher.doFinal(bs);

      final String ss_ = decodeUtf8(decrypted).intern();
      ss[sso++] = ss_;
    } while (los < lus && (ts = lu.charAt(los)) == ts);
    // These indices must match the order in which the loops filled ss. UUID.fromString throws on
    // any entry that is not in UUID form.
    productGuid = UUID.fromString(ss[12]);
    editionGuid = UUID.fromString(ss[11]);
    buildGuid = UUID.fromString(ss[2]);
    moduleGuid = UUID.fromString(ss[1]);
    pluginGuid = UUID.fromString(ss[10]);
    suiteGuid = UUID.fromString(ss[13]);
    toolGuid = UUID.fromString(ss[3]);
    runtimeGuid = UUID.fromString(ss[6]);
    agentGuid = UUID.fromString(ss[4]);
    licenseGuid = UUID.fromString(ss[7]);
    sessionGuid = UUID.fromString(ss[8]);
    appGuid = UUID.fromString(ss[0]);
    serviceGuid = UUID.fromString(ss[9]);
    clientGuid = UUID.fromString(ss[5]);
  } catch (Throwable e) {
    throw sneakyThrow(e);
  }
  }

  /**
   * Bytes below 0xC0 copy straight through. A lead byte 0xC0-0xDF combines 5 bits with 6 bits of
   * the next byte, so 0xC3 0xA9 gives 0xE9. A higher lead byte combines 4+6+6 bits only when two
   * bytes follow it; otherwise it is dropped. The result can therefore be shorter than bs.
   */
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

  /**
   * The cast to the unchecked type parameter lets any Throwable escape without wrapping. The
   * return type exists only so callers can write throw; the method never returns.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
