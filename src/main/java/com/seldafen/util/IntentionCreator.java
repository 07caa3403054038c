/*
 * Builds intents for sending mail, attaching a file, browsing a folder and viewing a URI; file
 * URIs come from the "seldafen.app" FileProvider through the App instance. Callers start the
 * returned intents themselves, and getDefaultViewIntent returns null when no activity can handle
 * its intent.
 */
package com.seldafen.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.seldafen.App;

import java.io.File;
import java.util.ArrayList;

public class IntentionCreator {


    /**
     * The recipient, when requested, is read from remote config at each call.
     */
    public static Intent createIntentionToSendMail(boolean email) {
        Intent mailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        mailIntent.setType("text/plain");

        if (email) {
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{RemoteConfigUtil.getContactMail()});
        }

        return mailIntent;
    }







    public static Intent createIntentionToSendFile(File file) {
        return createIntentionToSendFile(file, true);
    }

    /**
     * The attachment is added only when the file is non-null, exists and can be read; otherwise a
     * mail intent without any attachment is returned.
     */
    public static Intent createIntentionToSendFile(File file, boolean email) {
        Intent mailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        mailIntent.setType("text/plain");

        if (email) {
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
        }

        if (file != null && file.exists() && file.canRead()) {
            Uri uri = FileProvider.getUriForFile(App.getInstance(), "seldafen.app", file);

            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(uri);

            mailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        return mailIntent;
    }

    public static Intent createIntentionToOpenFolder(File logFile) {
        Intent folderIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // The parent directory must lie under a path configured for the "seldafen.app" provider,
        // or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(App.getInstance(), "seldafen.app", logFile.getParentFile());
        folderIntent.setDataAndType(uri, "*/*");
        return folderIntent;
    }

    public static Intent getDefaultViewIntent(Uri data) {
        final PackageManager pm = App.getInstance().getPackageManager();
        Intent viewFileIntent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the extension of the last segment of the URI path.
        viewFileIntent.setDataAndType(data, GeneralUtil.getMimeType(new File(data.getPath()).getName()));
        // MATCH_DEFAULT_ONLY counts only activities that accept implicit intents, which are the
        // ones startActivity could launch here.
        if (pm.queryIntentActivities(viewFileIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            return viewFileIntent;
        } else {
            return null;
        }
    }
}
