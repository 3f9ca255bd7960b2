/*
 * Shows a screen with two buttons: one opens the app's store page from a URL string resource, and
 * the other starts an uninstall flow. The uninstall path logs an analytics event, dispatches the
 * tracker and asks for confirmation in a dialog. Only a positive answer removes the device admin
 * rights and launches the system uninstaller for this package.
 */
package com.dorrano.swipelock.free.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.dorrano.swipelock.free.R;
import com.dorrano.swipelock.free.analytics.AnalyticsHelper;
import com.zendavex.dialog.DialogCallback;
import com.zendavex.dialog.PermissionDialog;
import com.zendavex.permission.PermissionChecker;
import com.zendavex.tracking.GoogleAnalyticsTracker;

import java.util.Locale;

public class BetaActivity extends AppCompatActivity {

    /**
     * Created on the first uninstall tap and reused on later taps, so the callback is attached
     * only once.
     */
    private PermissionDialog uninstallDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beta);
        AnalyticsHelper.peekInstance().register(this);

        findViewById(R.id.button_update_app).setOnClickListener(view -> openPlayStore());

        findViewById(R.id.button_uninstall).setOnClickListener(v -> uninstall());
    }

    private void openPlayStore() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.play_store_app_url)));
        startActivity(intent);
    }

    private void uninstall() {

        AnalyticsHelper.peekInstance().uninstall();
        // These run before the dialog appears, so the event is logged and dispatched even if the
        // user then cancels.
        GoogleAnalyticsTracker.dispatch();

        showUninstallDialog();
    }

    private void showUninstallDialog() {

        if (uninstallDialog == null) {
            uninstallDialog = PermissionDialog.newInstance(
                    R.string.app_dialog_uninstall,
                    R.string.app_dialog_uninstall_remove,
                    R.style.DialogFragmentStyle);
            uninstallDialog.setCallback(uninstallCallback);
        }

        uninstallDialog.show(getSupportFragmentManager(), "Uninstall");
    }

    private final DialogCallback uninstallCallback = new DialogCallback() {

        @Override
        public void onPositive(DialogFragment dialog) {
            dialog.dismiss();
            // Device admin comes off first because Android refuses to uninstall a package whose
            // device admin is still active.
            PermissionChecker.removeDeviceAdmin(BetaActivity.this);
            Intent intent = new Intent(Intent.ACTION_DELETE);
            // The data URI names this app's own package, which is what makes ACTION_DELETE target
            // this app. The fixed locale keeps the formatting the same on every device.
            intent.setData(Uri.parse(String.format(Locale.US, "package:%s",
                    BetaActivity.this.getPackageName())));
            // EXTRA_RETURN_RESULT asks the uninstaller to report its outcome back through
            // startActivityForResult with request code 1.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(intent, 1);
        }

        @Override
        public void onNegative(DialogFragment dialog) {
            // Cancelling only closes the dialog. The analytics event from uninstall() has already
            // been recorded.
            dialog.dismiss();
        }
    };
}
