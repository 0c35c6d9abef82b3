/*
 * Sends the app's three server requests, a user lookup by serial number, a day-activity upload and
 * a log upload, through the one private request method. Each public method builds a path and an
 * optional JSON body and passes them with the callback to request. request opens an
 * HttpURLConnection on a new thread, writes the body if there is one, reads the status and body,
 * and posts both to the main looper. The base URL is a static field that setServerUrl replaces;
 * request reads it at call time, so a change affects only later requests.
 */
package com.dormeto.donga.api;

import android.os.Handler;
import android.os.Looper;

import com.dormeto.donga.log.Log;
import com.dormeto.donga.object.DayActivity;
import com.dormeto.donga.object.LogInfo;
import com.dormeto.donga.object.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The app's server calls. Each runs on its own thread and answers on the main thread; without a
 * connection the code is -1 and the body is null.
 */
public class HttpApi {

    private static final String TAG = HttpApi.class.getSimpleName();

    /**
     * Base URL used until setServerUrl replaces it; AppHarness points it at its stub server.
     */
    private static String serverUrl = "http://localhost:8080";

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void getUserInfoBySerialNumber(String serialNumber, HttpResponse callback) {
        String query;
        try {
            // String.valueOf turns a null serial into the text "null" instead of failing, so the
            // lookup is still sent.
            query = "/user?serialnumber=" + URLEncoder.encode(String.valueOf(serialNumber), "UTF-8");
        } catch (IOException e) {
            // The catch covers UnsupportedEncodingException, an IOException; the request then goes
            // out without a query.
            query = "/user";
        }
        request("GET", query, null, callback);
    }

    public static void uploadDayActivity(UserInfo userInfo, List<DayActivity> dayActivityList, HttpResponse callback) {
        String body = null;
        try {
            JSONArray days = new JSONArray();
            // Days are serialized in list order, so the "days" array keeps the caller's order.
            for (DayActivity dayActivity : dayActivityList) {
                days.put(dayActivity.toJSON());
            }
            JSONObject json = new JSONObject();
            json.put("userid", userInfo.getUserId());
            json.put("email", userInfo.getEmail());
            json.put("days", days);
            body = json.toString();
        } catch (JSONException e) {
            // On a JSONException the error is logged and body stays null, so the POST is sent with
            // no body and no content type.
            Log.e(TAG, "uploadDayActivity: " + e.getMessage());
        }
        request("POST", "/dayactivity", body, callback);
    }

    public static void sendLog(LogInfo logInfo, HttpResponse callback) {
        String body = null;
        try {
            body = logInfo.toJSON().toString();
        } catch (JSONException e) {
            Log.e(TAG, "sendLog: " + e.getMessage());
        }
        request("POST", "/log", body, callback);
    }

    private static void request(final String method, final String path, final String body, final HttpResponse callback) {
        final String url = serverUrl + path;
        // The Handler is built on the caller's thread but bound to the main looper, so the
        // callback runs on the main thread whatever thread called.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the connection fails before any status is read.
                int code = -1;
                String response = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod(method);
                    // Output is enabled only when there is a body, so the GET lookup sends none.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // Sends the request, including any body written above, and blocks until the
                    // status line arrives.
                    code = connection.getResponseCode();
                    // Statuses of 400 and up carry their body on the error stream; getErrorStream
                    // can return null when the server sent none, hence the check.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) response = readAll(in);
                } catch (IOException e) {
                    // If reading fails after the status arrived, the status is kept and the body
                    // passed on is null.
                    Log.e(TAG, method + " " + url + " : " + e.getMessage());
                } finally {
                    if (connection != null) connection.disconnect();
                }
                // Copies into finals so the inner Runnable can capture them.
                final int resultCode = code;
                final String result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(resultCode, result);
                    }
                });
            }
        }).start();
    }

    private static String readAll(InputStream in) throws IOException {
        // The try closes the stream it is given. Decoding the collected bytes once at the end
        // keeps a multibyte character that is split across two 4096-byte reads intact.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
