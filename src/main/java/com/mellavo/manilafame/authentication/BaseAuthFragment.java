package com.mellavo.manilafame.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.home.MainActivity;
import com.mellavo.manilafame.ui.FirebaseFragment;
import com.mellavo.manilafame.ui.UIUtils;

/**
 * What the sign-in and sign-up forms share: the form and progress views, the SNS buttons of
 * container_sns, and the step after a successful sign-in.
 */
public abstract class BaseAuthFragment extends FirebaseFragment implements View.OnClickListener {
    protected View formContainer;
    protected View progressView;
    protected Button btnSubmit;
    /**
     * False while an account call runs; the host activity holds Back meanwhile.
     */
    public boolean allowBackNav = true;
    /**
     * The node of the user records, keyed by uid.
     */
    protected DatabaseReference userDatabaseReference;

    protected AuthUtils.FirebaseAuthCallback snsAuthCallback = new AuthUtils.FirebaseAuthCallback() {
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
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        userDatabaseReference = firebaseDatabase.getReference(User.getUserDbNode());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_facebook).setOnClickListener(this);
        view.findViewById(R.id.btn_google).setOnClickListener(this);
    }

    /**
     * Shows the form again and lets Back work; the submit button is left to the form.
     */
    protected void resetForm() {
        allowBackNav = true;
        UIUtils.showProgress(false, progressView, formContainer);
    }

    /**
     * Signed in: the home screen starts a new task in place of every open screen.
     */
    protected void doPostLogin(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_facebook:
                // Ends in the callback given to authUtils.setupFacebookClient.
                authUtils.doFacebookSignIn();
                break;
            case R.id.btn_google:
                authUtils.doGoogleSignIn(snsAuthCallback);
                break;
        }
    }
}
