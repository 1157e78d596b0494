/*
 * Checks whether an upload can happen and posts a request body to the configured report URL on a
 * background task, then hands the outcome to a SendCallback. canUpload needs a non-empty report
 * URL and a connected active network. upload builds the body on the worker thread, sends it as a
 * UTF-8 JSON POST and counts any status from 200 to 299 as success. Any throwable on the way
 * becomes a false result, and the task then calls the callback once.
 */
package app.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.analytics.Settings;
import app.device.TaskExecutor;
import app.events.SendCallback;
import json.codec.TaggedValue;

/** Posts a signed request body to the report server (Settings params.reportUrl). */
public final class Uploader {
    private Uploader() {
    }

    /** A report URL and a connected network. */
    public static boolean canUpload(Context context) {
        // A null context or an empty report URL answers false before any system service is looked
        // up.
        if (context == null || TextUtils.isEmpty(Settings.getInstance().params.reportUrl)) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts the same as no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Runs off the caller's thread; the callback hears once: true for a 2xx answer. */
    public static void upload(Context context, TaggedValue body, SendCallback callback) {
        TaskExecutor.submit(() -> {
            boolean success = false;
            try {
                // The body is built inside the try, so a failure while building it also reports
                // false.
                byte[] data = body.buildRequestParams(context).getBytes(StandardCharsets.UTF_8);
                HttpURLConnection connection = (HttpURLConnection) new URL(Settings.getInstance().params.reportUrl).openConnection();
                // Both timeouts are 15 s; a timeout throws and ends as a failed upload.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Closing the stream before asking for the status finishes the request body first.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
                int status = connection.getResponseCode();
                // For example, 204 counts as success, while 304 or 500 counts as failure.
                success = status >= 200 && status < 300;
                connection.disconnect();
            } catch (Throwable t) {
                Log.w("Uploader", "upload failed", t);
            }
            // Called outside the try, so it runs on success and on every caught failure.
            callback.onResult(success);
        });
    }
}
