// Stand-in for the Firebase Authentication client: email/password accounts kept in memory, one signed-in user. Not the real library.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Creates the account and signs it in; fails if the email already has one. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Email format and password length are not checked here, unlike Firebase, which refuses
        // passwords shorter than six characters.
        String key = email.trim().toLowerCase();
        if (users.containsKey(key)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        passwords.put(key, password);
        users.put(key, new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email.trim()));
        return signInWithEmailAndPassword(email, password);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase();
        if (!users.containsKey(key)) {
            return Tasks.forException(new Exception("There is no account with this email address."));
        }
        if (!passwords.get(key).equals(password)) {
            return Tasks.forException(new Exception("The password is wrong."));
        }
        setCurrentUser(users.get(key));
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        // Firebase also calls a newly added listener once right away with the current state; here
        // it hears only later changes of user.
        listeners.add(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /** Listeners hear of each change of user, on the main thread. */
    private void setCurrentUser(FirebaseUser user) {
        if (user == currentUser) return;
        currentUser = user;
        for (final AuthStateListener listener : new ArrayList<>(listeners)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.contains(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
                }
            });
        }
    }
}
