/*
 * Gives typed access to the default SharedPreferences. List-style settings are stored as strings
 * and parsed to int on read; when a key is absent, a string resource supplies the default.
 * Booleans default to false. The setters share one lazily created Editor, apply each change at
 * once and return this for chaining. resetDefaults clears everything with a synchronous commit and
 * then reloads defaults from the given preference XML.
 */
package com.dorrano.swipelock.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

/**
 * Helper to {@link SharedPreferences};
 */
public final class Preferences {

    /**
     * create stores the application context here.
     */
    private Context context;
    /**
     * One editor shared by every setter, resetDefaults and commit; getEditor creates it on first
     * use.
     */
    private SharedPreferences.Editor editor;

    public static Preferences create(Context context) {
        final Preferences preferences = new Preferences();
        preferences.context = context.getApplicationContext();
        return preferences;
    }

    public void resetDefaults(int resId) {
        // commit writes the clear synchronously before defaults are loaded. Passing true makes
        // setDefaultValues read the XML again even if it ran before, so every key in the resource
        // gets its default back.
        getEditor().clear().commit();
        PreferenceManager.setDefaultValues(context, resId, true);
    }

    public int getRating() {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("rating", 0);
    }

    public Preferences setRating(int rating) {
        getEditor().putInt("rating", rating).apply();
        return this;
    }

    /**
     * Parses the stored string, so a stored "2" returns 2. A non-numeric stored or default value
     * throws NumberFormatException.
     */
    public int getEdgeList() {
        return Integer.parseInt(
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                        "edge_list",
                        context.getString(R.string.pref_edge_list_default)
                )
        );
    }

    /**
     * Stored as a string so that getEdgeList can parse it back.
     */
    public Preferences setEdgeList(int edge) {
        getEditor().putString(
                "edge_list",
                String.valueOf(edge)
        ).apply();
        return this;
    }

    public boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_switch", false);
    }

    public int getPosition() {
        return Integer.parseInt(
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                        "position_list",
                        context.getString(R.string.pref_position_list_default)
                )
        );
    }

    /**
     * Writes the same key that getTriggerLength reads, as a string.
     */
    public Preferences setTriggerLength(int triggerLength) {
        getEditor().putString(
                "trigger_length_list",
                String.valueOf(triggerLength)
        ).apply();
        return this;
    }

    public int getLength() {
        return Integer.parseInt(
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                        "length_list",
                        context.getString(R.string.pref_length_rlb_edges_list_default)
                )
        );
    }

    public int getThickness() {
        return Integer.parseInt(
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                        "thickness_list",
                        context.getString(R.string.pref_thickness_list_default)
                )
        );
    }

    public boolean isHideControlBar() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_control_bar_check", false);
    }

    public boolean isLockScreen() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lock_screen_check", false);
    }

    public int getTriggerLength() {
        return Integer.parseInt(
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                        "trigger_length_list",
                        context.getString(R.string.pref_trigger_length_list_default)
                )
        );
    }

    public boolean isIntroShown() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("intro", false);
    }

    public Preferences setIntroShown(boolean shown) {
        getEditor().putBoolean("intro", shown).apply();
        return this;
    }

    /**
     * Blocks until the shared editor's changes are written, unlike the setters, which use apply.
     */
    public void commit() {
        getEditor().commit();
    }

    /**
     * Because the editor is kept, changes that were put but not yet applied stay in it until the
     * next apply or commit.
     */
    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        }
        return editor;
    }

}
