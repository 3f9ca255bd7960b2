package com.dorrano.swipelock.free.trial;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible AES encryption of short texts. The AES key comes from the salt, the package name and
 * the device id, so text made for another app or on another device does not decrypt here. The key
 * string given to each call is sealed into the text, and unobfuscate accepts only text sealed with
 * the same one.
 */
public class Obfuscator {
  private static final String KEY_ALGORITHM = "PBKDF2WithHmacSHA1";
  private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
  private static final String CHARSET = "UTF-8";
  private static final int KEY_ITERATIONS = 1024;
  private static final int KEY_BITS = 256;
  private static final int IV_LENGTH = 16;
  /**
   * Put between the original text and the key string that is appended to it.
   */
  private static final String SEPARATOR = "|";

  private final SecretKey secretKey;

  public Obfuscator(byte[] salt, String packageName, String deviceId) {
    try {
      final SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
      // The text packageName + deviceId is the password, so a change in either value gives a
      // different key. 256 bits gives a 32-byte key, which makes this AES-256.
      final PBEKeySpec spec = new PBEKeySpec((packageName + deviceId).toCharArray(), salt, KEY_ITERATIONS, KEY_BITS);
      secretKey = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
    } catch (GeneralSecurityException e) {
      // Every Android release provides PBKDF2WithHmacSHA1.
      throw new RuntimeException("Invalid environment", e);
    }
  }

  /**
   * Returns Base64 (no line breaks) of a random IV followed by the encrypted original and key
   * string, so the same original gives a different text each time.
   */
  public String obfuscate(String original, String key) {
    try {
      final byte[] iv = new byte[IV_LENGTH];
      // A fresh random IV on every call is what makes repeated output differ. The IV is not secret
      // and is stored in clear at the front of the result.
      new SecureRandom().nextBytes(iv);
      final Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
      cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
      // Example: original "abc" with key "k" encrypts the 5 bytes of "abc|k", which PKCS5 padding
      // fills out to one 16-byte block.
      final byte[] encrypted = cipher.doFinal((original + SEPARATOR + key).getBytes(CHARSET));

      // The layout is the IV (16 bytes) and then the cipher text. For the example above that is 16
      // + 16 = 32 bytes, which Base64 turns into 44 characters.
      final byte[] result = new byte[IV_LENGTH + encrypted.length];
      System.arraycopy(iv, 0, result, 0, IV_LENGTH);
      System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
      return Base64.encodeToString(result, Base64.NO_WRAP);
    } catch (GeneralSecurityException | UnsupportedEncodingException e) {
      // AES/CBC/PKCS5Padding and UTF-8 exist on every Android release.
      throw new RuntimeException("Invalid environment", e);
    }
  }

  /**
   * Throws ValidationException for text that is not Base64, too short, fails to decrypt with this
   * device's key, or was not sealed with the same key string.
   */
  public String unobfuscate(String obfuscated, String key) throws ValidationException {
    try {
      final byte[] data = Base64.decode(obfuscated, Base64.DEFAULT);
      if (data.length <= IV_LENGTH) {
        throw new ValidationException("Too short to hold an IV and a cipher text");
      }
      final Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
      cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(data, 0, IV_LENGTH));
      // The first 16 bytes serve as the IV, and only the bytes after them are decrypted.
      final String result = new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), CHARSET);

      final String seal = SEPARATOR + key;
      // Only the suffix is checked, so an original that itself contains the separator still comes
      // back whole. Example: "a|b|k" checked with key "k" returns "a|b".
      if (!result.endsWith(seal)) {
        throw new ValidationException("Made with another key string");
      }
      return result.substring(0, result.length() - seal.length());
    } catch (IllegalArgumentException | GeneralSecurityException | UnsupportedEncodingException e) {
      // Bad Base64 (IllegalArgumentException), or a wrong key or damaged text (most often a
      // BadPaddingException).
      throw new ValidationException(e.getMessage());
    }
  }
}
