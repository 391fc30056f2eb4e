// Stand-in for the product's REST back end: an in-memory HTTP server on 127.0.0.1 that answers
// every NetworkService call (and the prescription pages the web views open) for tests and local runs.
package com.dravitor.backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP plumbing: request parsing (query, JSON, multipart), headers, and the answer. The API
 * itself (state and routes) is in {@link Backend}.
 */
public class BackendServer {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).disableHtmlEscaping().create();

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Backend mBackend;

    private BackendServer(int port, JsonObject seed) throws IOException {
        mBackend = new Backend(seed);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mExecutor = Executors.newFixedThreadPool(4);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts a server seeded from stubs/backend/seed.json; port 0 picks a free one. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, loadSeed());
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The value for the "dravitor.api.url" system property. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        BackendServer server = start(port);
        System.out.println("Back-end stand-in listening on " + server.getBaseUrl());
        new CountDownLatch(1).await();
    }

    /** Finds seed.json: -Ddravitor.backend.seed, then stubs/backend/ above the working or class directory. */
    static JsonObject loadSeed() throws IOException {
        String given = System.getProperty("dravitor.backend.seed");
        File found = given != null ? new File(given) : null;
        File[] starts = {new File("").getAbsoluteFile(), classDirectory()};
        for (File start : starts) {
            for (File dir = start; found == null && dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, "stubs/backend/seed.json");
                if (candidate.isFile()) {
                    found = candidate;
                }
            }
        }
        if (found == null) {
            throw new IOException("stubs/backend/seed.json not found");
        }
        return new JsonParser().parse(new String(Files.readAllBytes(found.toPath()), UTF8)).getAsJsonObject();
    }

    private static File classDirectory() {
        try {
            return new File(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Req req = new Req(exchange, getPort());
            synchronized (mBackend) {
                answer = mBackend.handle(req);
            }
        } catch (Fail f) {
            answer = Answer.json(f.code, f.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = Answer.json(500, Backend.error("Internal error: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        if (answer.body.length == 0) {
            exchange.sendResponseHeaders(answer.code, -1);
        } else {
            exchange.sendResponseHeaders(answer.code, answer.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer.body);
        }
        exchange.close();
    }

    /** An error answer thrown from anywhere in a route. */
    static class Fail extends RuntimeException {
        final int code;
        final JsonElement body;

        Fail(int code, JsonElement body) {
            super(body.toString());
            this.code = code;
            this.body = body;
        }
    }

    static class Answer {
        final int code;
        final String type;
        final byte[] body;

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Answer json(int code, JsonElement body) {
            return new Answer(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF8));
        }
    }

    static class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    /** One parsed request. */
    static class Req {
        final String method;
        final String[] seg;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final String contentType;
        final String authorization;
        final String account;
        final String baseUrl;

        Req(HttpExchange ex, int port) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath();
            String[] raw = path.replaceAll("^/+|/+$", "").split("/+");
            seg = new String[raw.length];
            for (int i = 0; i < raw.length; i++) {
                seg[i] = decode(raw[i]);
            }
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq < 0) {
                        query.put(decode(pair), "");
                    } else {
                        query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
            body = readAll(ex.getRequestBody());
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            authorization = ex.getRequestHeaders().getFirst("Authorization");
            account = ex.getRequestHeaders().getFirst("Account");
            String host = ex.getRequestHeaders().getFirst("Host");
            baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + port);
        }

        String q(String name) {
            String v = query.get(name);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        /** The JSON body: an object, a bare string or number, or JsonNull when empty. */
        JsonElement json() {
            String text = new String(body, UTF8).trim();
            if (text.isEmpty()) {
                return JsonNull.INSTANCE;
            }
            try {
                return new JsonParser().parse(text);
            } catch (RuntimeException e) {
                throw new Fail(400, Backend.error("Malformed JSON"));
            }
        }

        JsonObject jsonObject() {
            JsonElement e = json();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** Parts of a multipart/form-data body, by name. */
        Map<String, Part> parts() {
            Map<String, Part> parts = new HashMap<>();
            if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
                return parts;
            }
            String boundary = null;
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith("boundary=")) {
                    boundary = p.substring(9).replace("\"", "");
                }
            }
            if (boundary == null) {
                throw new Fail(400, Backend.error("Multipart body without boundary"));
            }
            byte[] delimiter = ("--" + boundary).getBytes(UTF8);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                Part part = new Part();
                for (String line : new String(body, start, headerEnd - start, UTF8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        part.name = attribute(line, "name");
                        part.filename = attribute(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                int dataEnd = next - 2; // CRLF before the next delimiter
                part.data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
                if (part.name != null) {
                    parts.put(part.name, part);
                }
                pos = next;
            }
            return parts;
        }

        private static String attribute(String header, String name) {
            for (String p : header.split(";")) {
                p = p.trim();
                if (p.startsWith(name + "=")) {
                    return p.substring(name.length() + 1).replace("\"", "");
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return s;
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static JsonPrimitive string(String s) {
        return new JsonPrimitive(s);
    }
}
