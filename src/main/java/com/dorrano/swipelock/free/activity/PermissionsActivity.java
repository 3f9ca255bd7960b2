/*
 * Walks the user through the two permissions the touch service needs, device admin and drawing
 * over other apps, one at a time. Each tap on the button checks the current state and shows the
 * dialog for the first missing permission, and a positive answer opens the matching system screen.
 * The returned result becomes a PendingAction that onResume runs: either the next check or a
 * snackbar. Once both permissions are granted, the touch service starts and the activity finishes.
 */
package com.dorrano.swipelock.free.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrano.swipelock.free.R;
import com.dorrano.swipelock.free.analytics.AnalyticsHelper;
import com.dorrano.swipelock.free.touch.TouchService;
import com.zendavex.dialog.DialogCallback;
import com.zendavex.dialog.PermissionDialog;
import com.zendavex.permission.PermissionChecker;

public class PermissionsActivity extends AppCompatActivity {

    /**
     * Its state codes drive requestNextPermission: 0 shows the lock dialog, 1 the draw-over
     * dialog, and 2 starts the service.
     */
    private final PermissionStatusChecker permissionChecker = new PermissionStatusChecker();

    private PermissionDialog lockDialog;
    private PermissionDialog drawOverDialog;

    /**
     * Set in onActivityResult and cleared after it runs in onResume, so each result acts only
     * once.
     */
    private PendingAction pendingAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permissins);
        AnalyticsHelper.peekInstance().register(this);

        TextView textPermissions = findViewById(R.id.text_grant_permissions);
        // The explanation text differs between Android M and later and earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textPermissions.setText(R.string.permission_descr_SDK_M);
        } else {
            textPermissions.setText(R.string.permission_descr_SDK_LOLLIPOP);
        }


        findViewById(R.id.button_grant_permissions)
                .setOnClickListener(v -> requestNextPermission());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes 2 and 1 match those passed to requestDeviceAdmin and requestOverlayPermission
        // below.
        if (requestCode == 2) {
            // Request code 2 trusts the resultCode from the device admin screen. On success the
            // next permission is checked.
            if(resultCode == RESULT_OK) {
                AnalyticsHelper.peekInstance().permissionGranted(0);
                pendingAction = () -> requestNextPermission();
            } else {
                pendingAction = () -> Snackbar.make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                        R.string.snackbar_notification_lock_not_allowed,
                        Snackbar.LENGTH_LONG).show();
            }
        } else if (requestCode == 1) {
            // For request code 1, the grant is read from the current overlay permission rather
            // than from resultCode.
            if(PermissionChecker.canDrawOverlays(this)) {
                AnalyticsHelper.peekInstance().permissionGranted(1);
                pendingAction = () -> requestNextPermission();
            } else {
                pendingAction = () -> Snackbar.make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                        R.string.snackbar_notification_overlap,
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // onActivityResult arrives before onResume, so a deferred action runs once the activity is
        // resumed. That lets it safely show a dialog fragment or snackbar.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    private void requestNextPermission() {

        // Example: with neither permission granted the state is 0 and the lock dialog appears.
        // After admin is granted it is 1, and the draw-over dialog follows. With both granted it
        // is 2, and the service starts.
        int permissionState = permissionChecker.checkPermissionState(this);
        if (permissionState != PermissionStatusChecker.GRANTED) {
            showPermissionDialog(permissionState);
        } else {
            startTouchService();
            finish();
        }
    }

    private void showPermissionDialog(int permissionState) {

        if (permissionState == PermissionStatusChecker.DEVICE_ADMIN_NOT_GRANTED) {
            showLockPermissionDialog();
        } else if (permissionState == PermissionStatusChecker.DRAW_OVER_NOT_GRANTED) {
            showDrawOverDialog();
        }
    }

    private void showLockPermissionDialog() {

        // Each dialog is created once and reused, so repeated taps show the same instance with its
        // callback already set.
        if (lockDialog == null) {
            lockDialog = PermissionDialog.newInstance(
                    R.string.dialog_permission_lock,
                    R.string.dialog_perm_grant,
                    R.style.DialogFragmentStyle);
            lockDialog.setCallback(lockDialogCallback);
        }

        lockDialog.show(getSupportFragmentManager(), "Lock");
    }

    private void showDrawOverDialog() {

        if (drawOverDialog == null) {
            drawOverDialog = PermissionDialog.newInstance(
                    R.string.dialog_permission_drawover,
                    R.string.dialog_perm_grant,
                    R.style.DialogFragmentStyle);
            drawOverDialog.setCallback(drawOverCallback);
        }

        drawOverDialog.show(getSupportFragmentManager(), "Drawover");
    }

    /**
     * Device admin is checked before overlay, so the user is always asked for admin first,
     * whatever the overlay state.
     */
    private class PermissionStatusChecker {

        public static final int GRANTED = 2;
        public static final int DEVICE_ADMIN_NOT_GRANTED = 0;
        public static final int DRAW_OVER_NOT_GRANTED = 1;

        int checkPermissionState(Context context) {

            if (!PermissionChecker.isDeviceAdminActive(context)) return DEVICE_ADMIN_NOT_GRANTED;
            else if (!PermissionChecker.canDrawOverlays(context)) return DRAW_OVER_NOT_GRANTED;
            else return GRANTED;
        }
    }

    private void startTouchService() {

        Intent intent = new Intent(this, TouchService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * The positive answer requests device admin with code 2, which onActivityResult matches. A
     * negative answer only dismisses, and the user can tap the button again.
     */
    private final DialogCallback lockDialogCallback = new DialogCallback() {

        @Override
        public void onPositive(DialogFragment dialog) {
            dialog.dismiss();
            PermissionChecker.requestDeviceAdmin(PermissionsActivity.this,
                    2,
                    getResources().getString(R.string.device_admin_activation_message));
        }

        @Override
        public void onNegative(DialogFragment dialog) {
            dialog.dismiss();
        }
    };

    /**
     * The positive answer opens the overlay permission screen with code 1, which onActivityResult
     * matches.
     */
    private final DialogCallback drawOverCallback = new DialogCallback() {

        @Override
        public void onPositive(DialogFragment dialog) {
            dialog.dismiss();
            PermissionChecker.requestOverlayPermission(PermissionsActivity.this,
                    1);
        }

        @Override
        public void onNegative(DialogFragment dialog) {
            dialog.dismiss();
        }
    };

    /**
     * A single-method callback, so the deferred steps above can be written as lambdas.
     */
    public interface PendingAction {

        void run();
    }
}
