// Stand-in for the Facebook SDK's share dialog (sharing service, plain stand-in): it can show nothing, so callers take their own share path. Not the real library.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    /**
     * Nothing to show: canShow answers false for every content.
     */
    public static void show(Activity activity, SharePhotoContent content) {
    }
}
