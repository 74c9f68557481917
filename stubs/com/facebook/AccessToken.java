// Stand-in for the Facebook SDK's access token (sign-in service, plain stand-in: no token is ever issued). Not the real library.
package com.facebook;

public class AccessToken {
}
