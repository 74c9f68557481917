// Stand-in for the Facebook SDK's result callback (sign-in service, plain stand-in). Not the real library.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
