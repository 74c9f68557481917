// Stand-in for Google Sign-In's account (sign-in service, plain stand-in: no Google account is ever signed in). Not the real library.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
