/*
 * Base fragment that copies shared handles into public fields for subclasses. The Firebase
 * database, content reference and remote config come from MainApp, while the two Realms and
 * AuthUtils come from the hosting activity. The host must be a FirebaseActivity; otherwise the
 * casts throw ClassCastException.
 */
package com.mellavo.manilafame.ui;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.eesylib.ui.BaseFragment;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.manilafame.MainApp;

import io.realm.Realm;

public abstract class FirebaseFragment extends BaseFragment {

    public FirebaseDatabase firebaseDatabase;
    public DatabaseReference contentDatabaseReference;

    public FirebaseRemoteConfig firebaseRemoteConfig;

    public Realm defaultRealm;
    public Realm userRealm;

    public Context context;

    public AuthUtils authUtils;

    /**
     * Returns null when no user is signed in, and the signed-in user's uid otherwise.
     */
    public String getFirebaseUserId() {

        if (authUtils.getCurrentUser() == null) {

            return null;
        } else {

            return authUtils.getCurrentUser().getUid();
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        MainApp app = (MainApp) getActivity().getApplicationContext();
        firebaseRemoteConfig = app.getFirebaseRemoteConfig();

        firebaseDatabase = MainApp.getFirebaseDatabase();
        contentDatabaseReference = MainApp.getContentDatabaseReference();

        // These are the activity's own instances, so the fragment must not close the Realms;
        // FirebaseActivity does that in onDestroy.
        FirebaseActivity firebaseActivity = (FirebaseActivity) getActivity();
        defaultRealm = firebaseActivity.getDefaultRealm();
        userRealm = firebaseActivity.getUserRealm();
        authUtils = firebaseActivity.getAuthUtils();

        // Kept for subclasses and for RefreshFragment's sync and toast calls.
        this.context = context;
    }

    /**
     * A fragment restored with its activity is attached before the activity has opened its Realms
     * and set its AuthUtils, so they are taken again once it has.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FirebaseActivity firebaseActivity = (FirebaseActivity) getActivity();
        defaultRealm = firebaseActivity.getDefaultRealm();
        userRealm = firebaseActivity.getUserRealm();
        authUtils = firebaseActivity.getAuthUtils();
    }
}
