/*
 * Stores one long timestamp as an encrypted string under the key "advertising" in a private
 * preferences file of the same name. TrialCipher handles both directions, and -1 means nothing has
 * been stored yet.
 */
package com.dorrano.swipelock.free.trial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps an encrypted timestamp in the "advertising" shared preferences
 */
public class AdvertisingTimeStore {
  public static long getAdvertisingTime(Context context) {
    final String encValue = context.getApplicationContext()
        .getSharedPreferences("advertising", Context.MODE_PRIVATE)
        .getString("advertising", "");
    // An empty string is the getString default, so it means the key is absent; any stored text
    // goes to TrialCipher.decrypt.
    if (encValue.equals(""))
      return -1;
    else
      return TrialCipher.decrypt(context, encValue);
  }

  @SuppressLint("ApplySharedPref")
  public static void setAdvertisingTime(Context context, long time) {
    final String encAdvertising = TrialCipher.encrypt(context, time);
    final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    final SharedPreferences.Editor editor =
        appContext.getSharedPreferences("advertising", Context.MODE_PRIVATE).edit();
    editor.putString("advertising", encAdvertising);
    editor.commit();
  }

}
