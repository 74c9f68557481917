/*
 * Checks one form field a short pause after the user stops typing. Each edit cancels any pending
 * check and schedules a new one 500 ms later. The check picks its rule from the watched view's id,
 * shows or clears the error on the given TextInputLayout, and then calls the callback so the owner
 * can recheck the whole form. removeAll detaches a batch of watchers from their fields.
 */
package com.mellavo.manilafame.ui;

import android.content.Context;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.mellavo.eesylib.util.Utils;
import com.mellavo.manilafame.R;

import java.util.List;

public class AuthInputWatcher implements TextWatcher {

    private Context context;

    private InputWatcherCallback callback;
    private TextInputEditText editText;
    /**
     * Set only by the four-argument constructor, and read only when the watched field's id is
     * input_confirmemail.
     */
    private TextInputEditText confirmEditText;
    private TextInputLayout textInputLayout;

    public AuthInputWatcher(TextInputEditText editText, TextInputEditText confirmEditText, TextInputLayout textInputLayout, InputWatcherCallback callback) {

        this.confirmEditText = confirmEditText;
        this.editText = editText;
        this.textInputLayout = textInputLayout;
        this.callback = callback;

        // The context is taken from the field and is used only to resolve the error strings.
        this.context = editText.getContext();
    }

    /**
     * For fields that need no second field to compare against; confirmEditText stays null.
     */
    public AuthInputWatcher(TextInputEditText editText, TextInputLayout textInputLayout, InputWatcherCallback callback) {

        this.editText = editText;
        this.textInputLayout = textInputLayout;
        this.callback = callback;
        this.context = editText.getContext();
    }

    /**
     * Takes each watcher off the field it was added to and empties the list.
     */
    public static void removeAll(List<AuthInputWatcher> watchers) {
        for (AuthInputWatcher watcher : watchers) {
            watcher.editText.removeTextChangedListener(watcher);
        }
        watchers.clear();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Every edit reschedules the check. Typing "abc" quickly gives three calls, and each one drops
     * the previous post, so a single check runs 500 ms after the last key.
     */
    @Override
    public void afterTextChanged(Editable s) {

        // Validate only once typing has paused
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(verifyInput, 500);

    }

    /**
     * Each watcher has its own Handler, bound to the looper of the thread that builds the watcher.
     * Clearing it in afterTextChanged therefore never cancels another field's pending check.
     */
    private Handler mHandler = new Handler();

    private Runnable verifyInput = new Runnable() {

        @Override
        public void run() {

            // Trimming makes a field of only spaces count as empty for the required-field rules,
            // and makes leading or trailing spaces irrelevant to the other checks.
            String input = editText.getText().toString().trim();

            // The rule is chosen by the watched view's id, and any id not listed falls to the
            // default required-field rule.
            switch (editText.getId()) {

                case R.id.input_fname:

                    if (!Utils.isNameValid(input)) {

                        textInputLayout.setError(context.getString(R.string.error_input_name));

                    } else {

                        // Disabling the error hides the message and the space it takes, rather
                        // than just setting it empty.
                        textInputLayout.setErrorEnabled(false);
                    }
                    break;

                case R.id.input_lastname:

                    if (!Utils.isNameValid(input)) {

                        textInputLayout.setError(context.getString(R.string.error_input_lastname));

                    } else {

                        textInputLayout.setErrorEnabled(false);
                    }
                    break;

                case R.id.input_prefix:

                    if (TextUtils.isEmpty(input)) {

                        textInputLayout.setError(context.getString(R.string.error_required_field));

                    } else {

                        textInputLayout.setErrorEnabled(false);
                    }
                    break;

                case R.id.input_nature_of_business:

                    if (TextUtils.isEmpty(input)) {

                        textInputLayout.setError(context.getString(R.string.error_required_field));

                    } else {

                        textInputLayout.setErrorEnabled(false);
                    }

                    break;

                case R.id.input_email:

                    if (!Utils.isEmailValid(input)) {

                        textInputLayout.setError(context.getString(R.string.error_input_email));

                    } else {

                        textInputLayout.setErrorEnabled(false);
                    }
                    break;

                case R.id.input_confirmemail:

                    String confirm = confirmEditText.getText().toString().trim();

                    if (!confirm.equals(input)) {

                        textInputLayout.setError(context.getString(R.string.error_input_confirm_email));

                    } else {

                        textInputLayout.setErrorEnabled(false);
                    }
                    break;

                case R.id.input_password:

                    if (!Utils.isPasswordValid(input)) {

                        textInputLayout.setError(context.getString(R.string.error_input_password));

                    } else {

                        textInputLayout.setErrorEnabled(false);
                    }
                    break;

                case R.id.input_company:

                    if (TextUtils.isEmpty(input)) {

                        textInputLayout.setError(context.getString(R.string.error_required_field));

                    } else {

                        textInputLayout.setErrorEnabled(false);
                    }
                    break;

                case R.id.input_contact_number:

                    if (!Utils.isContactNumberValid(input)) {

                        textInputLayout.setError(context.getString(R.string.error_input_phone));

                    } else {

                        textInputLayout.setErrorEnabled(false);
                    }
                    break;

                case R.id.input_country:

                    if (TextUtils.isEmpty(input)) {

                        textInputLayout.setError(context.getString(R.string.error_required_field));

                    } else {

                        textInputLayout.setErrorEnabled(false);
                    }
                    break;

                // Any other field, including one watched without a specific rule, only has to be
                // non-empty.
                default:

                    if (TextUtils.isEmpty(input)) {

                        textInputLayout.setError(context.getString(R.string.error_required_field));

                    } else {

                        textInputLayout.setErrorEnabled(false);
                    }
                    break;
            }

            // Runs after every check, whether the field passed or failed, so the owner can
            // recompute the state of the whole form.
            callback.validateForm();
        }
    };

    public interface InputWatcherCallback {

        void validateForm();
    }
}
