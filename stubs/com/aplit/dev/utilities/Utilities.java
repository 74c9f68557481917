// Stand-in for the aplit general helpers: e-mail compose intent and cache clean-up. Not the real library.
package com.aplit.dev.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class Utilities {

    /** Opens a chooser of e-mail apps with a message to address prefilled. */
    public static void composeEmail(Activity activity, String address, String subject, String body, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /** Deletes the files under directory last changed more than days days ago; returns a summary. */
    public static String deleteOldCachedFiles(File directory, int days) {
        long[] counts = new long[2];
        deleteOlder(directory, System.currentTimeMillis() - days * 24L * 60 * 60 * 1000, counts);
        return "deleted " + counts[0] + " of " + counts[1] + " files";
    }

    private static void deleteOlder(File directory, long before, long[] counts) {
        File[] files = directory != null ? directory.listFiles() : null;
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                deleteOlder(file, before, counts);
            } else {
                counts[1]++;
                if (file.lastModified() < before && file.delete()) counts[0]++;
            }
        }
    }
}
