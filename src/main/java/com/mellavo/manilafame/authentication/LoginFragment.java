/*
 * Signs the user in with email and password, and also with Facebook or Google when the SNS login
 * preference is set. Pressing submit disables the form and shows progress, then hands the
 * credentials to authUtils.signIn. The same snsAuthCallback serves every method: success moves to
 * the home screen, and failure shows the error and calls resetForm. The Facebook client is
 * re-registered in each onStart, and its login result is passed to Firebase.
 */
package com.mellavo.manilafame.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.ui.UIUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;

/**
 * Sign-in with email and password, and with SNS when the SNS login preference is set.
 */
public class LoginFragment extends BaseAuthFragment {
    private EditText etEmail;
    private EditText etPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_login, container, false);

        // With SNS login off, the whole SNS button block is hidden; the base class still wires its
        // buttons.
        if (!PreferencesWrapper.isSnsLogin(getActivity())) {
            view.findViewById(R.id.container_sns).setVisibility(View.GONE);
        }

        formContainer = view.findViewById(R.id.container_form);
        progressView = view.findViewById(R.id.progress);
        etEmail = view.findViewById(R.id.input_email);
        etPassword = view.findViewById(R.id.input_password);
        btnSubmit = view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start, so the Facebook result reaches this fragment's callback each
        // time.
        authUtils.setupFacebookClient(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A Facebook login becomes a Firebase sign-in using its access token, and ends in
                // the shared callback.
                authUtils.handleFirebaseFacebookSignIn(loginResult.getAccessToken(), snsAuthCallback);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    /**
     * The base restores the form and Back; the submit button disabled on submit is re-enabled
     * here.
     */
    @Override
    protected void resetForm() {
        super.resetForm();
        btnSubmit.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // Runs for every click, the SNS buttons included, so the keyboard never covers the
        // progress view.
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        // Any click other than submit is a Facebook or Google button and goes to the base class.
        if (view.getId() != R.id.btn_submit) {
            super.onClick(view);
            return;
        }

        // Back and submit stay blocked until the callback's resetForm or the move to the home
        // screen.
        allowBackNav = false;
        btnSubmit.setEnabled(false);
        UIUtils.showProgress(true, progressView, formContainer);
        AuthUtils.saveLoginMethod(context, 2);

        // Success opens the home screen; a failure shows the error and gives the form back.
        authUtils.signIn(etEmail.getText().toString().trim(), etPassword.getText().toString().trim(), snsAuthCallback);
    }
}
