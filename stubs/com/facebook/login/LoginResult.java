// Stand-in for the Facebook SDK's login result (sign-in service, plain stand-in). Not the real library.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private AccessToken accessToken;

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
