// Stand-in for the maker's shared library sign-in helper (eesylib): wraps the Firebase Authentication stand-in; Google and Facebook sign-in are not served. Not the real library.
package com.mellavo.eesylib.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

public class AuthUtils {

    public interface FirebaseAuthCallback {
        void onSuccess(FirebaseUser firebaseUser, GoogleSignInAccount signInAccount);

        void onFailure(String error);
    }

    public interface OnStateChangedCallback {
        void onUserStateChanged();
    }

    public interface OnSignOutListener {
        void onPostLogout();
    }

    // State listeners of every live screen, so that signing out on purpose reaches none of them.
    private static final List<FirebaseAuth.AuthStateListener> stateListeners = new ArrayList<>();

    private final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    private FirebaseAuth.AuthStateListener stateListener;
    private FacebookCallback<LoginResult> facebookCallback;

    public static boolean isLoggedIn(Context context) {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    public static void saveLoginMethod(Context context, int method) {
        context.getSharedPreferences("eesylib_auth", Context.MODE_PRIVATE).edit().putInt("login_method", method).apply();
    }

    public FirebaseUser getCurrentUser() {
        return firebaseAuth.getCurrentUser();
    }

    /**
     * Google sign-in is not served: there is no client to set up.
     */
    public void setupGoogleClient(Activity activity, String webClientId) {
    }

    public void setupFacebookClient(FacebookCallback<LoginResult> callback) {
        facebookCallback = callback;
    }

    /**
     * Facebook login is not served: it ends as if the user had cancelled it.
     */
    public void doFacebookSignIn() {
        if (facebookCallback != null) facebookCallback.onCancel();
    }

    public void handleFirebaseFacebookSignIn(AccessToken accessToken, FirebaseAuthCallback callback) {
        callback.onFailure("Facebook sign-in is not available.");
    }

    public void doGoogleSignIn(FirebaseAuthCallback callback) {
        callback.onFailure("Google sign-in is not available.");
    }

    public void createAccount(String email, String password, FirebaseAuthCallback callback) {
        reportTo(firebaseAuth.createUserWithEmailAndPassword(email, password), callback);
    }

    public void signIn(String email, String password, FirebaseAuthCallback callback) {
        reportTo(firebaseAuth.signInWithEmailAndPassword(email, password), callback);
    }

    private void reportTo(Task<AuthResult> task, final FirebaseAuthCallback callback) {
        task.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    callback.onSuccess(task.getResult().getUser(), null);
                } else {
                    callback.onFailure(task.getException().getMessage());
                }
            }
        });
    }

    /**
     * Reports every later change of the signed-in user, until removeListener.
     */
    public void addAuthStateListener(final OnStateChangedCallback callback) {
        removeListener();
        stateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth auth) {
                callback.onUserStateChanged();
            }
        };
        stateListeners.add(stateListener);
        firebaseAuth.addAuthStateListener(stateListener);
    }

    public void removeListener() {
        if (stateListener != null) {
            stateListeners.remove(stateListener);
            firebaseAuth.removeAuthStateListener(stateListener);
            stateListener = null;
        }
    }

    public void doFirebaseSignOut(Activity activity, OnSignOutListener listener) {
        for (FirebaseAuth.AuthStateListener stateListener : stateListeners) {
            firebaseAuth.removeAuthStateListener(stateListener);
        }
        stateListeners.clear();
        firebaseAuth.signOut();
        listener.onPostLogout();
    }
}
