/*
 * Builds a mailto SENDTO intent with recipients, subject and an optional body, and writes optional
 * attachment text to a file shared through a FileProvider URI. It then launches the resolved
 * e-mail app. The attachment URI is returned only when an app was found; otherwise null is
 * returned. With no attachment the result is null either way.
 */
package com.dorrano.swipelock.free.email;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.zendavex.io.FileUtils;

import java.io.File;

/**
 * Utility class for sending e-mails through an e-mail app
 */
public class EmailIntents {

    public static Uri sendEmail(Context context, String[] addresses, String subject, String text, String attachmentText) {
        final Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // The mailto: scheme limits resolution to e-mail apps, while recipients travel in
        // EXTRA_EMAIL rather than in the URI.
        sendIntent.setData(Uri.parse("mailto:"));
        sendIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (text != null) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        }

        final String attachmentFileName = "attachment.txt";
        Uri contentUri = null;
        if (attachmentText != null) {
            final File file = FileUtils.writeFile(context, "email_attach" + File.separator + attachmentFileName, attachmentText);
            // The authority must match a FileProvider configured for the app, or getUriForFile
            // throws.
            contentUri = FileProvider.getUriForFile(context, "com.dorrano.swipelock.free.fileprovider", file);
            sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        }

        final ComponentName cn = sendIntent.resolveActivity(context.getPackageManager());
        if (cn != null) {
            // Read access is granted by package name to the resolved app alone, not through intent
            // flags.
            if (contentUri != null)
                context.grantUriPermission(cn.getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(sendIntent);
            return contentUri;
        }
        // No e-mail app was found; an attachment file written above is left in place.
        return null;
    }
}
