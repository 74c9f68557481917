// Stand-in for the aplit view helpers: toasts. Not the real library.
package com.aplit.dev.utilities;

import android.content.Context;
import android.widget.Toast;

public class ViewUtility {

    public static void showToast(Context context, String message, boolean isLong) {
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
