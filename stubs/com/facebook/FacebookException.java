// Stand-in for the Facebook SDK's error type (sign-in service, plain stand-in). Not the real library.
package com.facebook;

public class FacebookException extends RuntimeException {
}
