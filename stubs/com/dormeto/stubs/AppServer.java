/*
 * Serves three loopback HTTP paths: /user answers the profile stored in users.json under the
 * serialnumber query, marked SUCCESS or FAIL, while /dayactivity and /log keep each JSON body they
 * accept and report it with 200 "true", so a test can read back every upload and log.
 */
package com.dormeto.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the app's server, which can't be had here: a small HTTP server on a free loopback
 * port. It answers the profile of a serial number from the users in users.json (beside this
 * file), stores every uploaded batch of days and every log, and answers as HttpApi expects.
 */
public class AppServer {

    private final HttpServer server;
    private final JSONObject users;
    private final List<JSONObject> uploads = new ArrayList<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private volatile boolean failUploads = false;
    private volatile int uploadRequests = 0;

    public AppServer() throws IOException, JSONException {
        try (InputStream in = AppServer.class.getResourceAsStream("/users.json")) {
            users = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/user", this::user);
        server.createContext("/dayactivity", this::dayActivity);
        server.createContext("/log", this::log);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Uploads are answered with 500 while this is set. */
    public void failUploads(boolean fail) {
        failUploads = fail;
    }

    public int uploadRequests() {
        return uploadRequests;
    }

    public synchronized List<JSONObject> uploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    private void user(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String serial = query == null ? "" : URLDecoder.decode(query.replaceFirst("^serialnumber=", ""), "UTF-8");
        try {
            JSONObject answer;
            JSONObject profile = users.optJSONObject(serial);
            if (profile == null) {
                answer = new JSONObject().put("responsevalue", "FAIL").put("comment", "no user for " + serial);
            } else {
                answer = new JSONObject(profile.toString()).put("responsevalue", "SUCCESS").put("comment", "user of " + serial);
            }
            send(exchange, 200, answer.toString());
        } catch (JSONException e) {
            send(exchange, 500, e.getMessage());
        }
    }

    private void dayActivity(HttpExchange exchange) throws IOException {
        uploadRequests++;
        JSONObject batch = body(exchange);
        if (failUploads || batch == null) {
            send(exchange, 500, "false");
            return;
        }
        synchronized (this) {
            uploads.add(batch);
        }
        send(exchange, 200, "true");
    }

    private void log(HttpExchange exchange) throws IOException {
        JSONObject log = body(exchange);
        if (log == null) {
            send(exchange, 400, "false");
            return;
        }
        synchronized (this) {
            logs.add(log);
        }
        send(exchange, 200, "true");
    }

    private static JSONObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
