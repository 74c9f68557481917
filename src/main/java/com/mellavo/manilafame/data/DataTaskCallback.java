package com.mellavo.manilafame.data;

/**
 * Outcome of a background data task such as PostDataTask, delivered on the main thread.
 */
public interface DataTaskCallback {

    void onSuccess();

    void onFailure();
}
