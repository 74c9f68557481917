package com.mellavo.manilafame.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseUser;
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

        if (!PreferencesWrapper.isSnsLogin(getActivity())) {
            view.findViewById(R.id.container_sns).setVisibility(View.GONE);
        }

        formContainer = view.findViewById(R.id.container_form);
        progressView = view.findViewById(R.id.progress);
        etEmail = (EditText) view.findViewById(R.id.input_email);
        etPassword = (EditText) view.findViewById(R.id.input_password);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        authUtils.setupFacebookClient(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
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

    @Override
    public void onClick(View view) {
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        if (view.getId() != R.id.btn_submit) {
            super.onClick(view);
            return;
        }

        allowBackNav = false;
        btnSubmit.setEnabled(false);
        UIUtils.showProgress(true, progressView, formContainer);
        AuthUtils.saveLoginMethod(context, 2);

        authUtils.signIn(etEmail.getText().toString().trim(), etPassword.getText().toString().trim(),
                new AuthUtils.FirebaseAuthCallback() {
                    @Override
                    public void onSuccess(FirebaseUser firebaseUser, GoogleSignInAccount signInAccount) {
                        if (isAdded()) {
                            doPostLogin(getActivity());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        resetForm();
                        btnSubmit.setEnabled(true);
                    }
                });
    }
}
