/*
 * Builds the settings screen from an XML preference resource and forwards each change to the host
 * activity through OnSettingsListener, which onAttach requires. The edge, position, length and
 * thickness choices are mirrored in one SettingsState object that is passed whole on every change.
 * Choosing an edge rebuilds the position and length lists, which can change their values as well.
 * Enabling the service needs two permissions, checked in order: device admin, then drawing over
 * other apps. A click on the permissions entry shows a dialog for the first missing one. The
 * system screen's result becomes a PendingAction, and onResume runs it and then shows the enabled
 * or disabled state.
 */
package com.dorrano.swipelock.free.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v14.preference.SwitchPreference;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorrano.swipelock.free.R;
import com.dorrano.swipelock.free.analytics.AnalyticsHelper;
import com.dorrano.swipelock.free.ui.PermissionsPreference;
import com.dorrano.swipelock.free.ui.PreferenceHelper;
import com.dorrano.swipelock.free.util.ActivityResultObserver;
import com.zendavex.dialog.DialogCallback;
import com.zendavex.dialog.PermissionDialog;
import com.zendavex.permission.PermissionChecker;

/**
 * Shows the Settings Screen
 */

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Work taken from an activity result and run once on the next onResume().
     */
    public interface PendingAction {
        /**
         * Implementations may touch views and show snackbars or dialogs, since they run only once
         * the fragment is resumed.
         */
        void run();
    }

    /**
     * Computes the 0/1/2 permission state on demand and holds no state of its own.
     */
    private final PermissionStateChecker permissionChecker = new PermissionStateChecker();
    private OnSettingsListener listener;
    private PreferenceHelper<PermissionsPreference> permissionsPreference;
    private PreferenceHelper<SwitchPreference> enableSwitch;
    private PreferenceHelper<ListPreference> edgeList;
    private PreferenceHelper<ListPreference> positionList;
    private PreferenceHelper<ListPreference> lengthList;
    private PreferenceHelper<ListPreference> thicknessList;
    private PreferenceHelper<ListPreference> triggerLengthList;
    private PreferenceHelper<CheckBoxPreference> hideControlBarCheck;
    private PreferenceHelper<CheckBoxPreference> lockScreenCheck;
    /**
     * Set by the activity-result callback and cleared by onResume after one run; a second result
     * before resume replaces the first.
     */
    private PendingAction pendingAction;
    private ActivityResultObserver activityResultHelper;
    /**
     * Each dialog is built on first use and reused for later requests.
     */
    private PermissionDialog lockDialog, drawOverDialog;

    /**
     * A mutable holder passed to the listener. The same instance goes out on every change, so a
     * listener that keeps it sees later edits.
     */
    public static class SettingsState {
        public int edge, position;
        public int length, thickness;
    }

    /**
     * Filled at the end of onCreatePreferences and kept in step by each list's change listener.
     */
    private SettingsState settings = new SettingsState();

    /**
     * Implemented by the host activity; the reference is set in onAttach and cleared in onDetach.
     */
    public interface OnSettingsListener {
        /**
         * Receives the whole SettingsState, not only the field that changed.
         */
        void onSettingsChanged(SettingsState settings);
        void onServiceEnabledChanged(boolean enabled);
        void onTriggerLengthChanged(int length);
        void onHideControlBarChanged(Boolean hide);
        void onLockScreenChanged(boolean isOn);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The helpers below are created with keys from this resource, so it is loaded first.
        setPreferencesFromResource(R.xml.app_preferences, rootKey);

        permissionsPreference = new PreferenceHelper<>(this, "permissions");
        enableSwitch = new PreferenceHelper<>(this, "enable_switch");
        edgeList = new PreferenceHelper<>(this,  "edge_list");
        positionList = new PreferenceHelper<>(this,  "position_list");
        lengthList = new PreferenceHelper<>(this,  "length_list");
        thicknessList = new PreferenceHelper<>(this,  "thickness_list");
        triggerLengthList = new PreferenceHelper<>(this,  "trigger_length_list");
        hideControlBarCheck = new PreferenceHelper<>(this,  "hide_control_bar_check");
        lockScreenCheck = new PreferenceHelper<>(this,  "lock_screen_check");

        // Offer the bottom edge only when no navigation bar takes up screen space
        if (isFullScreenDisplay()) {
            edgeList.getPreference().setEntries(R.array.pref_edge_lrb_list_titles);
            edgeList.getPreference().setEntryValues(R.array.pref_edge_lrb_list_values);
        } else {
            edgeList.getPreference().setEntries(R.array.pref_edge_lr_list_titles);
            edgeList.getPreference().setEntryValues(R.array.pref_edge_lr_list_values);
        }

        // Runs after the entries are chosen, so the edge value is read against the list used on
        // this display.
        edgeList.loadValue();
        edgeList.setOnChangeListener((preference, newValue) -> {
            edgeList.setValue(newValue.toString());
            settings.edge = Integer.parseInt(newValue.toString());

            // The position and length lists are rebuilt before the listener is notified, because
            // rebuilding can change settings.position and settings.length; the listener then gets
            // a consistent state.
            int edge = Integer.parseInt(newValue.toString());
            updatePositionList(edge);
            updateLengthList(edge);
            listener.onSettingsChanged(settings);
            return true;
        });

        // Position and length depend on the edge, so their lists are filled from the edge value
        // loaded above instead of with loadValue.
        updatePositionList(edgeList.getIntValue());
        positionList.setOnChangeListener((preference, newValue) -> {
            positionList.setValue(newValue.toString());
            settings.position = Integer.parseInt(newValue.toString());
            listener.onSettingsChanged(settings);
            return true;
        });

        updateLengthList(edgeList.getIntValue());
        lengthList.setOnChangeListener((preference, newValue) -> {
            lengthList.setValue(newValue.toString());
            settings.length = Integer.parseInt(newValue.toString());
            listener.onSettingsChanged(settings);
            return true;
        });

        thicknessList.loadValue();
        thicknessList.setOnChangeListener((preference, newValue) -> {
            thicknessList.setValue(newValue.toString());
            settings.thickness = Integer.parseInt(newValue.toString());
            listener.onSettingsChanged(settings);
            return true;
        });

        triggerLengthList.loadValue();
        triggerLengthList.setOnChangeListener((preference, newValue) -> {
            triggerLengthList.setValue(newValue.toString());
            // Trigger length is not part of SettingsState and has its own callback.
            listener.onTriggerLengthChanged(Integer.parseInt(newValue.toString()));
            return true;
        });

        enableSwitch.setOnChangeListener((preference, newValue) -> {
            // newValue is the Boolean the switch is changing to.
            listener.onServiceEnabledChanged((boolean) newValue);
            return true;
        });

        permissionsPreference.setOnClickListener((preference -> {
            // Either asks for the first missing permission or, when both are held, enables and
            // switches on the service.
            applyPermissionState();
            return true;
        }));

        // hide soft control bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Hiding the control bar is offered only from API 26 (Android O); below that the
            // checkbox stays disabled.
            hideControlBarCheck.setOnChangeListener((preference, newValue) -> {
                listener.onHideControlBarChanged((Boolean) newValue);
                return true;
            });
        } else {
            hideControlBarCheck.getPreference().setEnabled(false);
        }

        // lock screen
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The lock screen option is the reverse: active only below API 26 and disabled from O
            // onward.
            lockScreenCheck.setOnChangeListener((preference, newValue) -> {
                listener.onLockScreenChanged((boolean) newValue);
                return true;
            });
        } else {
            lockScreenCheck.getPreference().setEnabled(false);
        }

        // Taken after the lists are built, so SettingsState starts from the values the screen
        // shows.
        settings.edge = edgeList.getIntValue();
        settings.position = positionList.getIntValue();
        settings.length = lengthList.getIntValue();
        settings.thickness = thicknessList.getIntValue();

        // request code 2: device admin activation, 1: draw over other apps
        activityResultHelper = new ActivityResultObserver(getActivity(), (requestCode, resultCode, data) -> {
            // The callback only records what to do; the snackbar or permission flow waits for
            // onResume, when the fragment is showing again.
            if (requestCode == 2) {
                if (resultCode == Activity.RESULT_OK) {
                    AnalyticsHelper.peekInstance().permissionGranted(0);
                    // Re-running the check may show the dialog for the next missing permission, or
                    // enable the service if none is missing.
                    pendingAction = () -> applyPermissionState();
                } else {
                    pendingAction = () -> {
                        Snackbar.make(((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0),
                                R.string.snackbar_notification_lock_not_allowed,
                                Snackbar.LENGTH_LONG).show();
                    };
                }

            } else if (requestCode == 1) {

                // The overlay screen's result code is not used; the permission is read back
                // directly instead.
                if (PermissionChecker.canDrawOverlays(getActivity())) {
                    AnalyticsHelper.peekInstance().permissionGranted(1);
                    pendingAction = () -> applyPermissionState();

                } else {
                    pendingAction = () -> {
                        Snackbar.make(((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0),
                                R.string.snackbar_notification_overlap,
                                Snackbar.LENGTH_LONG).show();
                    };
                }
            }
        });
    }

    /**
     * Edges 0 and 3 share one set of position entries, and edges 1 and 2 share another. Any other
     * edge leaves the entries as they were.
     */
    private void updatePositionList(int edge) {
        switch(edge) {
            case 0:
            case 3:
                positionList.getPreference().setEntries(R.array.pref_position_for_tb_edges_list_titles);
                positionList.getPreference().setEntryValues(R.array.pref_position_for_tb_edges_list_values);
                break;
            case 1:
            case 2:
                positionList.getPreference().setEntries(R.array.pref_position_for_rl_edges_list_titles);
                positionList.getPreference().setEntryValues(R.array.pref_position_for_rl_edges_list_values);
                break;
        }
        positionList.syncValue();

        // ensure a value is set since lists are changed consequentially
        settings.position = positionList.getIntValue();
    }

    /**
     * Edge 3 gets its own length entries; every other edge shares one set.
     */
    private void updateLengthList(int edge) {
        if (edge == 3) {
            lengthList.getPreference().setEntries(R.array.pref_length_top_edge_list_titles);
            lengthList.getPreference().setEntryValues(R.array.pref_length_top_edge_list_values);
            // fall back to the first entry when the length exceeds its value
            int defaultValue = Integer.parseInt(getResources().getStringArray(R.array.pref_length_top_edge_list_values)[0]);
            if (lengthList.getIntValue() > defaultValue) {
                lengthList.getPreference().setValueIndex(0);
            }
        } else {
            lengthList.getPreference().setEntries(R.array.pref_length_rlb_edges_list_titles);
            lengthList.getPreference().setEntryValues(R.array.pref_length_rlb_edges_list_values);
        }
        lengthList.syncValue();

        // ensure a value is set since lists are changed consequentially
        settings.length = lengthList.getIntValue();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host without the interface fails here at attach time instead of on the first
            // preference change.
            listener = (OnSettingsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSettingsListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared after running, so a later onResume() does not repeat the snackbar or the permission
        // flow.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }

        // show current state
        if (permissionChecker.getPermissionState(getActivity()) == 2) {
            showEnabledState();
        } else {
            showDisabledState();
        }
    }

    /**
     * Any missing permission reports the service as disabled, so a permission revoked elsewhere
     * stops it on the next onResume().
     */
    private void showDisabledState() {
        // Only the permissions entry stays usable; the switch is greyed out and forced off.
        permissionsPreference.getPreference().setEnabled(true);
        SwitchPreference sp = enableSwitch.getPreference();
        sp.setEnabled(false);
        sp.setChecked(false);
        listener.onServiceEnabledChanged(false);
    }

    private void showEnabledState() {
        // The switch becomes usable without changing whether it is on; the user or
        // enableSwitchState turns it on.
        permissionsPreference.getPreference().setEnabled(false);
        SwitchPreference sp = enableSwitch.getPreference();
        sp.setEnabled(true);
        sp.setSummaryOn(R.string.pref_switch_summary_enabled);
        sp.setSummaryOff(R.string.pref_switch_summary_disabled);
    }

    private void enableSwitchState() {
        // Called only from applyPermissionState once all permissions are confirmed; it turns the
        // switch on and starts the service.
        SwitchPreference sp = enableSwitch.getPreference();
        sp.setChecked(true);
        listener.onServiceEnabledChanged(true);
    }

    private void applyPermissionState() {
        // Called when the permissions entry is clicked and again after each granted permission, so
        // missing permissions are requested one at a time until state 2.
        int permState = permissionChecker.getPermissionState(getActivity());
        if (permState != 2) {
            requestPermission(permState);
        } else {
            showEnabledState();
            enableSwitchState();
        }
    }

    private void requestPermission(int permState) {
        // State 0 is tested first, so device admin is always requested before the overlay
        // permission; any other value does nothing.
        if (permState == 0) {
            showLockDialog();
        } else if (permState == 1) {
            showDrawOverDialog();
        }
    }

    /**
     * Starts the device admin activation when confirmed
     */
    private final DialogCallback lockDialogListener = new DialogCallback() {

        @Override
        public void onPositive(DialogFragment dialog) {
            dialog.dismiss();
            // Request code 2 must match the device-admin branch of the activity-result callback.
            PermissionChecker.requestDeviceAdmin(
                    getActivity(),
                    2,
                    getResources().getString(R.string.device_admin_activation_message));
        }

        @Override
        public void onNegative(DialogFragment dialog) {
            dialog.dismiss();
        }
    };

    /**
     * Asks for the permission to draw over other apps when confirmed
     */
    private final DialogCallback drawOverDialogListener = new DialogCallback() {

        @Override
        public void onPositive(DialogFragment dialog) {
            dialog.dismiss();
            // Request code 1 must match the overlay branch of the activity-result callback.
            PermissionChecker.requestOverlayPermission(getActivity(), 1);
        }

        @Override
        public void onNegative(DialogFragment dialog) {
            dialog.dismiss();
        }
    };

    private void showLockDialog() {
        if (lockDialog == null) {
            lockDialog = PermissionDialog.newInstance(
                    R.string.dialog_permission_lock,
                    R.string.dialog_perm_grant,
                    R.style.DialogFragmentStyle);
            lockDialog.setCallback(lockDialogListener);
        }
        lockDialog.show(getActivity().getSupportFragmentManager(), "Lock");
    }

    private void showDrawOverDialog() {
        if (drawOverDialog == null) {
            drawOverDialog = PermissionDialog.newInstance(
                    R.string.dialog_permission_drawover,
                    R.string.dialog_perm_grant,
                    R.style.DialogFragmentStyle);
            drawOverDialog.setCallback(drawOverDialogListener);
        }
        drawOverDialog.show(getActivity().getSupportFragmentManager(), "Drawover");
    }

    /**
     * @return true when the app area is as high as the real display, i.e. no navigation bar takes space
     */
    private boolean isFullScreenDisplay() {
        // getMetrics gives the app area height, which excludes a navigation bar, while getRealSize
        // gives the whole display. For example, 1920 against 2040 means a 120-pixel bar takes
        // space.
        final Display display = ((WindowManager) getActivity()
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int displayHeight = metrics.heightPixels;
        Point size = new Point();
        display.getRealSize(size);

        return size.y == displayHeight;
    }

    /**
     * Utility class that checks permission state:
     * 0 - device admin not active, 1 - drawing over other apps not allowed, 2 - all set
     */
    private class PermissionStateChecker {

        int getPermissionState(Context context) {

            // Returns at the first missing permission, so 1 means device admin is already active.
            if (!PermissionChecker.isDeviceAdminActive(context)) {
                return 0;
            }

            if (!PermissionChecker.canDrawOverlays(context)) {
                return 1;
            }

            return 2;
        }

    }
}
