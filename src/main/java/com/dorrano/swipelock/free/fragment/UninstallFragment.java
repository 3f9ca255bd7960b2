/*
 * Shows the help screen with an uninstall button. A click logs analytics, sends queued tracking
 * data and shows a reusable confirmation dialog. Confirming removes the app's device admin and
 * opens the system uninstall screen for this package.
 */
package com.dorrano.swipelock.free.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrano.swipelock.free.R;
import com.dorrano.swipelock.free.analytics.AnalyticsHelper;
import com.zendavex.dialog.DialogCallback;
import com.zendavex.dialog.PermissionDialog;
import com.zendavex.permission.PermissionChecker;
import com.zendavex.tracking.GoogleAnalyticsTracker;

import java.util.Locale;

public class UninstallFragment extends Fragment {

    private PermissionDialog uninstallDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View uninstallButton = view.findViewById(R.id.button_uninstall);
        uninstallButton.setOnClickListener((v) -> {
            AnalyticsHelper.peekInstance().openUninstall();
            // Dispatching now sends the event before the user can leave to uninstall.
            GoogleAnalyticsTracker.dispatch();
            showUninstallDialog();
        });
    }

    private void showUninstallDialog() {
        // The dialog is built once and reused on later clicks; it is not shown again while added.
        if (uninstallDialog == null) {
            uninstallDialog = PermissionDialog.newInstance(
                    R.string.app_dialog_uninstall,
                    R.string.app_dialog_uninstall_remove,
                    R.style.DialogFragmentStyle);
            uninstallDialog.setCallback(dialogListener);
        }
        if (!uninstallDialog.isAdded())
            uninstallDialog.show(getActivity().getSupportFragmentManager(), "Uninstall");
    }

    private final DialogCallback dialogListener = new DialogCallback() {

        @Override
        public void onPositive(DialogFragment dialog) {
            dialog.dismiss();
            AnalyticsHelper.peekInstance().uninstall();
            GoogleAnalyticsTracker.dispatch();
            // Android does not uninstall an active device admin app, so device admin is removed
            // first.
            PermissionChecker.removeDeviceAdmin(getContext());
            Intent intent = new Intent(Intent.ACTION_DELETE);
            // The package: URI names this app, e.g. "package:com.dorrano.swipelock.free".
            intent.setData(Uri.parse(String.format(Locale.US, "package:%s", getActivity().getPackageName())));
            // EXTRA_RETURN_RESULT asks the uninstaller to report its outcome as an activity result
            // under request code 1.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(intent, 1);
        }

        @Override
        public void onNegative(DialogFragment dialog) {
            dialog.dismiss();
        }
    };

}
