/*
 * Opens profiles, posts or links in another app by pinning an ACTION_VIEW intent to that app's
 * package. When that package cannot take the intent, it retries without the package so a browser
 * can open the link. Host and package are built from GeneralUtil.getFalconWord, lowercased with
 * its first letter replaced by "i". A file can also be shared through a FileProvider content URI
 * and the system chooser.
 */
package com.seldafen.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.seldafen.R;
import com.seldafen.activities.BaseActivity;

import java.io.File;

public class FalconUtils {

    public static void showUser(String username, BaseActivity activity) {
        // The "/_u/" path form is used only for the app intent; the fallback below uses the plain
        // "/username" form.
        Uri uri = Uri.parse("http://i" + GeneralUtil.getFalconWord().toLowerCase().substring(1) + ".com/_u/" + username);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        // With a package set, startActivity throws ActivityNotFoundException when that app is not
        // installed, which sends control to the catch.
        likeIng.setPackage("com.i" + GeneralUtil.getFalconWord().toLowerCase().substring(1) + ".android");

        try {
            activity.startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            // No package is set here, so any handler of the http URI may open it; if none exists,
            // this second exception reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://i" + GeneralUtil.getFalconWord().toLowerCase().substring(1) + ".com/" + username)));
        }
    }

    public static void showMedia(String id, BaseActivity activity) {
        Uri uri = Uri.parse("http://i" + GeneralUtil.getFalconWord().toLowerCase().substring(1) + ".com/p/" + id + "/");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        likeIng.setPackage("com.i" + GeneralUtil.getFalconWord().toLowerCase().substring(1) + ".android");

        try {
            activity.startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            // Same URI as the app intent; only the package restriction is dropped.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://i" + GeneralUtil.getFalconWord().toLowerCase().substring(1) + ".com/p/" + id + "/")));
        }
    }

    public static void openFalconUrl(String url, BaseActivity activity) {
        Uri uri = Uri.parse(url);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        likeIng.setPackage("com.i" + GeneralUtil.getFalconWord().toLowerCase().substring(1) + ".android");

        try {
            activity.startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            // Both attempts use the caller's url exactly as given; only the package restriction
            // differs.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));
        }
    }

    /**
     * The authority "seldafen.app" must match the app's FileProvider declaration, or
     * getUriForFile throws. Read permission is granted so the receiver can open the content URI.
     */
    public static void createFalconShareIntent(File mediaFile, BaseActivity activity) {
        Uri uri = FileProvider.getUriForFile(activity, "seldafen.app", mediaFile);

        if (uri != null) {
            // Create the share Intent
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type is taken from the provider for this URI, so receivers can match on the
            // file's real type.
            shareIntent.setDataAndType(uri, activity.getContentResolver().getType(uri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Show the chooser for the share Intent
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_to)));
        }
    }
}
