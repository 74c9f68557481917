/*
 * Sends one form-encoded POST off the main thread and reports the outcome to a DataTaskCallback.
 * doInBackground opens the connection from params[0], writes params[1] as UTF-8, and treats a 2xx
 * status as success. onPostExecute then calls onSuccess or onFailure on the main thread.
 */
package com.mellavo.manilafame.data;

import android.os.AsyncTask;

import com.mellavo.eesylib.util.PrintException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a form-encoded body: execute(url, body). A 2xx answer reports onSuccess, anything else
 * (an error status or no connection) onFailure.
 */
public class PostDataTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Receives exactly one call per run, either onSuccess or onFailure.
     */
    private final DataTaskCallback callback;

    public PostDataTask(DataTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // A malformed URL raises MalformedURLException, an IOException, so it too ends in
            // failure.
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // Each step may wait 15 seconds, the connect and then each read, before failing.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Opening the output stream sends the request, so the body is written before the
            // status is read.
            OutputStream out = connection.getOutputStream();
            out.write(params[1].getBytes("UTF-8"));
            out.close();
            // Reading the code completes the exchange; a connection failure here also counts as
            // failure.
            int status = connection.getResponseCode();
            // For example, 200 or 204 succeed, while 301, 404 and 500 fail.
            return status >= 200 && status < 300;
        } catch (IOException e) {
            // The error is logged and reported as failure; nothing is retried.
            PrintException.print(this, e);
            return false;
        } finally {
            // Runs on success and failure alike, so no connection is left open.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * This runs on the main thread, so the callback may touch views.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
