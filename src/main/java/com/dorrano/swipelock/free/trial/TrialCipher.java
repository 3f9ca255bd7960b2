package com.dorrano.swipelock.free.trial;

import android.content.Context;
import android.provider.Settings;

public class TrialCipher {
  // Salt for the obfuscator
  private static final byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  public static long decrypt(Context context, String encryptedString) {
    final String androidId = getAndroidId(context);
    Obfuscator obfuscator = new Obfuscator(key, context.getPackageName(), androidId);
    // Stays "0" if validation fails, so such values decode to timestamp 0.
    String result = "0";
    try {
      result = obfuscator.unobfuscate(encryptedString, "If you hate the app, you can remove it from your device by tapping the Uninstall button.");
    } catch (ValidationException e) {
      e.printStackTrace();
    }
    // Throws NumberFormatException if the result is not a decimal long.
    return Long.parseLong(result);
  }

  /**
   * Stores the timestamp as its decimal string, e.g. 1500 becomes "1500".
   */
  public static String encrypt(Context context, long registerTimestamp) {
    String androidId = getAndroidId(context);
    Obfuscator obfuscator = new Obfuscator(key, context.getPackageName(), androidId);
    return obfuscator.obfuscate(Long.toString(registerTimestamp), "If you hate the app, you can remove it from your device by tapping the Uninstall button.");
  }

  private static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
}
