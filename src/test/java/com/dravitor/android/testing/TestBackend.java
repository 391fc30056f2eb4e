package com.dravitor.android.testing;

import com.dravitor.backend.BackendServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The back-end stand-in for the tests: one server per test JVM, listening where the pom's
 * surefire setting "dravitor.api.url" points NetworkClient (it reads that URL once, when it loads).
 */
public final class TestBackend {
    private static BackendServer sServer;

    private TestBackend() {
    }

    /** Starts the stand-in if no test has yet, and returns its base URL. */
    public static synchronized String url() throws IOException {
        String url = System.getProperty("dravitor.api.url");
        if (sServer == null) {
            try {
                sServer = BackendServer.start(new URL(url).getPort());
            } catch (BindException startedInAnotherSandbox) {
                // a Robolectric sandbox with its own class loader started it already in this JVM
            }
        }
        return url;
    }

    /**
     * A request to the stand-in as the account {token, "Patient/1" or "Doctor/1"} (null: no
     * headers), its body sent (none when null or empty; one starting with "--" goes as multipart).
     */
    public static HttpURLConnection request(String method, String path, String[] as, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + path).openConnection();
        connection.setRequestMethod(method);
        if (as != null) {
            connection.setRequestProperty("Authorization", "Token token=" + as[0]);
            connection.setRequestProperty("Account", as[1]);
        }
        if (body != null && !body.isEmpty()) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", body.startsWith("--")
                    ? "multipart/form-data; boundary=b0undary" : "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    /** One call to the stand-in (see {@link #request}): its JSON answer. Fails on an error status. */
    public static JsonElement call(String method, String path, String[] as, String body) throws IOException {
        HttpURLConnection connection = request(method, path, as, body);
        int status = connection.getResponseCode();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
        }
        if (status >= 300) {
            throw new IOException(method + " " + path + " answered " + status + ": " + answer);
        }
        return new JsonParser().parse(answer.toString("UTF-8"));
    }

    /**
     * Signs a "patient" or "prescriber" up with the e-mail, the password and the other fields (JSON
     * members), and logs in: the login's answer.
     */
    public static JsonObject signUp(String kind, String email, String password, String fields) throws IOException {
        String login = "{\"api_" + kind + "\":{\"email\":\"" + email + "\",\"password\":\"" + password + "\"";
        call("POST", "/api/" + kind + "s", null, login + "," + fields + "}}");
        return call("POST", "/api/" + kind + "s/login", null, login + "}}").getAsJsonObject();
    }
}
