/*
 * Holds one preference from a PreferenceFragmentCompat, looked up by key and cast unchecked to T,
 * and drops it on the fragment's ON_DESTROY. The value helpers act only on a ListPreference.
 * loadValue reads the stored string from default shared preferences, syncValue reapplies the
 * current value, and setValue keeps only values found among the entry values.
 */
package com.dorrano.swipelock.free.ui;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

public class PreferenceHelper<T> implements LifecycleObserver {
  private T preference;

  public PreferenceHelper(PreferenceFragmentCompat fragment, String key) {
    // findPreference returns null for an unknown key, which leaves the helper holding null.
    this.preference = (T) fragment.findPreference(key);
    fragment.getLifecycle().addObserver(this);
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  void destroy() {
    preference = null;
  }

  public T getPreference() {
    return preference;
  }

  public void setOnChangeListener(Preference.OnPreferenceChangeListener listener) {
    ((Preference) preference).setOnPreferenceChangeListener(listener);
  }

  public void setOnClickListener(Preference.OnPreferenceClickListener listener) {
    ((Preference) preference).setOnPreferenceClickListener(listener);
  }

  /**
   * A missing key falls back to the empty default; setValue then stores the matching entry value,
   * or null if none matches.
   */
  public void loadValue() {
    if (preference instanceof ListPreference)
      setValue(PreferenceManager.getDefaultSharedPreferences(((Preference) preference).getContext()).getString(((Preference) preference).getKey(), ""));
  }

  public void syncValue() {
    if (preference instanceof ListPreference)
      setValue(((ListPreference) preference).getValue());
  }

  /**
   * Parses the selected entry value, so "2" gives 2; a non-list preference gives -1.
   */
  public int getIntValue() {
    if (preference instanceof ListPreference)
      return Integer.parseInt(((ListPreference) preference).getValue());
    else
      return -1;
  }

  /**
   * findIndexOfValue returns -1 for a value not among the entry values, and the preference value
   * then becomes null. For example, "1" with entry values {"0","1","2"} gives pos 1 and stores
   * "1". The cast is unchecked, so this is for a ListPreference only.
   */
  public void setValue(String val) {
    ListPreference listPreference = (ListPreference) preference;
    int pos = listPreference.findIndexOfValue(val);
    listPreference.setValue(pos >= 0 ? listPreference.getEntryValues()[pos].toString() : null);
  }

}
