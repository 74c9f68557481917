package com.mellavo.manilafame.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavo.manilafame.R;

/**
 * Small view helpers shared by the screens.
 */
public class UIUtils {

    /**
     * Fills the layout's empty view (@android:id/empty, holding empty_image, empty_title and
     * empty_desc) and returns it; a null title or description hides that line.
     */
    public static View setEmptyView(View root, int imageRes, String title, CharSequence description) {
        View emptyView = root.findViewById(android.R.id.empty);
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(imageRes);
        setText((TextView) emptyView.findViewById(R.id.empty_title), title);
        setText((TextView) emptyView.findViewById(R.id.empty_desc), description);
        return emptyView;
    }

    private static void setText(TextView textView, CharSequence text) {
        textView.setText(text);
        textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /** view is the focused view, which may be null when nothing has focus. */
    public static void hideKeyboard(View view, Context context) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Shows the progress view in place of the form, or the form again when show is false. */
    public static void showProgress(boolean show, View progressView, View formView) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public static void hideProgress(View progressView, View formView) {
        showProgress(false, progressView, formView);
    }

    public static AlertDialog createOneButtonPopup(Context context, String title, String message,
                                                   DialogInterface.OnClickListener listener) {
        return createOneButtonPopup(context, title, message, listener, context.getString(android.R.string.ok));
    }

    public static AlertDialog createOneButtonPopup(Context context, String title, String message,
                                                   DialogInterface.OnClickListener listener, String buttonLabel) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(buttonLabel, listener).create();
    }

    /** The second button is Cancel, which only closes the popup. */
    public static AlertDialog createTwoButtonPopup(Context context, String title, String message,
                                                  String positiveLabel, DialogInterface.OnClickListener positiveListener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveLabel, positiveListener)
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
