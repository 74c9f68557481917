// Stand-in for the Firebase Authentication client's AuthResult: the user a sign-in produced. Not the real library.
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
